/*
 * Handles the device settings screen: ten text views share one click handler that dispatches on
 * the clicked view's id. Some entries open setting activities, and others send device write
 * requests through SolarRequestUtil using the register address constants. How the engineer entry
 * looks and behaves depends on DeviceManager's current version: version 1 hides it and answers a
 * click with a toast, version 2 shows it and opens the engineer screen, and any other version
 * leaves the layout's visibility and ignores the click. The restart request carries a callback
 * that closes the host activity.
 */
package com.lanmevia.solarassist.device.device.ea20_40ktlsi.fragment;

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
import com.lanmevia.solarassist.device.device.ea20_40ktlsi.activity.EA20_40KEngineerActivity;
import com.lanmevia.solarassist.device.device.ea20_40ktlsi.activity.EA20_40KRS485Activity;
import com.lanmevia.solarassist.device.device.ea20_40ktlsi.activity.TimeSettingActivity;
import com.lanmevia.solarassist.device.model.PowerDerate;
import com.lanmevia.solarassist.device.request.SolarRequestUtil;

public class EA20_40KSettingFragment extends Fragment implements View.OnClickListener {
	/**
	 * Register addresses for the write requests. Turning the device on and turning it off use the
	 * same address and differ only in the value written.
	 */
	private static final int ADDRESS_GLJE = 0x002a;
	private static final int ADDRESS_DEVICE_ON_OFF = 0x0196;
	private static final int ADDRESS_RESTART_DEVICE_MONITOR = 0x019C;

	private View mView;
	private Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_ea20_40k_setting, container, false);
		mContext = getActivity();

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

		// Setting the listener again replaces the one set above with the same listener, so clicks
		// are handled once.
		TextView mTexEngineer = (TextView) mView.findViewById(R.id.textview_engineer);
		mTexEngineer.setOnClickListener(this);
		DeviceManager manager = DeviceManager.getInstance();
		// Visibility is set only for versions 1 and 2; for any other value the view keeps its
		// layout default.
		if (manager.getCurrentVersion() == 1) {
			mTexEngineer.setVisibility(View.GONE);
		} else if (manager.getCurrentVersion() == 2) {
			mTexEngineer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.textview_time) {
			Intent intent = new Intent(mContext, TimeSettingActivity.class);
			startActivity(intent);
		} else if (i == R.id.textview_485) {
			Intent intent = new Intent(mContext, EA20_40KRS485Activity.class);
			startActivity(intent);
		} else if (i == R.id.textview_net) {
			Intent intent = new Intent(mContext, EA20_50KNetSetActivity.class);
			startActivity(intent);
		} else if (i == R.id.textview_turnon) {
			// Same address as turning off; only the value written and the string resource passed
			// along differ.
			SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_DEVICE_ON_OFF, (short) 0x55, R.string.fragment_device_main_setting_reboot);
		} else if (i == R.id.textview_turnoff) {
			SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_DEVICE_ON_OFF, (short) 0xaa, R.string.fragment_device_main_setting_close);
		} else if (i == R.id.textview_glje) {
			// The same address constant is passed in two argument positions of PowerDerate.
			PowerDerate derate = new PowerDerate(3, ADDRESS_GLJE, 1, ADDRESS_GLJE, 110, 0, 110);
			SolarRequestUtil.solarPowerDerate(mContext, derate);
		} else if (i == R.id.textview_engineer) {
			DeviceManager manager = DeviceManager.getInstance();
			// The version is checked again when the view is clicked. For any version other than 1
			// or 2, nothing happens.
			if (manager.getCurrentVersion() == 1) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.fragment_main_tip_funtion), Toast.LENGTH_SHORT).show();
			} else if (manager.getCurrentVersion() == 2) {
				Intent intent = new Intent(mContext, EA20_40KEngineerActivity.class);
				startActivity(intent);
			}
		} else if (i == R.id.textview_restart) {
			// The callback is handed to restartDeviceMonitor; when run, it closes the hosting
			// activity.
			SolarRequestUtil.restartDeviceMonitor(mContext, ADDRESS_RESTART_DEVICE_MONITOR, (short) 0x55aa, callback);
		} else if (i == R.id.textview_commen) {
			Intent intent = new Intent(mContext, EA20_50KCommonSetActivity.class);
			startActivity(intent);
		} else if (i == R.id.textview_otherset) {
			Intent intent = new Intent(mContext, EA20_50KOtherSetActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Must run while the fragment is attached, because getActivity() is used directly and returns
	 * null after the fragment detaches.
	 */
	final Runnable callback = new Runnable() {
		@Override
		public void run() {
			getActivity().finish();
		}
	};
}
