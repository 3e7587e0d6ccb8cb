/*
 * Lists eight voltage-protection settings decoded from raw device bytes and opens a SolarRequest
 * edit dialog when a row is clicked. The titles come from a string array, and the values start
 * empty until decode() fills them from the two-byte words in mData. A click on row n writes
 * register 0x0040 + n. For rows 2 and 6, the dialog arguments depend on countryCode, which
 * setCountryCode can change at any time. Successful writes run the mSetSuccessCallback that was
 * passed in.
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

public class EA1_5KElectricVAdapter extends BaseAdapter {
    private Context mContext;
    private final LayoutInflater mInflater;
    private final Runnable mSetSuccessCallback;
    /**
     * countryCode is read only inside the click listener, so a call to setCountryCode takes effect
     * on the next click without refreshing the list. It starts at 0, so until it is set, rows 2
     * and 6 take the branch for codes 0 and 1.
     */
    private int countryCode;

    private byte[] mData;
    private final String[] mListNames;
    private List<String> mListValues;

    /**
     * 构造方法
     */
    public EA1_5KElectricVAdapter(Context context, Runnable successCallback, byte[] data) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mSetSuccessCallback = successCallback;
        countryCode = 0;

        // decode() reads eight two-byte words from this array, at byte offsets 0 to 14, so it must
        // be at least 16 bytes long.
        mData = data;

        mListNames = mContext.getResources().getStringArray(
                R.array.ea1_5ktlsi_electric_voltage_group);
        mListValues = new ArrayList<>(mListNames.length);
        for (int index = 0, quantity = mListNames.length; index < quantity; index++) {
            mListValues.add("");
        }
    }

    public void setCountryCode(int countryCode) {
        this.countryCode = countryCode;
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
                    // Row n writes register 0x0040 + n, for example row 4 to 0x0044. This switch
                    // has no default case, so any position above 7 does nothing.
                    switch (((ViewHolder) v.getTag()).position) {
                        case 0:
                            new SolarRequest(mContext, mSetSuccessCallback)
                                    .setHasDefault(false)
                                    .sendDataWithEditDialog(0x0040, null,
                                            230.0, 280.0, 280.0, 10, 1);
                            break;
                        case 1:
                            new SolarRequest(mContext, mSetSuccessCallback)
                                    .setHasDefault(false)
                                    .sendDataWithEditDialog(0x0041, null,
                                            10000, 1, 6000);
                            break;
                        case 2:
                            // Only codes 0, 1 and 2 are handled. For any other countryCode,
                            // clicking row 2 opens no dialog and sends nothing.
                            if (countryCode == 0 || countryCode == 1) {
                                new SolarRequest(mContext, mSetSuccessCallback)
                                        .setHasDefault(false)
                                        .sendDataWithEditDialog(0x0042, null,
                                                230.0, 280.0, 280.0, 10, 1);
                            } else if (countryCode == 2) {
                                // With code 2, the second argument becomes 300.0 instead of 280.0.
                                // All the other arguments match the branch above.
                                new SolarRequest(mContext, mSetSuccessCallback)
                                        .setHasDefault(false)
                                        .sendDataWithEditDialog(0x0042, null,
                                                230.0, 300.0, 280.0, 10, 1);
                            }
                            break;
                        case 3:
                            new SolarRequest(mContext, mSetSuccessCallback)
                                    .setHasDefault(false)
                                    .sendDataWithEditDialog(0x0043, null,
                                            10000, 1, 160);
                            break;
                        case 4:
                            new SolarRequest(mContext, mSetSuccessCallback)
                                    .setHasDefault(false)
                                    .sendDataWithEditDialog(0x0044, null,
                                            170.0, 230.0, 180.0, 10, 1);
                            break;
                        case 5:
                            new SolarRequest(mContext, mSetSuccessCallback)
                                    .setHasDefault(false)
                                    .sendDataWithEditDialog(0x0045, null,
                                            10000, 1, 6000);
                            break;
                        case 6:
                            // Like row 2, this row does nothing on click when countryCode is
                            // anything other than 0, 1 or 2.
                            if (countryCode == 0 || countryCode == 1) {
                                new SolarRequest(mContext, mSetSuccessCallback)
                                        .setHasDefault(false)
                                        .sendDataWithEditDialog(0x0046, null,
                                                170.0, 230.0, 180.0, 10, 1);
                            } else if (countryCode == 2) {
                                // With code 2, only the first argument changes, from 170.0 to
                                // 40.0.
                                new SolarRequest(mContext, mSetSuccessCallback)
                                        .setHasDefault(false)
                                        .sendDataWithEditDialog(0x0046, null,
                                                40.0, 230.0, 180.0, 10, 1);
                            }
                            break;
                        case 7:
                            // Row 7 is the only row in this adapter whose request uses
                            // setHasDefault(true). The rest pass false.
                            new SolarRequest(mContext, mSetSuccessCallback)
                                    .setHasDefault(true)
                                    .sendDataWithEditDialog(0x0047, null,
                                            10000, 1, 160);
                            break;
                    }
                }
            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(mListNames[position]);
        holder.value.setText(mListValues.get(position));
        holder.position = position;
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
        // The values are rebuilt in row order, and row n is read from byte offset 2n. The titles
        // array must hold at least eight entries, because getView indexes it up to getCount - 1.
        mListValues.clear();
        // Voltage rows scale the raw word by 0.1 and print one decimal. For example, a raw 2300
        // gives "230.0 V". Locale.CHINA fixes the decimal separator as a period.
        mListValues.add(String.format(Locale.CHINA, "%.1f", SolarByteHelper.getIntFromByte2Big(mData, 0x0 * 2) * 0.1) + " V");
        // Time rows print the raw integer with a unit suffix and no scaling. For example, 6000
        // gives "6000 ms".
        mListValues.add(SolarByteHelper.getIntFromByte2Big(mData, 0x1 * 2) + " ms");
        mListValues.add(String.format(Locale.CHINA, "%.1f", SolarByteHelper.getIntFromByte2Big(mData, 0x2 * 2) * 0.1) + " V");
        mListValues.add(SolarByteHelper.getIntFromByte2Big(mData, 0x3 * 2) + " ms");
        mListValues.add(String.format(Locale.CHINA, "%.1f", SolarByteHelper.getIntFromByte2Big(mData, 0x4 * 2) * 0.1) + "V");
        mListValues.add(SolarByteHelper.getIntFromByte2Big(mData, 0x5 * 2) + " s");
        mListValues.add(String.format(Locale.CHINA, "%.1f", SolarByteHelper.getIntFromByte2Big(mData, 0x6 * 2) * 0.1) + " V");
        mListValues.add(SolarByteHelper.getIntFromByte2Big(mData, 0x7 * 2) + " ms");
    }

}
