/*
 * Holds device chart data as column descriptors plus rows of string values, and picks which
 * columns become line charts. selectLineChartData scans the columns once. It records the index of
 * the code-0 column as the x axis and builds a LineChart for each column with code above 403. Each
 * chart is tagged with its column index so its values can be found in each row of data.
 * getXAxisFlag and getGridDataList report what that scan found.
 */
package com.lanmevia.solarsystem.bean;

import com.google.gson.annotations.SerializedName;
import com.lanmevia.solarechart.chart.LineChart;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备折线图数据
 */
public class JsonDeviceReport extends JsonBase {

    @SerializedName("data")
    public DeviceReport data;

    public static class DeviceReport {
        @SerializedName("total")
        public int total;
        @SerializedName("columns")
        public List<DeviceReportSignals> columns;
        @SerializedName("data")
        public List<List<String>> data;

        private List<String> gridDataList;
        private int mXAxisFlag;

        public static class DeviceReportSignals {
            @SerializedName("code")
            public int code;
            @SerializedName("name")
            public String name;
            @SerializedName("unit")
            public String unit;

            /**
             * Returns null for any code of 403 or below; name fills both legendNames and type.
             */
            public LineChart initLineCharts() {
                LineChart lineChart = null;
                //过滤掉不需要的，按需筛选
                if (code > 403) {
                    lineChart = new LineChart();
                    lineChart.modelCode = code;
                    lineChart.legendNames = name;
                    lineChart.unit = unit;
                    lineChart.type = name;
                }
                return lineChart;
            }
        }

        public List<LineChart> selectLineChartData() {
            List<LineChart> lineCharts = new ArrayList<>();
            for (int i = 0, length = columns.size(); i < length; i++) {
                if (columns.get(i).code == 0) {
                    // If several columns have code 0, the last one wins; with none, the x-axis
                    // index stays 0.
                    mXAxisFlag = i;
                } else if (columns.get(i).initLineCharts() != null) {
                    LineChart lineChart = columns.get(i).initLineCharts();
                    lineChart.flagNum = i;
                    lineCharts.add(lineChart);
                    // gridDataList stays null until the first chart column is found, so
                    // getGridDataList can return null.
                    if (gridDataList == null) {
                        gridDataList = new ArrayList<>();
                    }
                    gridDataList.add(lineChart.type);
                }
            }
            return lineCharts;
        }

        public int getXAxisFlag() {
            return mXAxisFlag;
        }

        public List<String> getGridDataList() {
            return gridDataList;
        }
    }
}
