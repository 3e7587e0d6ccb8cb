/*
 * Maps a response whose data is a single Station.
 */
package com.lanmevia.solarsystem.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 电站信息管理返回数据
 */
public class JsonPlant extends JsonBase {
    @SerializedName("data")
    public Station data;
}
