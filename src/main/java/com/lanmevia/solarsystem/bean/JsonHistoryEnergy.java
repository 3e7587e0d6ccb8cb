/*
 * Holds historical energy totals and lines them up on a fixed numeric x range for a bar chart.
 */
package com.lanmevia.solarsystem.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 电站历史能量
 */
public class JsonHistoryEnergy extends JsonBase {
    @SerializedName("data")
    public EnergyData data;

    public static class EnergyData {
        @SerializedName("count")
        public int count;
        @SerializedName("timeUnit")
        public String timeUnit;
        @SerializedName("energys")
        public List<Energy> energys;

        public static class Energy {
            @SerializedName("date")
            public String date;
            @SerializedName("energy")
            public double energy;
        }

        private List<String> xBarValue;
        private List<String> yBarValue;

        /**
         * Walks every integer from beginValue to endValue and compares it with the number cut from
         * the current entry's date between beginIndex and endIndex. A match takes that entry's
         * energy and moves to the next entry; a miss writes "-". Entries must be in ascending
         * order of that number, because only the current entry is compared. Example: range 1..3
         * and one entry whose slice is "02" give x "0","1","2","3" and y "'-'","-",energy,"-".
         */
        public void matchData(int beginValue, int endValue, int beginIndex, int endIndex) {
            int flag = 0;
            // With null or no entries the lists are left as they were, and the getters then return
            // empty lists if matchData never filled them.
            if (energys != null && energys.size() > 0) {
                xBarValue = new ArrayList<>();
                yBarValue = new ArrayList<>();
                xBarValue.add("0");
                yBarValue.add("'-'");
                for (int i = beginValue; i <= endValue; i++) {
                    String furValue = energys.get(flag).date.substring(beginIndex, endIndex);
                    if (i == Integer.parseInt(furValue)) {
                        xBarValue.add(i + "");
                        yBarValue.add(energys.get(flag).energy + "");
                        // The index stops at the last entry, so later numbers keep being compared
                        // against that entry.
                        if (flag < energys.size() - 1) {
                            flag++;
                        }
                    } else {
                        xBarValue.add(i + "");
                        yBarValue.add("-");
                    }
                }
            }
        }

        public List<String> getyBarValue() {
            return yBarValue == null ? new ArrayList<String>() : yBarValue;
        }

        public List<String> getxBarValue() {
            return xBarValue == null ? new ArrayList<String>() : xBarValue;
        }
    }
}
