package com.lanmevia.solarechart.attribute;

//Y坐标轴的设置

public class YAxis {

    /** 坐标轴类型。'value'：数值轴，适用于连续数据。*/
    public String type="value";

    /** 坐标轴名称，例如单位 "kW"*/
    public String name;

    /** 坐标轴刻度标签的相关设置*/
    public AxisLabel axisLabel=new AxisLabel();


    /*坐标轴刻度标签的相关设置*/
    public class AxisLabel{

        /** 刻度标签的内容格式器，例如 "{value} kW"*/
        public String formatter;

    }

}
