/*
 * Supplies the device-information and version lists for this inverter model. initData builds both
 * lists from string arrays through the base class, and refreshData queues two reads on one
 * SolarTask whose callbacks decode the returned bytes into mDeviceValueList and mVersionValueList
 * and then notify the matching adapter.
 */
package com.lanmevia.solarassist.device.device.ea50ktlsi.creater;

import android.content.Context;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.dispatch.adapter.RealTimeDataAdapter;
import com.lanmevia.solarassist.device.dispatch.model.DeviceInfor;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.util.convert.ParseDataUtil;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.util.Locale;

public class EA50KDeviceInfor extends DeviceInfor {
	@Override
	public void initData(Context context) {
		initDeviceData(context, R.array.device_ea50ktlsi);
		initVersionData(context, R.array.version_ea50ktlsi);
	}

	@Override
	public RealTimeDataAdapter getDeviceAdapter() {
		return mDeviceAdapter;
	}

	@Override
	public RealTimeDataAdapter getVersionAdapter() {
		return mVersionAdapter;
	}

	@Override
	public void refreshData(Context context) {
		// The counts 25 and 8 match the spans in the decoders' names, 187 to 211 and 32788 to
		// 32795.
		new SolarTask(context, null, null)

				// 获取设备信息
				.add(3, 187, 25, decodeEALPV_187_to_211)

				// 获取版本信息
				.add(3, 32788, 8, decodeEALPV_32788_to_32795)
				.execute();
	}

	/**
	 * Eight values, two bytes apart at offsets 0 to 14, each printed as V plus three zero-padded
	 * digits, e.g. 5 becomes "V005".
	 */
	private SolarTask.OnDataCallback decodeEALPV_32788_to_32795 = new SolarTask.OnDataCallback() {
		@Override
		public void onDataRecieve(byte[] data) {
			// Cleared first so a repeated refresh replaces the entries instead of appending.
			mVersionValueList.clear();
			mVersionValueList.add(String.format(
					Locale.CHINA,
					"V%03d",
					SolarByteHelper.getIntFromByte2Big(data, 0)));
			mVersionValueList.add(String.format(
					Locale.CHINA,
					"V%03d",
					SolarByteHelper.getIntFromByte2Big(data, 2)));
			mVersionValueList.add(String.format(
					Locale.CHINA,
					"V%03d",
					SolarByteHelper.getIntFromByte2Big(data, 4)));
			mVersionValueList.add(String.format(
					Locale.CHINA,
					"V%03d",
					SolarByteHelper.getIntFromByte2Big(data, 6)));
			mVersionValueList.add(String.format(
					Locale.CHINA,
					"V%03d",
					SolarByteHelper.getIntFromByte2Big(data, 8)));
			mVersionValueList.add(String.format(
					Locale.CHINA,
					"V%03d",
					SolarByteHelper.getIntFromByte2Big(data, 10)));
			mVersionValueList.add(String.format(
					Locale.CHINA,
					"V%03d",
					SolarByteHelper.getIntFromByte2Big(data, 12)));
			mVersionValueList.add(String.format(
					Locale.CHINA,
					"V%03d",
					SolarByteHelper.getIntFromByte2Big(data, 14)));
			mVersionAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * The first entry joins four single bytes, each passed through IntChangeASC, with the UTF-16
	 * text read from byte 4; the second entry is UTF-16 text read from byte 20.
	 */
	private SolarTask.OnDataCallback decodeEALPV_187_to_211 = new SolarTask.OnDataCallback() {
		@Override
		public void onDataRecieve(byte[] data) {
			// Cleared first so each refresh replaces the two entries.
			mDeviceValueList.clear();

			String logo = "";
			String sn = "";
			String model = "";

			int data0 = SolarByteHelper.getIntFromByte(data[0]);
			int data1 = SolarByteHelper.getIntFromByte(data[1]);
			int data2 = SolarByteHelper.getIntFromByte(data[2]);
			int data3 = SolarByteHelper.getIntFromByte(data[3]);
			

			logo = logo + ParseDataUtil.IntChangeASC(data0)
					+ ParseDataUtil.IntChangeASC(data1)
					+ ParseDataUtil.IntChangeASC(data2)
					+ ParseDataUtil.IntChangeASC(data3);

			sn = ParseDataUtil.getUTF16String(data, 4, 16);
			
			model = logo + sn;
			
			mDeviceValueList.add(model);
			String series = ParseDataUtil.getUTF16String(data, 20, 30);
			mDeviceValueList.add(series);
			mDeviceAdapter.notifyDataSetChanged();
		}
	};
	
}
