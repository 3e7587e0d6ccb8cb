/*
 * Maps a station's sharing settings: the users it is shared with, plus a public flag and a private
 * flag.
 */
package com.lanmevia.solarsystem.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 电站的共享用户
 */

public class JsonSharePlant extends JsonBase {
    /**
     * Starts as an empty SharedPlant, so when the response has no data key, users is null and both
     * flags are false.
     */
    @SerializedName("data")
    public SharedPlant data = new SharedPlant();

    public static class SharedPlant {
        @SerializedName("users")
        public List<SharedUser> users;
        @SerializedName("publicShared")
        public boolean publicShared = false;
        @SerializedName("privateShared")
        public boolean privateShared = false;

        public static class SharedUser {
            @SerializedName("id")
            public int id;
            @SerializedName("name")
            public String name;
        }
    }
}
