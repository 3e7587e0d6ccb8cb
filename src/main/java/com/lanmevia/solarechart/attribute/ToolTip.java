package com.lanmevia.solarechart.attribute;

/**
 * 提示框组件配置
 */

public class ToolTip {

    /** 触发类型：'axis' 坐标轴触发，折线图、柱状图用它显示同一类目上的数据。*/
    public String trigger="axis";

}
