/*
 * Base for the per-type device information behind DeviceInforActivity. It holds one value list and
 * one adapter for the device section, and another pair for the version section. Subclasses supply
 * initData, refreshData and the adapter getters. The helpers build a value list with a one-space
 * placeholder per name from a string-array resource and wrap it in an adapter. Because the adapter
 * keeps that list, a subclass updates a row by writing to the matching position.
 */
package com.lanmevia.solarassist.device.dispatch.model;

import android.content.Context;
import android.support.annotation.ArrayRes;

import com.lanmevia.solarassist.device.dispatch.adapter.RealTimeDataAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 初始化显示设备信息
 */

public abstract class DeviceInfor {

    /**
     * Each list has the same length as its name array; the value at index i belongs to the name at
     * index i.
     */
    protected List<String> mDeviceValueList;
    protected List<String> mVersionValueList;
    protected RealTimeDataAdapter mDeviceAdapter;
    protected RealTimeDataAdapter mVersionAdapter;

    /**
     * 初始化数据
     *
     * @param context context
     */
    public abstract void initData(Context context);

    /**
     * 更新数据
     *
     * @param context context
     */
    public abstract void refreshData(Context context);

    /**
     * 初始化数据控件
     *
     * @param context        context
     * @param mStatusNameRId id
     */
    protected void initDeviceData(Context context, @ArrayRes int mStatusNameRId) {
        String[] aDeviceNames = context.getResources().getStringArray(mStatusNameRId);

        // Placeholders create one row per name, e.g. a five-name array gives five blank rows, so
        // the row count is fixed before any value arrives.
        mDeviceValueList = new ArrayList<>(aDeviceNames.length);
        for (String ignored : aDeviceNames) {
            mDeviceValueList.add(" ");
        }
        mDeviceAdapter = new RealTimeDataAdapter(context, mDeviceValueList, aDeviceNames);
    }

    /**
     * 初始化版本信息
     *
     * @param context        context
     * @param mStatusNameRId id
     */
    protected void initVersionData(Context context, @ArrayRes int mStatusNameRId) {
        String[] aVersionNames = context.getResources().getStringArray(mStatusNameRId);

        mVersionValueList = new ArrayList<>(aVersionNames.length);
        for (String ignored : aVersionNames) {
            mVersionValueList.add(" ");
        }
        mVersionAdapter = new RealTimeDataAdapter(context, mVersionValueList, aVersionNames);
    }

    /**
     * The activity attaches adapters only if both getters return non-null.
     */
    public abstract RealTimeDataAdapter getDeviceAdapter();

    public abstract RealTimeDataAdapter getVersionAdapter();
}
