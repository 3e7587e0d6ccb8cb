/*
 * Backs a list of devices passed in by the caller, reading count and items straight from that
 * list. getView inflates item_device only for fresh rows. It then fills eight text views from the
 * device at that position, mostly through the device's own context-taking methods, which produce
 * the display text.
 */
package com.lanmevia.solarsystem.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmevia.solarsystem.R;
import com.lanmevia.solarsystem.bean.JsonDevice;
import com.lanmevia.solarsystem.util.ViewHolder;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    private Context mContext;
    private List<JsonDevice.DeviceData.Device> mDeviceList;
    private LayoutInflater mInflater;

    public DeviceListAdapter(Context context, List<JsonDevice.DeviceData.Device> devicesList){
        mContext = context;
        mDeviceList = devicesList;
        mInflater = LayoutInflater.from(context);
    }



    @Override
    public int getCount() {
        return mDeviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, not anything taken from the device.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused rows skip inflation; every field is still rewritten below, so no stale text
        // survives recycling.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_device,parent,false);
        }
        TextView mSn = ViewHolder.get(convertView, R.id.sn);
        TextView mStatue = ViewHolder.get(convertView, R.id.statue);
        TextView mModel = ViewHolder.get(convertView, R.id.model);
        TextView mTotalEnergy = ViewHolder.get(convertView, R.id.total_energy);
        TextView mCreateTime = ViewHolder.get(convertView, R.id.create_day);
        TextView mCurrentPower = ViewHolder.get(convertView, R.id.current_power);
        TextView mTodayEnergy = ViewHolder.get(convertView, R.id.today_energy);
        TextView mCollectorSn = ViewHolder.get(convertView, R.id.collector_sn);


        // Reads deviceModel and collector directly, so every device must carry both or the row
        // throws.
        JsonDevice.DeviceData.Device device = mDeviceList.get(position);

        String sn = device.getDeviceName(mContext);
        mSn.setText(sn);

        String state = device.getStatue(mContext);
        mStatue.setText(state);
        // The status text color comes from the device itself and is passed to setTextColor as a
        // color value.
        mStatue.setTextColor(device.getColor());

        String model = device.deviceModel.getModelName(mContext);
        mModel.setText(model);

        String collectorSn = device.collector.getSn();
        mCollectorSn.setText(collectorSn);

        String totalEnergy = device.getTotalEnergy();
        mTotalEnergy.setText(totalEnergy);

        // The view with id create_day receives the last update time.
        String createTime = device.getLastUpdateTime(mContext);
        mCreateTime.setText(createTime);

        String currentPower = device.getCurrentPower(mContext);
        mCurrentPower.setText(currentPower);

        String todayEnergy = device.getTodayEnergy(mContext);
        mTodayEnergy.setText(todayEnergy);

        return convertView;
    }


}
