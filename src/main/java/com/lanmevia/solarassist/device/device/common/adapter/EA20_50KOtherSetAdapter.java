/*
 * Lists grid protection settings; each row holds a threshold and a delay time, stored in two
 * consecutive registers from 0x6023 and in four bytes of mData at row*4. Thresholds are shown
 * scaled by 0.1 V or 0.01 Hz, and times at 20 ms per raw unit. On ea20_40ktlsi, rows 0–11 show
 * voltage and rows 12–23 frequency. Other types show rows 0–3 as voltage and map later rows eight
 * rows further on, so their row 4 shares register 0x603B with ea20_40ktlsi row 12. Clicking a cell
 * opens a SolarRequest edit dialog whose limits depend on the register and, for ea20_40ktlsi
 * voltage rows, on the rated power from setRatedPower.
 */
package com.lanmevia.solarassist.device.device.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.util.Locale;

public class EA20_50KOtherSetAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private String[] mListNames;
    /**
     * Fixed at construction; it selects the name array, the display layout and the click address
     * mapping, so a different type needs a new adapter.
     */
    private final String type;
    private byte[] mData;
    private Runnable mSetSuccessCallback;
    /**
     * Threshold register of row 0; a row's threshold sits at this plus row*2 and its delay time
     * one register later.
     */
    private static final int mAddressOffset= 0x6023;
    /**
     * Stays 0 until setRatedPower is called; 0 and any unlisted power get the same limits as 10,
     * 15, 20, 30 and 33.
     */
    private int mRatedPower;

    public EA20_50KOtherSetAdapter(Context context, Runnable runnable, byte[] data){
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mSetSuccessCallback = runnable;
        mData = data;
        type = DeviceManager.getInstance().getDeviceType();
        if(type.equals("ea20_40ktlsi")){
            mListNames = mContext.getResources().getStringArray(R.array.ea20_40ktlsi_other_set);
        }else{
            mListNames = mContext.getResources().getStringArray(R.array.ea50ktlsi_other_set);
        }
    }
    /**
     * Only dialogs opened afterwards use it; the displayed values do not depend on it.
     */
    public void setRatedPower(int power){
        mRatedPower = power;
    }
    @Override
    public int getCount() {
        return mListNames.length;
    }

    @Override
    public Object getItem(int position) {
        return mListNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_other_set, parent, false);
            holder = new ViewHolder();
            holder.mLayoutThreshold = (RelativeLayout) convertView.findViewById(R.id.layout_threshold);
            holder.mLayoutTime = (RelativeLayout) convertView.findViewById(R.id.layout_time);
            holder.mTitle = (TextView) convertView.findViewById(R.id.title);
            holder.mThreshold = (TextView) convertView.findViewById(R.id.textview_threshold);
            holder.mTime = (TextView) convertView.findViewById(R.id.textview_time);
            holder.mThresholdValue = (TextView) convertView.findViewById(R.id.threshold_value);
            holder.mTimeValue = (TextView) convertView.findViewById(R.id.time_value);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mTitle.setText(mListNames[position]);
        // Listeners are recreated on every bind so a recycled view acts on its current row; the
        // second argument selects the threshold register (0) or the time register (1).
        holder.mLayoutThreshold.setOnClickListener(new RowClickHandle(position, 0));
        holder.mLayoutTime.setOnClickListener(new RowClickHandle(position, 1));
        holder.mThreshold.setText(mContext.getResources().getString(R.string.engineer_common_other_threshold));
        holder.mTime.setText(mContext.getResources().getString(R.string.engineer_common_other_delay_time));
        if(type.equals("ea20_40ktlsi")){
            if (position >= 0 && position < 12) {           // voltage thresholds
                //part value
                String threshold = String.format(Locale.CHINA ,"%.1f", SolarByteHelper.getIntFromByte2Big(mData, position * 4) * 0.1f) + "V";
                holder.mThresholdValue.setText(threshold);
                //part time
                String time = (SolarByteHelper.getIntFromByte2Big(mData, position * 4 + 2))*20 + "ms";
                holder.mTimeValue.setText(time);

            }else if (position >= 12 && position<24){       // frequency thresholds
                //part value
                String threshold = String.format(Locale.CHINA ,"%.2f", SolarByteHelper.getIntFromByte2Big(mData, position * 4) * 0.01f) + "Hz";
                holder.mThresholdValue.setText(threshold);
                //part time
                String time = (SolarByteHelper.getIntFromByte2Big(mData, position * 4 + 2))*20 + "ms";
                holder.mTimeValue.setText(time);
            }
        }else{
            if (position <= 3) {        // 0 ~ 3: voltage thresholds
                //part value
                String threshold = String.format(Locale.CHINA ,"%.1f", SolarByteHelper.getIntFromByte2Big(mData, position * 4) * 0.1f) + "V";
                holder.mThresholdValue.setText(threshold);
                //part time
                String time = (SolarByteHelper.getIntFromByte2Big(mData, position * 4 + 2))*20 + "ms";
                holder.mTimeValue.setText(time);

            }else {                     // frequency thresholds, stored 8 rows further on
                //part value
                String threshold = String.format(Locale.CHINA ,"%.2f", SolarByteHelper.getIntFromByte2Big(mData, (position+8) * 4) * 0.01f) + "Hz";
                holder.mThresholdValue.setText(threshold);
                //part time
                String time = (SolarByteHelper.getIntFromByte2Big(mData, (position+8) * 4 + 2))*20 + "ms";
                holder.mTimeValue.setText(time);
            }
        }

        return convertView;
    }

    class ViewHolder{
        RelativeLayout mLayoutThreshold;
        RelativeLayout mLayoutTime;
        TextView mTitle;
        TextView mThreshold;
        TextView mTime;
        TextView mThresholdValue;
        TextView mTimeValue;
    }

    private class RowClickHandle implements View.OnClickListener{
        private int mListItemPosition;
        private int mItemRowOffset;     //  0:threshold   1:time

        RowClickHandle(int position, int rowOffset){
            mListItemPosition = position;
            mItemRowOffset = rowOffset;
        }
        @Override
        public void onClick(View v) {
            if(type.equals("ea20_40ktlsi")){        //for EA20-40KTLSI
                // E.g. the time cell of row 5 gives 5*2 + 0x6023 + 1 = 0x602E, one of the delay
                // cases below; an address with no case, such as from a row past 23, opens no
                // dialog.
                int addressOffset = mListItemPosition*2+mAddressOffset+mItemRowOffset;
                switch (addressOffset){
                    case 0x6023:
                    case 0x6025:
                    case 0x602b:
                    case 0x602d:
                    case 0x6033:
                    case 0x6035:
                        // Thresholds of rows 0, 1, 4, 5, 8 and 9 take 240 to 326.4 at scale 10, or
                        // 480 to 652.8 for rated power 35 or 40.
                        if(mRatedPower == 10 || mRatedPower ==15 || mRatedPower ==20 ||mRatedPower ==30 || mRatedPower == 33){
                            new SolarRequest(mContext,mSetSuccessCallback)
                                    .sendDataWithEditDialog(addressOffset,null,240, 326.4,0,10,1);
                        }else if(mRatedPower ==35 || mRatedPower ==40){
                            new SolarRequest(mContext,mSetSuccessCallback)
                                    .sendDataWithEditDialog(addressOffset,null,480, 652.8,0,10,1);
                        }else{
                            new SolarRequest(mContext,mSetSuccessCallback)
                                    .sendDataWithEditDialog(addressOffset,null,240, 326.4,0,10,1);
                        }
                        break;

                    case 0x6024:
                    case 0x6026:
                    case 0x602c:
                    case 0x602e:
                    case 0x6034:
                    case 0x6036:

                        // Delays of those rows take 40 to 4000 in steps of 20, or 200 to 900000
                        // for rated power 35 or 40.
                        if(mRatedPower ==10 || mRatedPower ==15 || mRatedPower ==20 ||mRatedPower ==30 || mRatedPower ==33){
                            new SolarRequest(mContext,mSetSuccessCallback)
                                    .sendDataWithEditDialog(addressOffset,null,40.0, 4000.0,0.0,1,20);
                        }else if(mRatedPower ==35 || mRatedPower ==40){
                            new SolarRequest(mContext,mSetSuccessCallback)
                                    .sendDataWithEditDialog(addressOffset,null,200.0, 900000.0,0.0,1,20);
                        }else{
                            new SolarRequest(mContext,mSetSuccessCallback)
                                    .sendDataWithEditDialog(addressOffset,null,40.0, 4000.0,0.0,1,20);
                        }

                        break;

                    case 0x6027:
                    case 0x6029:
                    case 0x602f:
                    case 0x6031:
                    case 0x6037:
                    case 0x6039:

                        // Thresholds of rows 2, 3, 6, 7, 10 and 11 take 100 to 220, or 200 to 480
                        // for rated power 35 or 40.
                        if(mRatedPower == 10 || mRatedPower ==15 || mRatedPower ==20 ||mRatedPower ==30 || mRatedPower == 33){
                            new SolarRequest(mContext,mSetSuccessCallback)
                                    .sendDataWithEditDialog(addressOffset,null,100.0, 220.0,0.0,10,1);

                        }else if(mRatedPower ==35 || mRatedPower == 40){
                            new SolarRequest(mContext,mSetSuccessCallback)
                                    .sendDataWithEditDialog(addressOffset,null,200.0, 480.0,0.0,10,1);
                        }else{
                            new SolarRequest(mContext,mSetSuccessCallback)
                                    .sendDataWithEditDialog(addressOffset,null,100.0, 220.0,0.0,10,1);
                        }
                        break;

                    case 0x6028:
                    case 0x602a:
                    case 0x6030:
                    case 0x6032:
                    case 0x6038:
                    case 0x603a:
                        // Delays of rows 2, 3, 6, 7, 10 and 11 take 40 to 4000 whatever the rated
                        // power.
                        new SolarRequest(mContext,mSetSuccessCallback)
                                .sendDataWithEditDialog(addressOffset,null,40.0,4000.0,0.0,1,20);
                        break;
                    case 0x603b:
                    case 0x603d:
                    case 0x6043:
                    case 0x6045:
                    case 0x604b:
                    case 0x604d:
                        // Frequency rows 12, 13, 16, 17, 20 and 21 take 50.2 to 65.0 at scale 100,
                        // and their delays 100 to 180000.
                        new SolarRequest(mContext,mSetSuccessCallback)
                                .sendDataWithEditDialog(addressOffset,null,50.2,65.0,0,100,1);
                        break;
                    case 0x603c:
                    case 0x603e:
                    case 0x6044:
                    case 0x6046:
                    case 0x604c:
                    case 0x604e:
                        new SolarRequest(mContext,mSetSuccessCallback)
                                .sendDataWithEditDialog(addressOffset,null,100.0,180000.0,0.0,1,20);
                        break;
                    case 0x603f:
                    case 0x6041:
                    case 0x6047:
                    case 0x6049:
                    case 0x604f:
                    case 0x6051:
                        // Rows 14, 15, 18, 19, 22 and 23 take 45 to 59.6, and their delays 100 to
                        // 900000.
                        new SolarRequest(mContext,mSetSuccessCallback)
                                .sendDataWithEditDialog(addressOffset,null,45,59.6,0,100,1);
                        break;
                    case 0x6040:
                    case 0x6042:
                    case 0x6048:
                    case 0x604a:
                    case 0x6050:
                    case 0x6052:
                        new SolarRequest(mContext,mSetSuccessCallback)
                                .sendDataWithEditDialog(addressOffset,null,100.0,900000.0,0.0,1,20);
                        break;
                }

            }else{      // other models
                int addressOffset = 0;
                if(mListItemPosition <= 3){
                    addressOffset = mListItemPosition*2+mAddressOffset+mItemRowOffset;
                }else {
                    // Rows from 4 skip eight rows of registers, so row 4 gives (4+8)*2 + 0x6023 =
                    // 0x603B; rows past 7 match no case below.
                    addressOffset = (mListItemPosition+8)*2+mAddressOffset+mItemRowOffset;
                }

                switch (addressOffset){
                    case 0x6023:
                    case 0x6025:
                        // Rows 0 and 1 on other types always use the 480 to 652.8 limits, with no
                        // rated-power check.
                        new SolarRequest(mContext,mSetSuccessCallback)
                                .sendDataWithEditDialog(addressOffset,null,480, 652.8,0,10,1);

                        break;
                    case 0x6024:
                    case 0x6026:
                        new SolarRequest(mContext,mSetSuccessCallback)
                                .sendDataWithEditDialog(addressOffset,null,200.0, 900000.0,0.0,1,20);

                        break;
                    case 0x6027:
                    case 0x6029:
                        new SolarRequest(mContext,mSetSuccessCallback)
                                .sendDataWithEditDialog(addressOffset,null,200.0, 480.0,0.0,10,1);

                        break;
                    case 0x6028:
                    case 0x602a:
                        // Delays of rows 2 and 3 start at 20 here, not at 40 as on ea20_40ktlsi.
                        new SolarRequest(mContext,mSetSuccessCallback)
                                .sendDataWithEditDialog(addressOffset,null,20.0,4000.0,0.0,1,20);

                        break;
                    case 0x603b:
                    case 0x603d:
                        // Frequency rows 4 to 7 use the same limits as ea20_40ktlsi for the same
                        // registers.
                        new SolarRequest(mContext,mSetSuccessCallback)
                                .sendDataWithEditDialog(addressOffset,null,50.2,65.0,0,100,1);

                        break;
                    case 0x603c:
                    case 0x603e:
                        new SolarRequest(mContext,mSetSuccessCallback)
                                .sendDataWithEditDialog(addressOffset,null,100.0,180000.0,0.0,1,20);

                        break;
                    case 0x603f:
                    case 0x6041:
                        new SolarRequest(mContext,mSetSuccessCallback)
                                .sendDataWithEditDialog(addressOffset,null,45,59.6,0,100,1);

                        break;
                    case 0x6040:
                    case 0x6042:
                        new SolarRequest(mContext,mSetSuccessCallback)
                                .sendDataWithEditDialog(addressOffset,null,100.0,900000.0,0.0,1,20);
                        break;
                }
            }

        }
    }

}
