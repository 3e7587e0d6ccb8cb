/*
 * Holds power-curve points and converts them into two string lists for a chart, dates for the x
 * axis and power values for the y axis, where index i in one matches index i in the other.
 */
package com.lanmevia.solarsystem.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 电站的月发电量曲线数据
 */
public class JsonPowerCurve extends JsonBase {
    @SerializedName("data")
    public PowerCurve data;

    public static class PowerCurve {
        @SerializedName("count")
        public int count;
        @SerializedName("powers")
        public List<Power> powers;

        private List<String> xBarValue;
        private List<String> yBarEntry;

        /**
         * Both lists are reset on every call. An entry flagged isEmpty becomes "'-'" and any other
         * entry becomes its power as text, so 12.5 gives "12.5". With null or empty powers the
         * result is two empty lists.
         */
        public void matchData() {
            xBarValue = new ArrayList<>();
            yBarEntry = new ArrayList<>();
            if (powers != null && powers.size() > 0) {
                for (int i = 0, length = powers.size(); i < length; i++) {
                    xBarValue.add(powers.get(i).date);
                    if (powers.get(i).isEmpty) {
                        yBarEntry.add("'-'");
                    } else {
                        yBarEntry.add(powers.get(i).power + "");
                    }
                }
            }
        }

        /**
         * Before matchData runs, this returns a new empty list rather than null.
         */
        public List<String> getyBarEntry() {
            return yBarEntry == null ? new ArrayList<String>() : yBarEntry;
        }

        public List<String> getxBarValue() {
            return xBarValue == null ? new ArrayList<String>() : xBarValue;
        }
    }
}
