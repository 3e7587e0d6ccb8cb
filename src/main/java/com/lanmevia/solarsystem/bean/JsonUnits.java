/*
 * Maps the station unit list response: a count and the units. Each unit has its id, owning
 * stationId, name, power value, creation date text and remarks.
 */
package com.lanmevia.solarsystem.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 电站元件管理返回数据
 */
public class JsonUnits extends JsonBase {
    @SerializedName("data")
    public PlantUnits data;

    public static class PlantUnits {
        @SerializedName("count")
        public int count;
        @SerializedName("units")
        public List<Unit> units;

        public static class Unit {
            @SerializedName("id")
            public int id;
            @SerializedName("stationId")
            public int stationId;
            @SerializedName("stationUnitName")
            public String stationUnitName;
            /**
             * Parsed as an int, so the JSON must supply a whole number here or Gson fails the
             * parse.
             */
            @SerializedName("stationUnitPower")
            public int stationUnitPower;
            @SerializedName("createDate")
            public String createDate;
            @SerializedName("remarks")
            public String remarks;
        }
    }
}
