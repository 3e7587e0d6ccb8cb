/*
 * Maps an update-check response whose data is an UpdateData object.
 */
package com.lanmevia.solarsystem.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 版本更新信息
 */
public class JsonUpdate extends JsonBase {
    @SerializedName("data")
    public UpdateData data;
}
