package com.lanmevia.solarsystem.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmevia.solarsystem.R;
import com.lanmevia.solarsystem.util.ViewHolder;

import java.util.List;

/**
 * Backs the grid of line names on the device history screen. The item at the selected position
 * (0 at first, the line drawn first) is highlighted in the theme colour. The list is kept by
 * reference, not copied.
 */
public class ReportGridAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> mNameList;
    private LayoutInflater mInflater;
    private int mSelection = 0;

    public ReportGridAdapter(Context context, List<String> nameList) {
        mContext = context;
        mNameList = nameList;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Marks the item at position as the selected one. The caller refreshes the grid with
     * notifyDataSetChanged.
     */
    public void setSelection(int position) {
        mSelection = position;
    }

    @Override
    public int getCount() {
        return mNameList.size();
    }

    @Override
    public Object getItem(int position) {
        return mNameList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled items are reused. New items are inflated without attaching, because the
        // GridView adds them.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_report_grid, parent, false);
        }
        TextView mName = ViewHolder.get(convertView, R.id.name);
        mName.setText(mNameList.get(position));

        // Recycled items must set both the colour and the selected state in either case.
        boolean selected = position == mSelection;
        mName.setSelected(selected);
        if (selected) {
            mName.setTextColor(ContextCompat.getColor(mContext, R.color.theme_color));
        } else {
            mName.setTextColor(ContextCompat.getColor(mContext, R.color.station_button_item_normal));
        }
        return convertView;
    }
}
