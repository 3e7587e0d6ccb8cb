/*
 * Settings screen for the device. Five text views send taps to one onClick: two open other
 * activities, the engineer entry depends on the protocol version DeviceManager reports, and
 * turn-on and turn-off go through a confirmation dialog. Both power commands write to address
 * 0x196 and differ only in the value sent: 0x55 to turn on, 0xAA to turn off. Nothing is sent
 * until the user confirms.
 */
package com.lanmevia.solarassist.device.device.eakmtcb.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.device.ea20_40ktlsi.activity.TimeSettingActivity;
import com.lanmevia.solarassist.device.device.eakmtcb.activity.KMTCBEngineerActivity;
import com.lanmevia.solarassist.device.device.eakmtcb.activity.KMTCBRS485Activity;
import com.lanmevia.solarassist.device.request.SolarRequest;

public class KMTCBSettingFragment extends Fragment implements View.OnClickListener {

    private Context mContext;
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_box_setting, container, false);
        mContext = getActivity();

        setupView();
        return mView;
    }

    private void setupView() {
        mView.findViewById(R.id.textview_time).setOnClickListener(this);
        mView.findViewById(R.id.textview_485).setOnClickListener(this);
        mView.findViewById(R.id.textview_turnon).setOnClickListener(this);
        mView.findViewById(R.id.textview_turnoff).setOnClickListener(this);
        mView.findViewById(R.id.textview_engineer).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id. An id not matched below is ignored.
        int i = v.getId();
        if (i == R.id.textview_time) {
            Intent intent = new Intent(mContext, TimeSettingActivity.class);
            startActivity(intent);
        } else if (i == R.id.textview_485) {
            Intent intent = new Intent(mContext, KMTCBRS485Activity.class);
            startActivity(intent);
        } else if (i == R.id.textview_turnon) {
            solarTurnOn();
        } else if (i == R.id.textview_turnoff) {
            solarTurnOff();
        }else if (i == R.id.textview_engineer) {
            // A version other than 1 or 2 matches neither branch, so the tap does nothing and
            // shows no message.
            DeviceManager manager = DeviceManager.getInstance();
            // version 1 has no access to engineer settings, version 2 does
            if (manager.getCurrentVersion() == 1) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.fragment_main_tip_funtion), Toast.LENGTH_SHORT).show();
            }else if (manager.getCurrentVersion() == 2){
                Intent intent = new Intent(mContext, KMTCBEngineerActivity.class);
                startActivity(intent);
            }
        }
    }

    private void solarTurnOn() {
        // Writes value 0x55 to address 0x196, once the user confirms the dialog.
        sendSolarRequest(0x196, (short) 0x55, mContext.getResources().getString(R.string.fragment_device_main_setting_reboot));

    }
    private void solarTurnOff() {
        // Same address as turn-on, but with value 0xAA.
        sendSolarRequest(0x196, (short) 0xAA, mContext.getResources().getString(R.string.fragment_device_main_setting_close));
    }



    /**
     * address and value are final because the anonymous dialog listener captures them. msg only
     * fills the dialog text.
     */
    private void sendSolarRequest(final int address, final short value, String msg) {
        // msg is placed into the fragment_main_note format string, and the result is rendered as
        // HTML in the dialog message.
        String str = String.format(mContext.getResources().getString(R.string.fragment_main_note), msg);

        // The dialog cannot be cancelled, so only the Cancel or Confirm buttons close it. Cancel
        // has a null listener and only closes the dialog.
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.fragment_main_tip))
                .setMessage(Html.fromHtml(str))
                .setCancelable(false)
                .setNegativeButton(mContext.getResources().getString(R.string.cancel), null)
                .setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each confirmation builds a new SolarRequest and sends a single
                        // address/value write.
                        new SolarRequest(mContext).sendData(address, value);
                    }
                })
                .create()
                .show();

    }

}
