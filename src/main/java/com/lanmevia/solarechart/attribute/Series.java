package com.lanmevia.solarechart.attribute;

import java.util.List;

/**
 * 系列：一条折线或一组柱子。输出为单个对象而不是数组，页面的 JS 负责把它包进数组，
 * name 取 name[0]。
 */

public class Series {

    /** 系列名称，取自 legend.data*/
    public List<String> name;

    /** 图表类型："line" 折线图，"bar" 柱状图*/
    public String type;

    /** 系列中的数据*/
    public List<String> data;

    /** 区域填充样式，为 null 时不填充（不输出）*/
    public AreaStyle areaStyle;

    /**
     * Replaces any area style with a new one whose colour is still unset.
     */
    public void setAreaStyle() {
        areaStyle=new AreaStyle();
    }


    public class AreaStyle{

        public Normal normal=new Normal();

        public class Normal{
            /** 填充区域的颜色*/
            public String color;
        }

    }

}
