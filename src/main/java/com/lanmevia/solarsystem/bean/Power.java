/*
 * One point of the power curve: its date label, its power, and an isEmpty flag that JsonPowerCurve
 * turns into a "'-'" placeholder.
 */
package com.lanmevia.solarsystem.bean;

import com.google.gson.annotations.SerializedName;

public class Power {
    @SerializedName("date")
    public String date;
    @SerializedName("isEmpty")
    public boolean isEmpty;
    @SerializedName("power")
    public double power;
}
