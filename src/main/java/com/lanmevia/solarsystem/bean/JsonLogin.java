/*
 * Maps the login response, whose data carries the user object and an integer platform value.
 */
package com.lanmevia.solarsystem.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 登录返回数据
 */
public class JsonLogin extends JsonBase {
    @SerializedName("data")
    public LoginData data;

    public static class LoginData {
        @SerializedName("user")
        public User user;
        @SerializedName("platform")
        public int platform;
    }
}
