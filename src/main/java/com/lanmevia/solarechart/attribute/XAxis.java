/*
 * Describes the x axis: its type, label interval, split lines and one entry per category value.
 * Callers pass plain strings to setXAxisData, which wraps each one in an XAxisData with its own
 * TextStyle. Every split line starts with one colour, a 0.2 width and a solid style.
 */
package com.lanmevia.solarechart.attribute;

import java.util.ArrayList;
import java.util.List;

//X坐标轴的设置

public class XAxis {

    /** 坐标轴类型。
     可选：
     'value'：
     数值轴，适用于连续数据。
     'category'：
     类目轴，适用于离散的类目数据，
     为该类型时必须通过 data 设置类目数据。
     'time'：
     时间轴，适用于连续的时序数据，
     与数值轴相比时间轴带有时间的格式化，
     在刻度计算上也有所不同，
     例如会根据跨度的范围来决定使用哪个级别的时间单位。
     'log'：
     对数轴。适用于对数数据。*/
    public String type="category";

    /** 连线两边是否留有空白。*/
    public boolean boundaryGap=false;

    /** 坐标轴刻度标签的相关设置*/
    public AXisLabel axisLabel=new AXisLabel();

    /** 坐标轴在 grid 区域中的分隔线*/
    public SplitLine splitLine=new SplitLine();

    /** X轴坐标轴*/
    public List<XAxisData> data=new ArrayList<XAxisData>();

    /**
     * 设置X坐标轴的数据
     * @param data X轴数据
     * @param textSize 字体大小
     */
    public void setXAxisData(List<String> data, int textSize) {
        // Appends rather than replaces: calling it twice with ["a","b"] leaves four entries, each
        // with fontSize set to textSize.
        int len=data.size();
        for (int i=0;i<len;i++){
            XAxisData xAxisData=new XAxisData(data.get(i),textSize);
            this.data.add(xAxisData);
        }
    }

    /**
     * Runs the same appending loop, but each entry gets the default fontSize of 10.
     */
    public void setXAxisData(List<String> data) {
        int len=data.size();
        for (int i=0;i<len;i++){
            XAxisData xAxisData=new XAxisData(data.get(i));
            this.data.add(xAxisData);
        }
    }

    /*坐标轴的属性*/
    public class XAxisData {

        /**X轴上的值*/
        public String value;

        /** 刻度标签的文字样式*/
        public  TextStyle textStyle;

        /**
         * Leaves value null; only the style is created.
         */
        public XAxisData(){
            textStyle=new TextStyle();
        }

        public XAxisData(String value,int textSize){
            this.value=value;
            textStyle=new TextStyle(textSize);
        }

        public XAxisData(String value){
            this.value=value;
            textStyle=new TextStyle();
        }

        /**
         * These are inner, non-static classes: each TextStyle belongs to an XAxisData, which in
         * turn belongs to an XAxis instance.
         */
        public class TextStyle{
            /**
             * 图例外变标签类的图形和文字的大小
             */
            public int fontSize;

            public TextStyle(){
                fontSize=10;
            }

            public TextStyle(int fontSize){
                this.fontSize=fontSize;
            }



        }

    }


    /*坐标轴刻度标签的相关设置*/
    public class AXisLabel{

        /** 坐标轴刻度标签的显示间隔*/
        public String interval="auto";

    }


    public class SplitLine{

        public boolean show=true;

        /** 坐标轴在 grid 区域中的分隔线*/
        public LineStyle lineStyle=new LineStyle();

        /**
         * A new LineStyle is built for every SplitLine, so each axis gets its own colour list that
         * can be edited without touching other axes.
         */
        public class LineStyle{
            /**颜色*/
            public List<String> color=new ArrayList<>();

            public double width;

            /**solid 实线*/
            public String type;
            public LineStyle(){
                color.add("#adaeaf");	//灰色
                width=0.2;
                type="solid";

            }
        }

    }



}
