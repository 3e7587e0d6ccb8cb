/*
 * Engineer screen for one EA20-40K model that turns each of eight buttons into a single device
 * request and keeps one button's label in step with a device register. On creation and on every
 * refresh, setupData reads the power-derating register and decode410 writes the value into bt5's
 * text. A failed read shows a snackbar whose retry runs setupData again. onClick dispatches by
 * view id to SolarRequestUtil or SolarRequest helpers, and the bt5 edit and the bt4 monitor
 * restart are given Runnables that re-read the register or close the screen.
 */
package com.lanmevia.solarassist.device.device.ea20_40ktlsi.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.model.PowerDerate;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.device.request.SolarRequestUtil;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.util.Locale;

/**
 * 该界面对应的是EA20-40K系列机型的BT5
 */

public class EA20_40KEGBt5Activity extends EBaseActivity implements View.OnClickListener {
	private static final int ADDRESS_RESTORE_THE_FACTORY_SETTING = 0x198;
	private static final int ADDRESS_POWER_RESET = 0x199;
	private static final int ADDRESS_POWER_DERATING_PERCENTAGE = 0x19A;
	private static final int ADDRESS_MONITOR_RESTART = 0x19C;
	private static final int ADDRESS_COMMUNICATIONS_MODULE_TYPE = 0x1B2;
	private static final int ADDRESS_CALIBRE_TOTAL_POWER = 0x153;
	private static final int ADDRESS_GET_TOTAL_POWER = 40;
	private static final int ADDRESS_CLEAR_HISTORY = 0x1B7;

	/**
	 * Kept as a field because decode410 rewrites its text and the read-failure snackbar is
	 * anchored to it.
	 */
	private Button mButton5;
	private Context mContext;
	private Snackbar snackbar;

	final int offsetCount = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ea20_40k_engineer_bt5);

		setupView();
		setupData();
	}

	private void setupView() {
		mContext = this;

		setupToolBar();

		findViewById(R.id.bt1).setOnClickListener(this);
		findViewById(R.id.bt2).setOnClickListener(this);
		findViewById(R.id.bt3).setOnClickListener(this);
		findViewById(R.id.bt4).setOnClickListener(this);
		mButton5 = (Button) findViewById(R.id.bt5);
		mButton5.setOnClickListener(this);
		findViewById(R.id.bt6).setOnClickListener(this);
		findViewById(R.id.bt7).setOnClickListener(this);
		findViewById(R.id.bt8).setOnClickListener(this);

		// Built once and reused: showReadFailed only shows it, successCallback dismisses it, and
		// its retry action repeats the same read.
		snackbar = Snackbar.make(mButton5, mContext.getResources().getString(R.string.activity_read_failed), Snackbar.LENGTH_LONG)
				.setAction(mContext.getResources().getString(R.string.activity_retry), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setupData();
					}
				});
	}

	private Runnable successCallback = new Runnable() {
		@Override
		public void run() {
			if (snackbar != null) {
				snackbar.dismiss();
			}
		}
	};

	private Runnable readFailedCallback = new Runnable() {
		@Override
		public void run() {
			showReadFailed();
		}
	};

	/**
	 * Queues one read of a single register at ADDRESS_POWER_DERATING_PERCENTAGE, and
	 * successCallback or readFailedCallback then hides or shows the snackbar. It runs from
	 * onCreate, the snackbar retry, the refresh item and setSuccessCallback, so every path that
	 * may change the value ends in this read.
	 */
	private void setupData() {
		new SolarTask(mContext, successCallback, readFailedCallback)
				.add(3, ADDRESS_POWER_DERATING_PERCENTAGE, 1, decode410)
				.execute();
	}

	private SolarTask.OnDataCallback decode410 = new SolarTask.OnDataCallback() {
		@Override
		public void onDataRecieve(byte[] data) {
			// Converts the start of the reply with SolarByteHelper.getIntFromByte2Big and formats
			// it into bt5's label resource.
			int i = SolarByteHelper.getIntFromByte2Big(data, 0);
			String str = String.format(Locale.CHINA, getString(R.string.activity_series_engineer_recovery_bt5), i);

			mButton5.setText(str);
		}
	};

	private void showReadFailed() {
		snackbar.show();
	}

	@Override
	public void onClick(View v) {
		SolarRequest requester;

		// bt1 and bt2 write different values, 0xAA and 0x55, to the same address, each with its
		// own string resource.
		if (v.getId() == R.id.bt1) {
			SolarRequestUtil.sendSolarRequest(
					mContext, ADDRESS_RESTORE_THE_FACTORY_SETTING, (short) 0xAA, R.string.activity_series_engineer_recovery_bt1);
		} else if (v.getId() == R.id.bt2) {
			SolarRequestUtil.sendSolarRequest(
					mContext, ADDRESS_RESTORE_THE_FACTORY_SETTING, (short) 0x55, R.string.activity_series_engineer_recovery_bt2);
		} else if (v.getId() == R.id.bt3) {
			SolarRequestUtil.sendSolarRequest(
					mContext, ADDRESS_POWER_RESET, (short) 0xAA, R.string.activity_series_engineer_recovery_bt3);
		} else if (v.getId() == R.id.bt4) {
			// Passes callback, which finishes this screen when run; the plain writes leave the
			// screen open.
			SolarRequestUtil.restartDeviceMonitor(
					mContext, ADDRESS_MONITOR_RESTART, (short) 0x55AA, callback);
		} else if (v.getId() == R.id.bt5) {
			// setSuccessCallback re-runs setupData after a successful set, so bt5's label shows
			// the value just written.
			requester = new SolarRequest(mContext, setSuccessCallback);
			requester.sendDataWithEditDialog(
					ADDRESS_POWER_DERATING_PERCENTAGE, null, 100, 1, 100);
		} else if (v.getId() == R.id.bt6) {
			PowerDerate powerDerate = new PowerDerate(0x03, ADDRESS_COMMUNICATIONS_MODULE_TYPE, 1, ADDRESS_COMMUNICATIONS_MODULE_TYPE);
			SolarRequestUtil.setSolarDeviceExtraModule(mContext, powerDerate);
		} else if (v.getId() == R.id.bt7) {
			// Unlike bt6, which passes one address twice with 1, this PowerDerate carries two
			// different addresses, 40 and ADDRESS_CALIBRE_TOTAL_POWER, with 2 as its third value.
			PowerDerate powerDerate = new PowerDerate(0x04, ADDRESS_GET_TOTAL_POWER, 2, ADDRESS_CALIBRE_TOTAL_POWER);
			SolarRequestUtil.calibrateTotalPower(mContext, powerDerate);
		} else if (v.getId() == R.id.bt8) {
			SolarRequestUtil.sendSolarRequest(
					mContext, ADDRESS_CLEAR_HISTORY, (short) 0xAA, R.string.activity_series_engineer_recovery_bt8);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.refresh, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		// Home closes the screen, and refresh repeats the same read as onCreate.
		if (id == android.R.id.home) {
			finish();
		} else if (id == R.id.item_refresh) {
			setupData();
		}

		return super.onOptionsItemSelected(item);
	}

	private Runnable setSuccessCallback = new Runnable() {
		@Override
		public void run() {
			setupData();
		}
	};

	// 重启监控后关闭当前界面
	final Runnable callback = new Runnable() {
		@Override
		public void run() {
			finish();
		}
	};
}
