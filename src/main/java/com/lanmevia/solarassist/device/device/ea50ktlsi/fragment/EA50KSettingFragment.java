/*
 * Offers the device's settings menu, where each tapped text item either opens a settings screen or
 * sends a command to the device through SolarRequestUtil. setupView makes the fragment the click
 * handler for every item and shows or hides the engineer entry based on DeviceManager's current
 * version. onClick picks the action by view id: on/off and monitor restart write a fixed value to
 * a fixed address, and the derating item sends a PowerDerate built from constants. The restart
 * request is given a runnable that finishes the hosting activity when it runs.
 */
package com.lanmevia.solarassist.device.device.ea50ktlsi.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.device.common.activity.EA20_50KCommonSetActivity;
import com.lanmevia.solarassist.device.device.common.activity.EA20_50KNetSetActivity;
import com.lanmevia.solarassist.device.device.common.activity.EA20_50KOtherSetActivity;
import com.lanmevia.solarassist.device.device.ea50ktlsi.activity.EA50KEngineerActivity;
import com.lanmevia.solarassist.device.device.ea50ktlsi.activity.EA50KRS485Activity;
import com.lanmevia.solarassist.device.device.ea50ktlsi.activity.EA50KTimeSetActivity;
import com.lanmevia.solarassist.device.model.PowerDerate;
import com.lanmevia.solarassist.device.request.SolarRequestUtil;

public class EA50KSettingFragment extends Fragment implements View.OnClickListener{
	private View mView;
	private Context mContext;

	private static final int ADDRESS_GLJE = 40;
	/**
	 * Turn-on and turn-off both write to this address and differ only in the value: (short)0x55 is
	 * 85 and (short)0xAA is 170.
	 */
	private static final int ADDRESS_DEVICE_ON_OFF = 0x011b;			//开关机
	private static final int ADDRESS_RESTART_DEVICE_MONITOR = 0x0123;			//重启设备monitor
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_ea50ktlsi_setting, container, false);
		mContext  = getActivity();
		setupView();
		return mView;
	}
	private void setupView() {
		mView.findViewById(R.id.textview_time).setOnClickListener(this);
		mView.findViewById(R.id.textview_485).setOnClickListener(this);
		mView.findViewById(R.id.textview_net).setOnClickListener(this);
		mView.findViewById(R.id.textview_turnon).setOnClickListener(this);
		mView.findViewById(R.id.textview_turnoff).setOnClickListener(this);
		mView.findViewById(R.id.textview_glje).setOnClickListener(this);	
		mView.findViewById(R.id.textview_engineer).setOnClickListener(this);
		mView.findViewById(R.id.textview_restart).setOnClickListener(this);
		mView.findViewById(R.id.textview_commen).setOnClickListener(this);
		mView.findViewById(R.id.textview_otherset).setOnClickListener(this);
		
		TextView mTexEngineer = (TextView) mView.findViewById(R.id.textview_engineer);
		mTexEngineer.setOnClickListener(this);
		DeviceManager manager = DeviceManager.getInstance();
		// Version 1 hides the engineer entry and version 2 shows it. Any other version keeps the
		// visibility set in the layout.
		if(manager.getCurrentVersion() == 1){
			mTexEngineer.setVisibility(View.GONE);
		} else if(manager.getCurrentVersion() == 2){
			mTexEngineer.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		Intent intent ;
		// An id with no matching branch falls through and nothing happens.
		int id = v.getId();
		if (id == R.id.textview_time) {
			intent = new Intent (mContext, EA50KTimeSetActivity.class);
			startActivity(intent);
		} else if (id == R.id.textview_485) {
			intent = new Intent (mContext, EA50KRS485Activity.class);
			startActivity(intent);
		} else if (id == R.id.textview_net) {
			intent = new Intent (mContext, EA20_50KNetSetActivity.class);
			startActivity(intent);
		} else if (id == R.id.textview_turnon) {
			SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_DEVICE_ON_OFF, (short)0x55, R.string.fragment_device_main_setting_reboot);
		} else if (id == R.id.textview_turnoff) {
			SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_DEVICE_ON_OFF, (short)0xAA, R.string.fragment_device_main_setting_close);
		} else if (id == R.id.textview_glje) {
			// Built from constants on every tap, so this item always sends the same derating
			// values rather than anything the user enters.
			PowerDerate powerDerate = new PowerDerate(3,
													  40,     //有功降额 40-110
													  1,      //无功降额模式 1：固定功率因数
													  40,     //无功降额 40-110
													  100,    //无功降额 固定功率因数 -1 - 1内
													  0,      //无功降额固定无功功率 -80%-80%
													  100);
			
			SolarRequestUtil.solarPowerDerate(mContext, powerDerate);
		} else if (id == R.id.textview_engineer) {
			DeviceManager manager = DeviceManager.getInstance();
			// Follows the same version rule as setupView: version 1 gets a toast instead of the
			// screen, and a version other than 1 or 2 does nothing.
			if(manager.getCurrentVersion() == 1){
					Toast.makeText(mContext, mContext.getResources().getString(R.string.fragment_main_tip_funtion), Toast.LENGTH_SHORT).show();
			}else if(manager.getCurrentVersion() == 2){
				intent = new Intent (mContext, EA50KEngineerActivity.class);
				startActivity(intent);
			}
		} else if (id == R.id.textview_restart) {
			// 0x55aa is 21930, which is under the short maximum of 32767, so the cast keeps the
			// value unchanged.
			SolarRequestUtil.restartDeviceMonitor(mContext, ADDRESS_RESTART_DEVICE_MONITOR, (short)0x55aa, callback);
		} else if (id == R.id.textview_commen) {
			intent = new Intent (mContext, EA20_50KCommonSetActivity.class);
			startActivity(intent);
		} else if (id == R.id.textview_otherset) {
			intent = new Intent (mContext, EA20_50KOtherSetActivity.class);
			startActivity(intent);
		}
	}
	/**
	 * Handed to restartDeviceMonitor. When run, it closes the activity that hosts this fragment,
	 * which leaves the settings screen.
	 */
	final Runnable callback = new Runnable() {
		
		@Override
		public void run() {
			getActivity().finish();
		}
	};
}
