/*
 * Maps an update-check JSON response that has separate "Android" and "iOS" objects. Each object
 * gives a download url, a version name and code, a force flag and info text. Only the Android part
 * adds a second link, read from the url_google_play key.
 */
package com.lanmevia.solarsystem.bean;

import com.google.gson.annotations.SerializedName;

public class UpdateData {
    @SerializedName("Android")
    public UpdateAndroid Android;
    @SerializedName("iOS")
    public UpdateIOS iOS;


    public class UpdateIOS {
        @SerializedName("url")
        public String url;
        @SerializedName("version")
        public String version;
        @SerializedName("force")
        public boolean force;
        @SerializedName("info")
        public String info;
        @SerializedName("versionCode")
        public int versionCode;
    }


    public static class UpdateAndroid {
        @SerializedName("url")
        public String url;
        @SerializedName("version")
        public String version;
        @SerializedName("versionCode")
        public int versionCode;
        @SerializedName("force")
        public boolean force;
        @SerializedName("info")
        public String info;
        @SerializedName("url_google_play")
        public String urlGooglePlay;
    }

}
