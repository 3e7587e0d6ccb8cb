/*
 * Holds the zoom slider's settings; the constructor flag decides whether fixed start and end
 * values are filled in or left null.
 */
package com.lanmevia.solarechart.attribute;

/**
 * 缩放区组件配置
 */

public class DataZoom {
    public boolean show=true;
    public int height=50;		//组件的高
    public String type="slider";
    public String top="90%";		//距离顶部的距离
    public int xAxisIndex=0;
    public String startValue;
    public String endValue;


    //isHavePanjunValue=true：设置默认的缩放起止值，false：不设置
    public DataZoom(boolean isHavePanjunValue){
        if (isHavePanjunValue){
            startValue="04:00";		//开始的值
            endValue="20:00";
        }
    }
}
