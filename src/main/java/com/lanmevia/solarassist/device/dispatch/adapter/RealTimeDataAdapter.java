/*
 * Turns two parallel lists, names and values, into name/value rows of a ListView. The row count
 * follows the value list, and each row takes the name at the same position. The adapter holds the
 * caller's value list itself. Changes the caller makes to that list by position therefore appear
 * the next time getView runs.
 */
package com.lanmevia.solarassist.device.dispatch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;

import java.util.Arrays;
import java.util.List;

/**
 * 用于更新界面，界面显示select的数据
 */

public class RealTimeDataAdapter extends BaseAdapter{

    private List<String> mListValues;
    private List<String> mListNames;

    private LayoutInflater mInflater;

    public RealTimeDataAdapter(Context context, List<String> listValue, String[] names) {
        mListValues = listValue;
        // Arrays.asList gives a fixed-size list backed by the given array.
        mListNames = Arrays.asList(names);
        mInflater = LayoutInflater.from(context);
    }

    public RealTimeDataAdapter(Context context, List<String> listValue, List<String> names) {
        mListValues = listValue;
        mListNames = names;
        mInflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        // Counts by values, so the name list needs at least as many entries or getView throws
        // IndexOutOfBoundsException.
        return mListValues.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are read directly from the two lists, so no item object is returned here.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String name = mListNames.get(position);
        final String value = mListValues.get(position);
        itemView item;
        // View holder pattern: the row layout is inflated and its TextViews are looked up once,
        // then cached in the tag so reused rows skip findViewById.
        if (convertView == null) {
            item = new itemView();
            // 获得item布局文件的视图
            convertView = mInflater.inflate(R.layout.item_fragment_realtime,
                    parent, false);
            // 获得名称控件
            item.itemMessage = (TextView) convertView.findViewById(
                    R.id.realtime_message);

            // 获得数值控件
            item.itemData = (TextView) convertView.findViewById(
                    R.id.realtime_data);

            convertView.setTag(item);
        } else {
            item = (itemView) convertView.getTag();
        }
        item.itemMessage.setText(name);
        item.itemData.setText(value);
        return convertView;
    }

    private final class itemView {
        TextView itemMessage;
        TextView itemData;
    }
}
