/*
 * Gson model of one device signal: a numeric code, a name, a unit and a value, with the value kept
 * as text.
 */
package com.lanmevia.solarsystem.bean;

import com.google.gson.annotations.SerializedName;

public class DeviceSignals {
	@SerializedName("code")
	public int code;
	@SerializedName("name")
	public String name;
	@SerializedName("unit")
	public String unit;
	@SerializedName("val")
	public String val;


}
