/*
 * Maps a response whose data is a single User.
 */
package com.lanmevia.solarsystem.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 个人信息数据
 */
public class JsonPersonInfor extends JsonBase {

    @SerializedName("data")
    public User data;
}
