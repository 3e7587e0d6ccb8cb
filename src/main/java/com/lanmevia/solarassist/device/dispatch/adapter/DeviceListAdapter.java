/*
 * Supplies the ViewPager pages for the device screen. The fragment list is built once, in the
 * constructor, from the device type. FragmentListImpl picks a creater for that type, and the
 * creater receives the current device and context. Page titles come from the caller's array and
 * are indexed by the same position as the fragments.
 */
package com.lanmevia.solarassist.device.dispatch.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.dispatch.model.FragmentListCreater;
import com.lanmevia.solarassist.device.dispatch.model.FragmentListDispense;
import com.lanmevia.solarassist.device.dispatch.model.FragmentListImpl;
import com.lanmevia.solarassist.device.solar.SolarDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部功能键 Adapter
 * DeviceMainActivity使用,设备界面标题适配
 * 根据设备的类型以及界面标题添加不同的内容
 */

public class DeviceListAdapter extends FragmentPagerAdapter {

    /**
     * Field initializers run before the constructor body, so the device is already set when
     * initFragmentList passes it to the creater.
     */
    private final SolarDevice device = DeviceManager.getInstance().getDevice();

    private Context mContext;
    private List<Fragment> mFragmentList;
    private String[] mTitles;

    public DeviceListAdapter(FragmentManager fm, Context context, String[] titles) {
        super(fm);
        mContext = context;
        initFragmentList();
        mTitles = titles;
    }

    private void initFragmentList() {
        mFragmentList = new ArrayList<>();

        String mCurrentType = DeviceManager.getInstance().getDeviceType();
        FragmentListDispense dispense = new FragmentListImpl();
        FragmentListCreater creater = dispense.initFragmentList(mCurrentType);
        // The page count is whatever the creater returns; the empty list created above is
        // replaced.
        mFragmentList = creater.getFragmentList(device, mContext);

    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are read by position, so the array must be at least as long as the fragment list.
        return mTitles[position];
    }
}
