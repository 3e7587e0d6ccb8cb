/*
 * Lists the four communication settings of the device (panel address, baud rate, check bit and
 * stop bit) as title/value rows, and lets the user change each one by tapping its row. decode()
 * turns the raw mData bytes into display strings in mListValues, one per row, in the same order as
 * the CLICK_POSITION constants, so the row index a tap reports selects the matching handler. Each
 * handler opens a dialog and hands the chosen value to a SolarRequest built with
 * mSetSuccessCallback. Call decode() before showing the list, because getCount() is taken from
 * mListValues and is zero until then.
 */
package com.lanmevia.solarassist.device.device.ea3khd.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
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

/**
 * 设置-通讯参数  适配器
 */

public class EA3KHDCommunicateAdapter extends BaseAdapter {

    /**
     * Row indexes; they equal the order in which decode() appends values, which is what routes a
     * tap to the right handler.
     */
    private static final int CLICK_POSITION_ADDRESS = 0;//面板地址
    private static final int CLICK_POSITION_BAUD_RATE = 1;//波特率
    private static final int CLICK_POSITION_CHECK_BITE = 2;//校验位
    private static final int CLICK_POSITION_STOP_BITE = 3;//停止位

    private Context mContext;
    private final LayoutInflater mInflater;
    private final Runnable mSetSuccessCallback;
    /**
     * Row titles from a string array resource; getView indexes it by the same position as
     * mListValues, so it needs at least four entries.
     */
    private final String[] mListNames;
    /**
     * Display value per row, rebuilt by decode(); empty until then, which hides every row.
     */
    private List<String> mListValues;
    /**
     * Raw settings block held by reference; the four fields are read at byte offsets 0, 2, 4 and 6
     * with getIntFromByte2Big.
     */
    private byte[] mData;

    public EA3KHDCommunicateAdapter(Context context, Runnable setSuccess, byte[] data) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        mSetSuccessCallback = setSuccess;
        this.mData = data;
        this.mListNames = mContext.getResources().getStringArray(R.array.device_ea3khd_communication);
        mListValues = new ArrayList<>(mListNames.length);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;

        if (convertView == null) {
            view = mInflater.inflate(R.layout.item_common, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.textview_title);
            holder.value = (TextView) view.findViewById(R.id.textview_value);
            view.setTag(holder);

            // The listener is attached only when a row view is first inflated, so it reads the
            // current position from the tag's holder instead of capturing position, which would go
            // stale once the view is recycled for another row.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener(((ViewHolder) v.getTag()).position);
                }
            });
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Refreshed on every bind so the shared click listener sees the row this view now shows.
        holder.position = position;
        holder.title.setText(mListNames[position]);
        holder.value.setText(mListValues.get(position));

        return view;
    }

    /**
     * 点击监听器
     *
     * @param offset
     */
    private void clickListener(int offset) {
        // Positions above 3 match no case and do nothing.
        switch (offset) {
            case CLICK_POSITION_ADDRESS:
                handleAddressBite();
                break;
            case CLICK_POSITION_BAUD_RATE:
                handleBaudRate();
                break;
            case CLICK_POSITION_CHECK_BITE:
                handleCheckBite();
                break;
            case CLICK_POSITION_STOP_BITE:
                handleStopBite();
                break;
        }
    }

    /**
     * 修改面板地址
     */
    private void handleAddressBite() {
        // The 247 and 1 here equal the bounds of the 1–247 range that decodeAddress keeps;
        // entering and sending the value are left to SolarRequest.
        new SolarRequest(mContext, mSetSuccessCallback)
                .setHasDefault(true)
                .sendDataWithEditDialog(16, null, 247, 1, 1);
    }

    /**
     * 修改波特率
     */
    private void handleBaudRate() {

        int checked = SolarByteHelper.getIntFromByte2Big(mData, 2);
        //设备值1~4对应列表下标0~3
        if (--checked < 0 || checked > 3) {
            // Out-of-range values fall back to index 3: a raw 0 becomes -1 and a raw 7 becomes 6,
            // and both are replaced by 3.
            checked = 3;
        }

        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.activity_box_baud))
                .setCancelable(false)
                .setSingleChoiceItems(R.array.device_ea3khd_baud_rate, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Converts the 0-based list index back to the device's 1-based code, so
                        // picking the first entry sends 1 with 17.
                        new SolarRequest(mContext, mSetSuccessCallback).sendData(17, (short) (which + 1));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    /**
     * 修改校验位
     */
    private void handleCheckBite() {

        int checked = SolarByteHelper.getIntFromByte2Big(mData, 4);
        // Only 0 to 2 are valid indexes for the check-bit array, and the raw value is used as the
        // index with no offset; anything else preselects the first entry.
        if (checked < 0 || checked > 2) {
            checked = 0;
        }

        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.activity_box_check))
                .setCancelable(false)
                .setSingleChoiceItems(R.array.device_ea3khd_check_bite, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Sends the index unchanged, matching the 0-based encoding read above.
                        new SolarRequest(mContext, mSetSuccessCallback).sendData(18, (short) which);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    /**
     * 修改停止位
     */
    private void handleStopBite() {

        int checked = SolarByteHelper.getIntFromByte2Big(mData, 6);
        // Only 0 and 1 are accepted; other raw values preselect the first entry.
        if (checked < 0 || checked > 1) {
            checked = 0;
        }

        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.activity_box_stop))
                .setCancelable(false)
                .setSingleChoiceItems(R.array.device_ea3khd_stop_bite, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new SolarRequest(mContext, mSetSuccessCallback).sendData(19, (short) which);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    /**
     * 数据解析
     */
    public void decode() {
        // Clearing first leaves exactly four values after each call; the four steps must run in
        // this order so each value's index matches its click position.
        mListValues.clear();
        decodeAddress();
        decodeBaudRate();
        decodeCheckBite();
        decodeStopBite();
    }

    /**
     * 解析面板地址
     */
    private void decodeAddress() {
        int startIndex = 0;
        int addressNo = SolarByteHelper.getIntFromByte2Big(mData, startIndex);
        // Values outside 1–247 are shown as 1, so a raw 0 or 300 displays "1".
        if (addressNo > 247 || addressNo < 1) {
            addressNo = 1;
        }
        mListValues.add("" + addressNo);
    }

    /**
     * 解析波特率
     */
    private void decodeBaudRate() {
        int startIndex = 2;
        int bauRate = SolarByteHelper.getIntFromByte2Big(mData, startIndex);
        String arrayBaud[] = mContext.getResources().getStringArray(R.array.device_ea3khd_baud_rate);

        // Raw 1–4 pick entries 0–3 of the baud array; any other value shows the literal 9600
        // instead of an array entry.
        if (bauRate < 1 || bauRate > 4) {
            mListValues.add("9600");
        } else {
            mListValues.add(arrayBaud[bauRate - 1]);
        }
    }

    /**
     * 解析校验位
     */
    private void decodeCheckBite() {
        int startIndex = 4;
        int checkBit = SolarByteHelper.getIntFromByte2Big(mData, startIndex);
        String arrayCheck[] = mContext.getResources().getStringArray(R.array.device_ea3khd_check_bite);

        // checkBit is used directly as the array index; other values show entry 0.
        if (checkBit == 0 || checkBit == 1 || checkBit == 2) {
            mListValues.add(arrayCheck[checkBit]);
        } else {
            mListValues.add(arrayCheck[0]);
        }

    }

    /**
     * 解析停止位
     */
    private void decodeStopBite() {
        int startIndex = 6;
        int stopBit = SolarByteHelper.getIntFromByte2Big(mData, startIndex);
        String arrayStop[] = mContext.getResources().getStringArray(R.array.device_ea3khd_stop_bite);

        // Raw 0 or 1 index the array directly; any other value shows entry 0.
        if (stopBit == 0 || stopBit == 1) {
            mListValues.add(arrayStop[stopBit]);
        } else {
            mListValues.add(arrayStop[0]);
        }
    }


    /**
     * Per-row cache of the two text views plus the position last bound, stored as the view's tag.
     */
    private class ViewHolder {
        public TextView title;
        public TextView value;
        public int position;
    }
}
