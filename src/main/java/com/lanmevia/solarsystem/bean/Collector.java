/*
 * Gson model of a data collector as the server returns it, with a display accessor for its serial
 * number.
 */
package com.lanmevia.solarsystem.bean;

import com.google.gson.annotations.SerializedName;

public class Collector {
	@SerializedName("collectorModelId")
	public int collectorModelId;
	@SerializedName("collectorSnBuildLogId")
	public int collectorSnBuildLogId;
	@SerializedName("createDate")
	public String createDate;
	@SerializedName("id")
	public int id;
	@SerializedName("lastLoginDateTime")
	public String lastLoginDateTime;
	@SerializedName("onLine")
	public boolean onLine;
	@SerializedName("sn")
	public String sn;
	@SerializedName("stationUnitBound")
	public boolean stationUnitBound;
	@SerializedName("stationUnitId")
	public int stationUnitId;
	@SerializedName("workKeyExpire")
	public String workKeyExpire;

	public String getSn() {
		// A null or empty serial is shown as fixed placeholder text instead of a blank.
		return sn == null || "".equals(sn) ? "未知" : sn;
	}
}
