package com.lanmevia.solarassist.device.device.ea1_5ktlsi.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;

import java.util.Arrays;
import java.util.List;

/**
 * History alarm rows of the EA1_5K realtime page: a name and a value per row, like
 * RealTimeDataAdapter. The values come from registers 0x60..0x77 in order: an even row holds a
 * fault (its name, or "0" when there is none), an odd row the raw register value. Even rows that
 * hold a fault are shown in the warning colour.
 */
public class EA1_5KWarnAdapter extends BaseAdapter {

    /**
     * Value shown for fault code 0, the placeholder at index 0 of the fault name list.
     */
    private static final String NO_FAULT = "0";

    /**
     * Kept as given, not copied: the page refills the value list in place and then calls
     * notifyDataSetChanged. getCount follows the values.
     */
    private List<String> mListValues;
    private List<String> mListNames;

    private Context mContext;
    private LayoutInflater mInflater;

    public EA1_5KWarnAdapter(Context context, List<String> listValue, String[] names) {
        mContext = context;
        mListValues = listValue;
        mListNames = Arrays.asList(names);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mListValues.size();
    }

    @Override
    public Object getItem(int position) {
        return mListValues.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String name = mListNames.get(position);
        final String value = mListValues.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_fragment_realtime, parent, false);
            holder.itemMessage = (TextView) convertView.findViewById(R.id.realtime_message);
            holder.itemData = (TextView) convertView.findViewById(R.id.realtime_data);
            // The layout's own colours, restored when a recycled row no longer shows a fault.
            holder.messageColors = holder.itemMessage.getTextColors();
            holder.dataColors = holder.itemData.getTextColors();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.itemMessage.setText(name);
        holder.itemData.setText(value);

        boolean isFault = position % 2 == 0 && value != null && !value.isEmpty() && !NO_FAULT.equals(value);
        if (isFault) {
            int warnColor = ContextCompat.getColor(mContext, R.color.red);
            holder.itemMessage.setTextColor(warnColor);
            holder.itemData.setTextColor(warnColor);
        } else {
            holder.itemMessage.setTextColor(holder.messageColors);
            holder.itemData.setTextColor(holder.dataColors);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView itemMessage;
        TextView itemData;
        ColorStateList messageColors;
        ColorStateList dataColors;
    }
}
