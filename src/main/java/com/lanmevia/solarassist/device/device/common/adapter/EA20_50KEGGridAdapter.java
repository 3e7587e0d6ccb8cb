package com.lanmevia.solarassist.device.device.common.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;

/**
 * Grid of section names on the engineer parameter pages (EA1_5K, EA20_40K, EA50K). The cell at
 * the selected position is highlighted; the page moves the selection on each click and then calls
 * notifyDataSetChanged.
 */
public class EA20_50KEGGridAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private String[] mItems;
    /**
     * The pages click position 0 once at start-up, so the first section starts selected.
     */
    private int mSelection = 0;

    public EA20_50KEGGridAdapter(Context context, String[] items) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mItems = items;
    }

    /**
     * Marks the cell at this position as the selected section. Takes effect on the next redraw.
     */
    public void setSelection(int position) {
        mSelection = position;
    }

    @Override
    public int getCount() {
        return mItems.length;
    }

    @Override
    public Object getItem(int position) {
        return mItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_ea20_50k_engineer_grid, parent, false);
            holder = new ViewHolder();
            holder.mTitle = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mTitle.setText(mItems[position]);
        // Set on every bind: a recycled cell keeps the state of the position it showed before.
        boolean selected = position == mSelection;
        holder.mTitle.setSelected(selected);
        if (selected) {
            holder.mTitle.setTextColor(ContextCompat.getColor(mContext, R.color.theme_color));
        } else {
            holder.mTitle.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView mTitle;
    }
}
