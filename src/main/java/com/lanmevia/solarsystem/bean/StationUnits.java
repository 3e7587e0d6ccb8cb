/*
 * Describes one unit inside a station: a name, an integer power and the string list samplerSn. It
 * is parceled so it can travel inside the units list of Station. The Parcel constructor reads the
 * three fields in the order writeToParcel writes them.
 */
package com.lanmevia.solarsystem.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class StationUnits implements Parcelable {

    public String name;
    public int power;
    public List<String> samplerSn;

    public StationUnits() {
    }

    public StationUnits(Parcel in) {
        name = in.readString();
        power = in.readInt();
        // createStringArrayList pairs with writeStringList below and rebuilds the list as an
        // ArrayList of strings.
        samplerSn = in.createStringArrayList();
    }

    public static final Creator<StationUnits> CREATOR = new Creator<StationUnits>() {
        @Override
        public StationUnits createFromParcel(Parcel in) {
            return new StationUnits(in);
        }

        @Override
        public StationUnits[] newArray(int size) {
            return new StationUnits[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(power);
        dest.writeStringList(samplerSn);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
