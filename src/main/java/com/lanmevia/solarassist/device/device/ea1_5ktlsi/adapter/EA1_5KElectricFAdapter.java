/*
 * Shows eight frequency-protection settings of the device as a list of title/value rows and lets
 * the user edit each one through a dialog. The constructor loads the row titles from a string
 * array and fills the values with empty placeholders; decode() later rebuilds the values from the
 * raw bytes in mData. Row n is decoded from the two-byte word at byte offset 2n. A click on row n
 * opens a SolarRequest edit dialog that writes register 0x0048 + n, and mSetSuccessCallback is
 * handed to each request. decode() does not notify the list itself, so new values appear only once
 * the view is refreshed.
 */
package com.lanmevia.solarassist.device.device.ea1_5ktlsi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EA1_5KElectricFAdapter extends BaseAdapter {
    private Context mContext;
    private final LayoutInflater mInflater;
    private final Runnable mSetSuccessCallback;

    /**
     * decode() reads eight two-byte words from this array, so it must hold at least 16 bytes. The
     * array is read only when decode() runs, so the bytes present at that moment are what the rows
     * show.
     */
    private byte[] mData;
    /**
     * getView indexes this array by the same position it uses for mListValues, while getCount
     * comes from mListValues. The titles array therefore needs at least as many entries as there
     * are values, which is eight after decode().
     */
    private final String[] mListNames;
    private List<String> mListValues;

    /**
     * 构造方法
     */
    public EA1_5KElectricFAdapter(Context context, Runnable successCallback, byte[] data) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mSetSuccessCallback = successCallback;

        mData = data;

        mListNames = mContext.getResources().getStringArray(
                R.array.ea1_5ktlsi_electric_frequency_group);
        // The empty placeholders make getCount match the number of titles before decode(). Until
        // then the list shows every title with a blank value.
        mListValues = new ArrayList<>(mListNames.length);
        for (int index = 0, quantity = mListNames.length; index < quantity; index++) {
            mListValues.add("");
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return mListValues.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The listener is attached only when a new row view is inflated; it reads the row's
        // current position from the holder, so a recycled view acts on the row it now shows.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_expand_common, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.textview_title);
            holder.value = (TextView) convertView.findViewById(R.id.textview_value);
            convertView.setTag(holder);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row index n maps to register 0x0048 + n, for example row 3 to 0x004B. Rows 3
                    // and 7 use the overload with three numeric arguments, the same as the rows
                    // that decode() shows as raw milliseconds. Positions above 7 fall to default
                    // and send nothing.
                    switch (((ViewHolder) v.getTag()).position) {
                        case 0:
                            new SolarRequest(mContext, mSetSuccessCallback)
                                    .setHasDefault(false)
                                    .sendDataWithEditDialog(0x0048, null,
                                            50.0, 65.0, 50.0, 100, 1);
                            break;
                        case 1:
                            new SolarRequest(mContext, mSetSuccessCallback)
                                    .setHasDefault(false)
                                    .sendDataWithEditDialog(0x0049, null,
                                            0.1, 1000.0, 60.0, 10, 1);
                            break;
                        case 2:
                            new SolarRequest(mContext, mSetSuccessCallback)
                                    .setHasDefault(false)
                                    .sendDataWithEditDialog(0x004A, null,
                                            50.0, 65.0, 50.0, 100, 1);
                            break;
                        case 3:
                            new SolarRequest(mContext, mSetSuccessCallback)
                                    .setHasDefault(false)
                                    .sendDataWithEditDialog(0x004B, null,
                                            10000, 1, 160);
                            break;
                        case 4:
                            new SolarRequest(mContext, mSetSuccessCallback)
                                    .setHasDefault(false)
                                    .sendDataWithEditDialog(0x004C, null,
                                            45.0, 60.0, 46.0, 100, 1);
                            break;
                        case 5:
                            new SolarRequest(mContext, mSetSuccessCallback)
                                    .setHasDefault(false)
                                    .sendDataWithEditDialog(0x004D, null,
                                            0.1, 1000.0, 60.0, 10, 1);
                            break;
                        case 6:
                            new SolarRequest(mContext, mSetSuccessCallback)
                                    .setHasDefault(false)
                                    .sendDataWithEditDialog(0x004E, null,
                                            45.0, 60.0, 46.0, 100, 1);
                            break;
                        case 7:
                            new SolarRequest(mContext, mSetSuccessCallback)
                                    .setHasDefault(false)
                                    .sendDataWithEditDialog(0x004F, null,
                                            10000, 1, 160);
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The position is rewritten on every bind, because a recycled view keeps the listener that
        // was created with its first row.
        holder.position = position;
        holder.title.setText(mListNames[position]);
        holder.value.setText(mListValues.get(position));
        return convertView;
    }

    class ViewHolder {
        public TextView title;
        public TextView value;
        public int position;
    }

    /**
     * 解析数据
     */
    public void decode() {
        // The list is cleared and rebuilt in row order. Each add must stay in the same order as
        // the titles array and the click cases, or values would land under the wrong title.
        mListValues.clear();
        // The word at offset 0 is scaled by 0.01 and printed with two decimals. For example, a raw
        // 5000 gives "50.00Hz". The fixed Locale.CHINA keeps a period as the decimal separator
        // whatever the device locale is.
        mListValues.add(String.format(Locale.CHINA, "%.2f", SolarByteHelper.getIntFromByte2Big(mData, 0x0 * 2) * 0.01) + "Hz");
        // Seconds rows use a 0.1 factor with one decimal. For example, a raw 600 gives "60.0s".
        mListValues.add(String.format(Locale.CHINA, "%.1f", SolarByteHelper.getIntFromByte2Big(mData, 0x1 * 2) * 0.1) + "s");
        mListValues.add(String.format(Locale.CHINA, "%.2f", SolarByteHelper.getIntFromByte2Big(mData, 0x2 * 2) * 0.01) + "Hz");
        // Millisecond rows print the raw integer with no scaling. For example, 160 gives "160ms".
        mListValues.add(SolarByteHelper.getIntFromByte2Big(mData, 0x3 * 2) + "ms");
        mListValues.add(String.format(Locale.CHINA, "%.2f", SolarByteHelper.getIntFromByte2Big(mData, 0x4 * 2) * 0.01) + "Hz");
        mListValues.add(String.format(Locale.CHINA, "%.1f", SolarByteHelper.getIntFromByte2Big(mData, 0x5 * 2) * 0.1) + "s");
        mListValues.add(String.format(Locale.CHINA, "%.2f", SolarByteHelper.getIntFromByte2Big(mData, 0x6 * 2) * 0.01) + "Hz");
        mListValues.add(SolarByteHelper.getIntFromByte2Big(mData, 0x7 * 2) + "ms");
    }

}
