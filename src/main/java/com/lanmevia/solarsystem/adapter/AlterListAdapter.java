/*
 * Feeds a list widget with alert rows taken from the list handed to the constructor. The list is
 * kept by reference, so the count and items reflect its contents whenever the adapter is asked.
 * getView inflates item_alter for new rows only, then fills every text view from the alert at that
 * position. Whether the alert was accepted picks the colored confirmed or unconfirmed label. It
 * also decides whether the four acceptance detail views are shown at all.
 */
package com.lanmevia.solarsystem.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmevia.solarsystem.R;
import com.lanmevia.solarsystem.bean.JsonAlert;
import com.lanmevia.solarsystem.util.ViewHolder;

import java.util.List;

/**
 * Needs a non-null list, since getCount and getItem read it without a check.
 */
public class AlterListAdapter extends BaseAdapter {

    private Context mContext;
    private List<JsonAlert.AlertData.Alert> mAlertList;
    private LayoutInflater mInflater;
    public AlterListAdapter(Context context, List<JsonAlert.AlertData.Alert> alertList){
        mContext = context;
        mAlertList = alertList;
        mInflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return mAlertList.size();
    }
    @Override
    public Object getItem(int position) {
        return mAlertList.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids follow list order rather than the alert
        // itself.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row already carries the item_alter layout, so inflation happens only for
        // fresh rows; passing false leaves attaching the view to the list.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_alter,parent,false);
        }

        // Children are fetched by id through ViewHolder.get on every call, recycled or not, so
        // each field below must be set again for each position.
        TextView mIsAccepted = ViewHolder.get(convertView, R.id.accepted);
        TextView mDeviceId= ViewHolder.get(convertView, R.id.device_id);
        TextView mDeviceName = ViewHolder.get(convertView, R.id.device_name);
        TextView mStartTime = ViewHolder.get(convertView, R.id.start_time);
        TextView mEndTime = ViewHolder.get(convertView, R.id.end_time);
        TextView mAlertContent = ViewHolder.get(convertView, R.id.alert_content);
        TextView mAcceptedId = ViewHolder.get(convertView, R.id.accepted_id);
        TextView mTexAcceptedId = ViewHolder.get(convertView, R.id.text_accepted_id);
        TextView mAcceptedTime = ViewHolder.get(convertView, R.id.accepted_time);
        TextView mTexAcceptedTime = ViewHolder.get(convertView, R.id.text_accepted_time);

        JsonAlert.AlertData.Alert alert = mAlertList.get(position);
        // Both branches set the visibility of all four acceptance views, because a row reused from
        // an accepted alert would otherwise keep showing its acceptor and time under an
        // unconfirmed one.
        if (alert.accepted){
            mTexAcceptedId.setVisibility(View.VISIBLE);
            mAcceptedId.setVisibility(View.VISIBLE);
            mAcceptedTime.setVisibility(View.VISIBLE);
            mTexAcceptedTime.setVisibility(View.VISIBLE);

            mIsAccepted.setText(R.string.confirmed);
            mIsAccepted.setTextColor(ContextCompat.getColor(mContext,R.color.green));

            mAcceptedTime.setText(alert.getAcceptedDatetime(mContext));
            mAcceptedId.setText(alert.getAcceptedBy(mContext));
        }else {
            mIsAccepted.setText(R.string.unconfirmed);
            mIsAccepted.setTextColor(ContextCompat.getColor(mContext,R.color.red));

            mTexAcceptedId.setVisibility(View.GONE);
            mAcceptedId.setVisibility(View.GONE);
            mTexAcceptedTime.setVisibility(View.GONE);
            mAcceptedTime.setVisibility(View.GONE);
        }
        // These fields are written whatever the acceptance state, overwriting any text left in a
        // recycled row.
        mDeviceName.setText(alert.getDeviceName(mContext));
        mDeviceId.setText(alert.getDeviceId());
        mStartTime.setText(alert.getAlarmStartAt(mContext));
        mEndTime.setText(alert.getAlarmFinishAt(mContext));
        mAlertContent.setText(alert.getAlertContent(mContext));
        return convertView;
    }
}
