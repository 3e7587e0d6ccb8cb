/*
 * Carries a picked place as four strings and two doubles through a Parcel. writeToParcel flattens
 * the fields, and CREATOR rebuilds a Location from them with the Parcel constructor.
 */
package com.lanmevia.solarsystem.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 地图上选中的位置，由 MapActivity 通过 Intent 的 "location_information" 传给添加/修改电站界面。
 */
public class Location implements Parcelable {

    public String country;
    public String address;
    public String city;
    public String province;
    public double latitude;
    public double longitude;

    /**
     * Leaves every string null and both coordinates at 0.
     */
    public Location() {
    }

    /**
     * Must read the fields in the same order writeToParcel writes them.
     */
    public Location(Parcel in) {
        country = in.readString();
        address = in.readString();
        city = in.readString();
        province = in.readString();
        // The doubles come after the four strings. A new field must take the same place in both
        // methods.
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        @Override
        public Location[] newArray(int size) {
            // The array holds nulls until the framework fills it.
            return new Location[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(country);
        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(province);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    @Override
    public int describeContents() {
        // 0 means no field holds a file descriptor.
        return 0;
    }

}
