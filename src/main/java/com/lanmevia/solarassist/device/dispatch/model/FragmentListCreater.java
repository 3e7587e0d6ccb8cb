package com.lanmevia.solarassist.device.dispatch.model;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.lanmevia.solarassist.device.solar.SolarDevice;

import java.util.List;

/**
 * Builds the pages of the device main screen for one model. Each model package extends this with
 * a public no-argument constructor; FragmentListImpl picks the subclass by device type.
 */
public abstract class FragmentListCreater {

    /**
     * 创建设备主界面的Fragment列表
     *
     * @param device  the polled device whose signal maps the pages read
     * @param context context
     * @return the pages in tab order: overview, realtime, settings
     */
    public abstract List<Fragment> getFragmentList(SolarDevice device, Context context);
}
