/*
 * Gson reply for one page of alerts, holding paging fields, a total count and the alert list. Each
 * alert's text getters return the server text when it is non-null and non-empty, and a localized
 * fallback otherwise, so views can bind them without null checks. The numeric ids are turned into
 * text with a trailing space.
 */
package com.lanmevia.solarsystem.bean;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.lanmevia.solarsystem.R;

import java.util.List;

public class JsonAlert extends JsonBase{
	@SerializedName("data")
	public AlertData data;

	public static class AlertData {
		@SerializedName("pageIndex")
		public int pageIndex;
		@SerializedName("pageSize")
		public int pageSize;
		@SerializedName("total")
		public int total;
		@SerializedName("alerts")
		public List<Alert> alerts;

		public static class Alert {
			@SerializedName("acceptName")
			public String acceptName;
			@SerializedName("accepted")
			public boolean accepted;//是否已被处理
			@SerializedName("acceptedBy")
			public String acceptedBy;
			@SerializedName("acceptedDatetime")
			public String acceptedDatetime;//处理时间
			@SerializedName("alarmFinishAt")
			public String alarmFinishAt;//告警结束时间
			@SerializedName("alarmFinished")
			public boolean alarmFinished;//告警是否结束
			@SerializedName("alarmStartAt")
			public String alarmStartAt;//告警开始时间
			@SerializedName("alertContent")
			public String alertContent;
			@SerializedName("collectorId")
			public int collectorId;//采集器编号
			@SerializedName("deviceId")
			public int deviceId;
			@SerializedName("deviceModelName")
			public String deviceModelName;
			@SerializedName("deviceName")
			public String deviceName;
			@SerializedName("id")
			public int id;

			/**
			 * Falls back to R.string.empty; of the text getters, only getAcceptedDatetime uses
			 * R.string.unknown instead.
			 */
			public String getDeviceName(Context context) {
				if (deviceName != null && !"".equals(deviceName)) {
					return deviceName;
				} else {
					return context.getString(R.string.empty);
				}
			}

			/**
			 * A missing processing time is shown as unknown rather than empty.
			 */
			public String getAcceptedDatetime(Context context) {
				if (acceptedDatetime != null && !"".equals(acceptedDatetime)) {
					return acceptedDatetime;
				} else {
					return context.getString(R.string.unknown);
				}
			}

			public String getAcceptedBy(Context context) {
				if (acceptedBy != null && !"".equals(acceptedBy)) {
					return acceptedBy;
				} else {
					return context.getString(R.string.empty);
				}
			}

			public String getAcceptName(Context context) {
				if (acceptName != null && !"".equals(acceptName)) {
					return acceptName;
				} else {
					return context.getString(R.string.empty);
				}
			}

			public String getAlarmStartAt(Context context) {
				if (alarmStartAt != null && !"".equals(alarmStartAt)) {
					return alarmStartAt;
				} else {
					return context.getString(R.string.empty);
				}
			}

			public String getAlarmFinishAt(Context context) {
				if (alarmFinishAt != null && !"".equals(alarmFinishAt)) {
					return alarmFinishAt;
				} else {
					return context.getString(R.string.empty);
				}
			}

			public String getAlertContent(Context context) {
				if (alertContent != null && !"".equals(alertContent)) {
					return alertContent;
				} else {
					return context.getString(R.string.empty);
				}
			}

			public String getDeviceId() {
				// String concatenation turns the int into text with a trailing space: 42 becomes
				// "42 ", and an unset id shows as "0 ".
				return deviceId + " ";
			}

			/**
			 * Same conversion as getDeviceId; for example, collectorId 7 gives "7 ".
			 */
			public String getCollectorId() {
				return collectorId + " ";
			}
		}
	}
}
