/*
 * Turns a tap on one of three rows of the GF10-120K settings tab into the start of the matching
 * settings activity. onCreateView inflates the layout, stores the host activity and registers the
 * fragment as the listener of each row. onClick maps the tapped id to an Intent.
 */
package com.lanmevia.solarassist.device.device.gf10_120k.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.gf10_120k.activity.GF10_120KBatteryTestActivity;
import com.lanmevia.solarassist.device.device.gf10_120k.activity.GF10_120KRS485Activity;
import com.lanmevia.solarassist.device.device.gf10_120k.activity.GF10_120KTimeSetActivity;

/**
 * 设置：时间设置、RS485设置、电池测试，每一行打开对应的设置界面。
 */
public class GF10_120KSettingFragment extends Fragment implements View.OnClickListener {

    private View mView;
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_gf10_120k_setting, container, false);
        // The host activity is taken before setupView so that onClick has a context to build its
        // Intents from.
        mContext = getActivity();

        setupView();

        return mView;
    }

    /** 设置 view（绑定点击事件监听） */
    private void setupView() {
        mView.findViewById(R.id.textview_time).setOnClickListener(this);
        mView.findViewById(R.id.textview_485).setOnClickListener(this);
        mView.findViewById(R.id.textview_battery_test).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // An id that is not wired in setupView matches no branch and does nothing; a new row needs
        // both a listener and a branch here.
        if (id == R.id.textview_time) {
            // 时间设置
            startActivity(new Intent(mContext, GF10_120KTimeSetActivity.class));
        } else if (id == R.id.textview_485) {
            // RS485设置
            startActivity(new Intent(mContext, GF10_120KRS485Activity.class));
        } else if (id == R.id.textview_battery_test) {
            // 电池测试
            startActivity(new Intent(mContext, GF10_120KBatteryTestActivity.class));
        }
    }
}
