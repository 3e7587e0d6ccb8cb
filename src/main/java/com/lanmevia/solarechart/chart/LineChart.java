package com.lanmevia.solarechart.chart;

import java.util.ArrayList;
import java.util.List;

/** 线形图表的参数定义*/
public class LineChart {


	/** 图表数据*/
	public List<String> data=new ArrayList<String>();
	
	/** 图表类型*/
	public String type;
	
	/** 图表中图例的名称*/
	public String legendNames;
	
	/** 折线图表中线的条数*/
	public int flagNum;

	/** modelCode*/
	public int modelCode;

	/** 单位*/
	public String unit;


}
