package com.lanmevia.solarechart.attribute;

/**
 * 直角坐标系内绘图网格
 */

public class Grid {

    /** 距离容器左侧的距离*/
    public String left="3%";

    /** 距离容器右侧的距离*/
    public String right="4%";

    /** 距离容器顶部的距离，给图例和y轴名称留出位置*/
    public String top="15%";

    /** 距离容器底部的距离，给缩放区(DataZoom top=90%)留出位置*/
    public String bottom="15%";

    /** 网格区域是否包含坐标轴的刻度标签*/
    public boolean containLabel=true;

}
