/*
 * Gson reply for a device list, holding a total and Device entries that each nest their Collector
 * and DeviceModel. Device formats its raw numbers as display text with two decimals in a fixed
 * Chinese locale, switching to the larger unit above 10. It also maps deviceState to a label and a
 * color. The color is filled in only as a side effect of getStatue, so getColor must be called
 * after it; before that it returns 0.
 */
package com.lanmevia.solarsystem.bean;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.google.gson.annotations.SerializedName;
import com.lanmevia.solarsystem.R;

import java.util.List;
import java.util.Locale;

public class JsonDevice extends JsonBase {
	@SerializedName("data")
	public DeviceData data;

	public static class DeviceData {
		@SerializedName("total")
		public int total;

		@SerializedName("devices")
		public List<Device> devices;

		public String getTotal(Context context) {
			// The count is appended directly to the resource text; for example, total 5 gives that
			// text followed by 5.
			return context.getString(R.string.total_devices) + total;
		}

		public static class Device {

			@SerializedName("collector")
			public Collector collector;
			@SerializedName("collectorId")
			public int collectorId;
			@SerializedName("dayEnergy")
			public double dayEnergy;
			@SerializedName("deviceAddress")
			public int deviceAddress;
			@SerializedName("deviceState")
			public int deviceState;
			@SerializedName("deviceModel")
			public DeviceModel deviceModel;
			@SerializedName("deviceModelId")
			public int deviceModelId;
			@SerializedName("deviceName")
			public String deviceName;
			@SerializedName("deviceNo")
			public int deviceNo;
			@SerializedName("deviceSn")
			public String deviceSn;
			@SerializedName("id")
			public int id;
			@SerializedName("lastUpdateTime")
			public String lastUpdateTime;
			@SerializedName("totalEnergy")
			public double totalEnergy;
			@SerializedName("createdDateTime")
			public String createdDateTime;
			@SerializedName("currentPower")
			public double currentPower;
			@SerializedName("monthEnergy")
			public double monthEnergy;
			@SerializedName("yearEnergy")
			public double yearEnergy;

			//状态的颜色
			public int color;

			/**
			 * 0:正常
			 * 1：掉线
			 * 2:一般报警
			 * 3:紧急报警
			 */
			public static final int STATE_NORMAL = 0;
			public static final int STATE_OFFLINE = 1;
			public static final int STATE_GENERAL_ALERT = 2;
			public static final int STATE_SERIOUS_ALERT = 3;

			public int getColor() {
				return color;
			}

			public String getStatue(Context context) {
				String status;
				// Normal is green and critical alarm is red. Offline, minor alarm and any other
				// value share R.color.text_9, and unknown values get the unknown-state label.
				switch (deviceState) {
					case STATE_NORMAL:
						color = ContextCompat.getColor(context, R.color.green);
						status = context.getString(R.string.normal);
						break;
					case STATE_OFFLINE:
						color = ContextCompat.getColor(context, R.color.text_9);
						status = context.getString(R.string.offline);
						break;
					case STATE_GENERAL_ALERT:
						color = ContextCompat.getColor(context, R.color.text_9);
						status = context.getString(R.string.minor_alarm);
						break;
					case STATE_SERIOUS_ALERT:
						color = ContextCompat.getColor(context, R.color.red);
						status = context.getString(R.string.critical_alarm);
						break;
					default:
						color = ContextCompat.getColor(context, R.color.text_9);
						status = context.getString(R.string.unknown_state);
						break;
				}
				return status;
			}

			public String getTotalEnergy() {
				//大于10显示MWh，否则显示kWh
				if (totalEnergy > 10) {
					String energy = String.format(Locale.CHINA, "%.2f", totalEnergy / 1000);
					return energy + " MWh";
				} else {
					String energy = String.format(Locale.CHINA, "%.2f", totalEnergy);
					return energy + " kWh";
				}
			}

			public String getLastUpdateTime(Context context) {
				//过滤空值和默认的初始时间
				if (lastUpdateTime != null && !"".equals(lastUpdateTime) &&
						!"1970-01-01 08:00:00".equals(lastUpdateTime) && !"null".equals(lastUpdateTime)) {
					return lastUpdateTime;
				} else {
					return context.getString(R.string.unknown);
				}
			}

			public String getCurrentPower(Context context) {
				// Offline devices show a fixed unknown-power text, whatever currentPower holds.
				if (deviceState == STATE_OFFLINE) {
					return context.getString(R.string.get_current_power_unknown);
				} else {
					//小于10提交显示W
					if (currentPower > 10) {
						String power = String.format(Locale.CHINA, "%.2f", currentPower / 1000);
						return context.getString(R.string.get_current_power) + power + " kW";
					} else {
						String power = String.format(Locale.CHINA, "%.2f", currentPower);
						return context.getString(R.string.get_current_power) + power + " W";
					}
				}
			}

			public String getTodayEnergy(Context context) {
				if (deviceState == STATE_OFFLINE) {
					return context.getString(R.string.today_energy_unknown);
				} else {
					// The format string itself supplies the colon; for example, dayEnergy 3.456
					// gives the label followed by ": 3.46 kWh".
					return context.getString(R.string.daily_energy) + String.format(Locale.CHINA, ": %.2f", dayEnergy) + " kWh";
				}
			}

			public String getDeviceName(Context context) {
				// Null or empty names fall back to R.string.unknown.
				if (deviceName != null && !"".equals(deviceName)) {
					return deviceName;
				} else {
					return context.getString(R.string.unknown);
				}
			}
		}
	}
}
