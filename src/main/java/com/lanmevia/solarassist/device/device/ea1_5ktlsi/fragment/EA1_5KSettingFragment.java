/*
 * Shows the device settings screen. Two buttons open other setting activities, and three write
 * fixed values to device registers. One button reads register 0x13 and then opens an edit dialog
 * for that address, and an engineer entry is wired only for version 2. During the read a
 * cancellable spinner is shown. Either the decoded value or a read-failed note goes into the
 * dialog, and the flag mIsEditDialogShowed keeps a reply that arrives after a cancel from opening
 * a second dialog.
 */
package com.lanmevia.solarassist.device.device.ea1_5ktlsi.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.device.ea1_5ktlsi.activity.EA1_5KElectricSetActivity;
import com.lanmevia.solarassist.device.device.ea1_5ktlsi.activity.EA1_5KEngineerActivity;
import com.lanmevia.solarassist.device.device.ea1_5ktlsi.activity.EA1_5KSCISetActivity;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.device.request.SolarRequestUtil;
import com.lanmevia.solarassist.device.solar.SolarDevice;

import java.util.Locale;

/**
 * 工程设置
 */

public class EA1_5KSettingFragment extends Fragment implements View.OnClickListener
{
	private View mView           ;
	private Context mContext     ;
	/**
	 * Spinner shown while the read in solarGLJE is pending; a new one is created on every read and
	 * closed by dismissProgress.
	 */
	private ProgressDialog mProgress;

	private static final int ADDRESS_DEVICE_ON_OFF = 0x0060;
	private static final int ADDRESS_DEVICE_RESTART = 0x0061 ;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mView = inflater.inflate(R.layout.fragment_ea1_5k_setting , container , false);
		mContext = getActivity() ;
		setupView();
		return mView;
	}

	private void setupView()
	{
		mView.findViewById(R.id.textview_sci).setOnClickListener(this);
		mView.findViewById(R.id.textview_electric).setOnClickListener(this);
		mView.findViewById(R.id.textview_glje).setOnClickListener(this);
		mView.findViewById(R.id.textview_turnon).setOnClickListener(this);
		mView.findViewById(R.id.textview_turnoff).setOnClickListener(this);
		mView.findViewById(R.id.textview_restart).setOnClickListener(this);

		//工程师设置
		TextView mTexOther = (TextView)mView.findViewById(R.id.other);
		LinearLayout  mLinearLayout = (LinearLayout)mView.findViewById(R.id.engineer);
		DeviceManager manager = DeviceManager.getInstance();
		// Version 1 hides the engineer title and row, and version 2 shows them. Version 2 is also
		// the only case that attaches the click listener, so for any other version the row keeps
		// its layout visibility and does nothing when tapped.
		if(manager.getCurrentVersion()==1){
			mTexOther.setVisibility(View.GONE);
			mLinearLayout.setVisibility(View.GONE);
		}
		else if(manager.getCurrentVersion()==2){
			mTexOther.setVisibility(View.VISIBLE);
			mLinearLayout.setVisibility(View.VISIBLE);
			mView.findViewById(R.id.textview_engineer).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		if (id == R.id.textview_sci)
		{
			Intent intent = new Intent(mContext, EA1_5KSCISetActivity.class);
			startActivity(intent);
		}
		else if (id == R.id.textview_electric)
		{
			Intent intent = new Intent(mContext, EA1_5KElectricSetActivity.class);
			startActivity(intent);
		}
		else if (id == R.id.textview_glje)
		{
			solarGLJE();
		}
		else if (id == R.id.textview_turnon)
		{
			// Turn-on and turn-off write to the same address and differ only in the value: 0x55
			// here, 0xaa below. Restart writes 0x55 to the next address, 0x0061.
			SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_DEVICE_ON_OFF
					, (short) 0x55, R.string.fragment_device_main_setting_reboot );
		}
		else if (id == R.id.textview_turnoff)
		{
			SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_DEVICE_ON_OFF
					, (short) 0xaa, R.string.fragment_device_main_setting_close );
		}
		else if (id == R.id.textview_restart)
		{
			SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_DEVICE_RESTART
					, (short) 0x55, R.string.device_reboot );
		}
		else if (id == R.id.textview_engineer){

			DeviceManager manager = DeviceManager.getInstance();
			// Version 1 only gets a toast here; version 2 opens the engineer activity, and any
			// other version does nothing.
			if(manager.getCurrentVersion()==1){
			    Toast.makeText(mContext, mContext.getResources().getString(R.string.fragment_main_tip_funtion),
						   Toast.LENGTH_SHORT).show();
			}
			else if(manager.getCurrentVersion()==2){
				Intent intent = new Intent(mContext,EA1_5KEngineerActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Set when the user cancels the progress dialog, so a read reply arriving afterwards is
	 * ignored; cleared at the start of every read.
	 */
	private boolean mIsEditDialogShowed = false;
	private void solarGLJE()
	{
		mIsEditDialogShowed = false;

		mProgress = new ProgressDialog(mContext);
		mProgress.setCancelable(false);
		mProgress.setMessage(mContext.getResources().getString(R.string.activity_loading));
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Cancel stops waiting and opens the edit dialog straight away with the read-failed
		// message, so a value can still be entered.
		mProgress.setButton(DialogInterface.BUTTON_NEGATIVE,
				mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mIsEditDialogShowed = true;
						openSolarEditDialog(mContext.getResources().getString(R.string.fragment_main_tip_power_drop)
								+ mContext.getResources().getString(R.string.activity_read_failed));
					}
				});
		mProgress.show();

		DeviceManager.getInstance().getDevice().readDataFromSlave(3,
				0x13, 1, new SolarDevice.OnReadDataFromSlaveListener() {
					@Override
					public void onDataRecieve(boolean result, int msgCode, byte[] data)
					{
						if(!mIsEditDialogShowed)
						{
							// The spinner is closed before either dialog opens, on success and on
							// failure alike.
							dismissProgress();

							if (result) {
								// Joins two bytes big-endian into an unsigned 16-bit value and
								// shows it divided by 1000 to three decimals. For example, bytes
								// 0x01, 0xF4 give 500 and the text 0.500. Locale.CHINA keeps the
								// point as the decimal separator.
								int d = ((data[0] & 0xff) << 8) | (data[1] & 0xff);
								String msg = mContext.getResources().getString(R.string.fragment_main_tip_power_drop)
										+ String.format(Locale.CHINA,"%.3f", d / 1000f);
								openSolarEditDialog(msg);
							} else {
								openSolarEditDialog(mContext.getResources().getString(R.string.fragment_main_tip_power_drop)
										+ mContext.getResources().getString(R.string.activity_read_failed));
							}
						}
					}
				});
	}

	private void openSolarEditDialog(String msg)
	{
		// Targets address 0x0013, the same register read in solarGLJE, with msg showing either the
		// current value or the failure note.
		SolarRequest request = new SolarRequest(mContext);
		request.setHasDefault(true)
				.sendDataWithEditDialog(0x0013, msg,
						0.05, 1.1, 1.1, 1000, 1);
	}

	private void dismissProgress()
	{
		if (mProgress != null)
		{
			mProgress.dismiss();
		}
	}
}
