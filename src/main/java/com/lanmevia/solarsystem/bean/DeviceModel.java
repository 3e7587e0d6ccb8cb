/*
 * Gson model of a device model that maps its modelCode to a localized type name.
 */
package com.lanmevia.solarsystem.bean;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.lanmevia.solarsystem.R;

public class DeviceModel {
	@SerializedName("id")
	public int id;

	@SerializedName("modelCode")
	public int modelCode;

	@SerializedName("modelTitle")
	public String modelTitle;

	@SerializedName("modelTypeEnum")
	public int modelTypeEnum;
	private static final int MAX_RANGE_ENVIRONMENT_MINITOR = 65791;
	private static final int MIN_RANGE_ENVIRONMENT_MINITOR = 65537;
	private static final int MAX_RANGE_INVERTER = 67839;
	private static final int MIN_RANGE_INVERTER = 65793;

	public String getModelName(Context context) {
		// Both ranges are inclusive, and the inverter range is checked first. For example, 65800
		// lies in 65793..67839 and gives the inverter text, 65700 gives environment monitor, and
		// 65792 or 0 falls through to unknown.
		if (modelCode >= MIN_RANGE_INVERTER && modelCode <= MAX_RANGE_INVERTER) {
			return context.getString(R.string.inverter);
		} else if (modelCode >= MIN_RANGE_ENVIRONMENT_MINITOR && modelCode <= MAX_RANGE_ENVIRONMENT_MINITOR) {
			return context.getString(R.string.environment_monitor);
		} else {
			return context.getString(R.string.unknown_state);
		}
	}
}
