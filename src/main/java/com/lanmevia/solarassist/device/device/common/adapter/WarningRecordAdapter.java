/*
 * Supplies list rows for warning messages, one String per row. It inflates the row layout only
 * when no recycled view is offered and caches its four views in an itemView tag, so later binds
 * skip the lookups. Every call rebinds the message text and the row styling.
 */
package com.lanmevia.solarassist.device.device.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;

import java.util.List;

public class WarningRecordAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<String> mList;

    /**
     * The list is kept by reference, so getCount reports its size at each call.
     */
    public WarningRecordAdapter(Context context, List<String> list) {
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids equal positions, so position 3 has id 3.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        itemView item;
        String st = mList.get(position);
        // A null convertView means no recycled row is available. The new row is inflated with
        // parent for layout params but not attached, since attachToRoot is false.
        if (convertView == null) {
            item = new itemView();
            convertView = mInflater.inflate(R.layout.item_warning_record, parent, false);
            item.mLyRectangle = (LinearLayout) convertView.findViewById(R.id.warning_record_linear);
            item.mTime = (TextView) convertView.findViewById(R.id.warning_record_time);
            item.mDate = (TextView) convertView.findViewById(R.id.warning_record_date);
            item.mRecord = (TextView) convertView.findViewById(R.id.warning_record_message);

            convertView.setTag(item);
        } else {
            item = (itemView) convertView.getTag();
        }

        // Background and colors are set on every bind, not only at inflation, so a recycled row
        // always ends up with the same styling.
        item.mLyRectangle.setBackgroundResource(R.drawable.warningnew_retangle);

        // Only the message view receives list data. The time and date views get a white text color
        // here but no text.
        item.mRecord.setText(st);
        item.mTime.setTextColor(Color.parseColor("#ffffff"));
        item.mDate.setTextColor(Color.parseColor("#ffffff"));
        item.mRecord.setTextColor(Color.parseColor("#cc6857"));
        return convertView;
    }

    private final class itemView {
        private LinearLayout mLyRectangle;
        private TextView mTime;
        private TextView mRecord;
        private TextView mDate;
    }

}
