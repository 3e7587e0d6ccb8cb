/*
 * Collects the settings of a line or area chart in the same shape as the bar option, plus area
 * filling. The Builder creates every part and its setters edit them in place. build hands the same
 * part objects to a new LineOption. The zoom slider comes with default start and end values. Area
 * filling can be switched on with setSeriesAreaStyle, or implicitly by setting an area colour.
 */
package com.lanmevia.solarechart.option;

import com.lanmevia.solarechart.attribute.DataZoom;
import com.lanmevia.solarechart.attribute.Grid;
import com.lanmevia.solarechart.attribute.Legend;
import com.lanmevia.solarechart.attribute.Series;
import com.lanmevia.solarechart.attribute.ToolTip;
import com.lanmevia.solarechart.attribute.XAxis;
import com.lanmevia.solarechart.attribute.YAxis;

import java.util.ArrayList;
import java.util.List;

public class LineOption {


	private ToolTip toolTip;

	/**图例*/
	private Legend legend;

	/**颜色*/
	private List<String> color;

	/**直角坐标系内绘图网格*/
	private Grid grid;

	/**x轴*/
	private XAxis xAxis;

	/**y轴*/
	private YAxis yAxis;

    /** 系列列表。每个系列通过 type 决定自己的图表类型。*/
    private Series series;

    /**缩放区*/
    private DataZoom dataZoom;


    /**
     * Leaves every field null; only the Builder path fills them.
     */
    public LineOption( ){

    }

    /**
     * Shares the Builder's part objects, so changes made through the Builder after build still
     * reach this option.
     */
    public LineOption(Builder builder){
		toolTip=builder.toolTip;
		legend=builder.legend;
		color=builder.color;
		grid=builder.grid;
		xAxis=builder.xAxis;
		yAxis=builder.yAxis;
        series=builder.series;
        dataZoom=builder.dataZoom;
    }


	public static class Builder{
        private ToolTip toolTip;

        /**图例*/
        private Legend legend;

        /**颜色*/
        private List<String> color;

        /**直角坐标系内绘图网格*/
        private Grid grid;

        /**x轴*/
        private XAxis xAxis;

        /**y轴*/
        private YAxis yAxis;

    /** 系列列表。每个系列通过 type 决定自己的图表类型。*/
    private Series series;

    private DataZoom dataZoom;

        /**
         * Every part is created here, which is why the setters can reach nested fields such as
         * yAxis.axisLabel.formatter directly.
         */
        public Builder(){
				toolTip=new ToolTip();
				legend=new Legend();
				color=new ArrayList<>();
				grid=new Grid();
				xAxis=new XAxis();
				yAxis=new YAxis();
               series=new Series();
                /*缩放区，设置默认的起止值*/
                dataZoom=new DataZoom(true);

        }

		/**
		 * 工具浮框
		 * 触发类型：数据项图形触发，主要在散点图，饼图等无类目轴的图表中使用。
		 * @param trigger
		 * @return
 		 */
        public Builder setToolTipTrigger(String trigger){
                toolTip.trigger=trigger;
                return this;
        }

		/**
		 * legend 每个图表最多仅有一个图例（即单一的 legend component），显示不同系列的标记(symbol)、颜色和名字。
		 * 可以通过点击图例控制哪些系列不显示。
		 * @param legendData
		 * @return
         */
        public Builder setLegendData(List<String> legendData){
                legend.data=legendData;
                return this;
        }

		/**
		 * 设置强调颜色
		 * @param color
		 * @return
         */
        public Builder setColor(List<String> color){
                this.color=color;
                return this;
        }

		/** 坐标轴刻度标签的相关设置*/
		 public Builder setxAxisLabelInterval(String interval){
			 xAxis.axisLabel.interval=interval;
			 return this;
		 }


		/**
		 * 设置X坐标轴的数据
		 * @param data X轴数据
		 * @param textSize 字体大小
		 * @return
         */
		 public Builder setXAxisData(List<String> data,int textSize){
			// Appends to the x axis list; calling it twice doubles the categories rather than
			// replacing them.
			xAxis.setXAxisData(data, textSize);
			 return this;
		 }

		public Builder setXAxisData(List<String> data){
			xAxis.setXAxisData(data);
			return this;
		}


		 /** y轴坐标轴名称*/
		 public Builder setYAxisName(String name){
		 yAxis.name=name;
		 return this;
		 }

		/** y轴刻度标签的内容格式器*/
		 public Builder setYAxisLabelFormatter(String formatter){
		 yAxis.axisLabel.formatter=formatter;
		 return this;
		 }


		/**
		 * 设置图表的类型，area折线图也是线形图的一种
		 * @param chartType
		 * "line"---线形图
		 * "area"---折线图
		 * "bar"---柱状图
		 */
        public Builder setChartType(String chartType){

            // Copies the legend list into the series names only if the legend was set earlier, so
            // call setLegendData first.
            if(legend.data!=null){
                series.name=legend.data;
            }

            series.type=chartType;
            return this;
        }


		/**
		 * 设置series的数据，系列列表
		 * @param chartData 图表数据
		 * @return
         */
		public Builder setSeriesData(List<String> chartData){
			series.data=chartData;
			return this;
		}

		/**
		 * Delegates to Series; a later setSeriesAreaStyleColor reuses whatever area style then
		 * exists.
		 */
		public Builder setSeriesAreaStyle(){
            series.setAreaStyle();
			return this;
		}

		/**
		 * 设置areaStyle.normal.color
		 * 折线图填充区域的颜色
		 * @param areaColor 颜色
		 * @return
         */
		public Builder setSeriesAreaStyleColor(String areaColor){
			// Creates the area style on demand, so a colour can be set without calling
			// setSeriesAreaStyle first. The assignment below dereferences areaStyle.normal, so
			// setAreaStyle must leave both non-null.
			if (series.areaStyle==null){
                series.setAreaStyle();
            }
			series.areaStyle.normal.color=areaColor;
			return this;
		}



		/**构建字段*/
		public LineOption build(){
			return new LineOption(this);
		}



	}




}
