/*
 * Maps a name-check response whose data, when present, gives the matching user's id and name.
 */
package com.lanmevia.solarsystem.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 检查用户是否存在
 */
public class JsonNameCheck extends JsonBase {
    @SerializedName("data")
    public SpecifyUser data;

    public static class SpecifyUser {
        @SerializedName("id")
        public int id;
        @SerializedName("name")
        public String name;
    }

}
