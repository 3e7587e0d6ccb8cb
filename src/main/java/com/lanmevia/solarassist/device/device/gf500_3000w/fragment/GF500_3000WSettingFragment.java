/*
 * Binds the buttons of a device control page and turns each tap into either a screen change or a
 * command sent to the device. onClick picks the action by view id. Two buttons open other
 * activities, and four send a fixed value to a fixed control address through SolarRequestUtil. The
 * last two open an edit dialog through SolarRequest, where the user enters a time in minutes that
 * is written to an address.
 */
package com.lanmevia.solarassist.device.device.gf500_3000w.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.gf500_3000w.activity.GF500_3000WRemoteActivity;
import com.lanmevia.solarassist.device.dispatch.activity.DeviceInforActivity;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.device.request.SolarRequestUtil;

public class GF500_3000WSettingFragment extends Fragment implements View.OnClickListener{

    // 控制
    private static final int ADDRESS_DEVICE_ON = 0xf000;
    /**
     * Control addresses written by the fixed-value commands in onClick.
     */
    private static final int ADDRESS_DEVICE_OFF = 0xf001;
    private static final int ADDRESS_CLEAR_HISTORY = 0xf00c;
    private static final int ADDRESS_CLEAR_ORDER = 0xf010;

    private View mView;
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.fragment_gf500_3000w_setting, container, false);
        mContext = getActivity();

        setupView();

        return mView;
    }

    /** 设置 view（绑定点击事件监听） */
    private void setupView(){

        // Each view listed here routes to onClick; a view left out of this list gets no action,
        // even if onClick handles its id.
        mView.findViewById(R.id.textview_remote_setting).setOnClickListener(this);
        mView.findViewById(R.id.textview_turnon).setOnClickListener(this);
        mView.findViewById(R.id.textview_turnoff).setOnClickListener(this);
        mView.findViewById(R.id.stutoff).setOnClickListener(this);
        mView.findViewById(R.id.restart).setOnClickListener(this);
        mView.findViewById(R.id.clear_order).setOnClickListener(this);
        mView.findViewById(R.id.clear_history).setOnClickListener(this);
        mView.findViewById(R.id.device_infor).setOnClickListener(this);
    }

    /** 点击事件 */
    @Override
    public void onClick(View v) {

        int id = v.getId();

        // The fixed commands below all send (short) 0xffff, which is -1 as a Java short with all
        // 16 bits set; they differ only in the target address and the label string.
        if (id == R.id.textview_remote_setting) {
            // 进入远程设置
            Intent intent = new Intent(mContext, GF500_3000WRemoteActivity.class);
            startActivity(intent);
        } else if (id == R.id.textview_turnon) {
            // 重启
            SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_DEVICE_ON, (short) 0xffff,
                    getString(R.string.fragment_device_main_setting_reboot));
        } else if (id == R.id.textview_turnoff) {
            // 关机
            SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_DEVICE_OFF, (short) 0xffff,
                    getString(R.string.fragment_device_main_setting_close));
        } else if (id == R.id.stutoff) {
            // 定时关机
            solarShutOff();
        } else if (id == R.id.restart) {
            // 定时开机
            solarRestart();
        } else if (id == R.id.clear_order) {
            // 清除指令
            SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_CLEAR_ORDER, (short) 0xffff,
                    getString(R.string.activity_gf_set_clear_commends));
        } else if (id == R.id.clear_history) {
            // 清除历史
            SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_CLEAR_HISTORY, (short) 0xffff,
                    getString(R.string.activity_gf_set_clear_historys));
        } else if (id == R.id.device_infor) {
            // 设备信息
            Intent intent = new Intent(mContext, DeviceInforActivity.class);
            startActivity(intent);
        }
    }

    /** 定时关机 */
    private void solarShutOff(){

        // Opens an edit dialog whose entry is written to address 61454. The upper limit
        // Short.MAX_VALUE * 2 + 1 is computed in int as 32767 * 2 + 1 = 65535, the largest
        // unsigned 16-bit value, so no short overflow occurs.
        new SolarRequest(mContext, mSetSuccessCallback)
                .setHasDefault(true)
                .sendDataWithEditDialog(61454,
                        mContext.getResources().getString(R.string.activity_gf_set_time_turnoff),
                        Short.MAX_VALUE * 2 + 1, 1, 1, "min.");
    }

    /** 定时开机 */
    private void solarRestart(){

        // Same as solarShutOff but with address 61455 and the turn-on title; each tap builds a new
        // SolarRequest.
        new SolarRequest(mContext, mSetSuccessCallback)
                .setHasDefault(true)
                .sendDataWithEditDialog(61455,
                        mContext.getResources().getString(R.string.activity_gf_set_time_turnon),
                        Short.MAX_VALUE * 2 + 1, 1, 1, "min.");
    }

    /**
     * Shared by both timed requests as their callback; its run body is empty, so passing it adds
     * no action of its own.
     */
    private Runnable mSetSuccessCallback = new Runnable() {

        @Override
        public void run(){

        }
    };
}
