/*
 * Turns a tap on one of three rows of the EA3KHD settings tab into the start of the matching
 * settings activity. onCreateView inflates the layout, stores the host activity and registers the
 * fragment as the listener of each row. onClick maps the tapped id to an Intent.
 */
package com.lanmevia.solarassist.device.device.ea3khd.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.ea3khd.activity.EA3KHDBaseSetActivity;
import com.lanmevia.solarassist.device.device.ea3khd.activity.EA3KHDCommunicateActivity;
import com.lanmevia.solarassist.device.device.ea3khd.activity.EA3KHDTimeSetActivity;

/**
 * 设置：时间设置、通讯参数、基本设置，每一行打开对应的设置界面。
 */
public class EA3KHDSettingFragment extends Fragment implements View.OnClickListener {

    private View mView;
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_ea3khd_setting, container, false);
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
        mView.findViewById(R.id.textview_base).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // An id that is not wired in setupView matches no branch and does nothing; a new row needs
        // both a listener and a branch here.
        if (id == R.id.textview_time) {
            // 时间设置
            startActivity(new Intent(mContext, EA3KHDTimeSetActivity.class));
        } else if (id == R.id.textview_485) {
            // 通讯参数
            startActivity(new Intent(mContext, EA3KHDCommunicateActivity.class));
        } else if (id == R.id.textview_base) {
            // 基本设置
            startActivity(new Intent(mContext, EA3KHDBaseSetActivity.class));
        }
    }
}
