/*
 * Maps one page of a station list: total, pageSize and pageIndex describe the page, while stations
 * and sharedStations hold the entries.
 */
package com.lanmevia.solarsystem.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JsonStation extends JsonBase {
    @SerializedName("data")
    public StationData data;
    /**
     * Declared as an inner, non-static class, so each instance is tied to an enclosing
     * JsonStation.
     */
    public class StationData
    {
        @SerializedName("total")
        public int total;
        @SerializedName("pageSize")
        public int pageSize;
        @SerializedName("pageIndex")
        public int pageIndex;

        @SerializedName("stations")
        public List<Station> stations ;
        @SerializedName("sharedStations")
        public List<Station> sharedStations ;
    }
}
