/*
 * Shows the inverter's common settings as a list of name and value rows and lets each row be
 * rewritten on the device. Row i maps to register 0x601C + i and to the two big-endian bytes at
 * i*2 of the shared mData buffer. The constructor fills placeholder "0" values, and decode() later
 * parses mData into display strings; decode does not notify the list, so the caller redraws it.
 * Clicking a row opens either a SolarRequest edit dialog or, for enumerated rows, a single-choice
 * dialog preselected from mData. The success callback is passed on to every SolarRequest.
 */
package com.lanmevia.solarassist.device.device.common.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.ArrayRes;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EA20_50KCommonSetAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private String[] mListNames;
    private List<String> mListValues;
    /**
     * Held by reference, not copied, so decode() and the choice dialog read whatever the caller
     * has last written into this array; decode reads seven two-byte values from it.
     */
    private byte[] mData;
    /**
     * Register of row 0; every row's address is this plus its position, so row 5 gives 0x601C + 5
     * = 0x6021, the voltage row handled specially in the choice dialog.
     */
    private static final int mAddressOffset= 0x601C;
    private Runnable mSetSuccessCallback;
    public EA20_50KCommonSetAdapter(Context context, Runnable runnable, byte[] data){
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mSetSuccessCallback = runnable;
        mData = data;
        mListNames = mContext.getResources().getStringArray(R.array.ea20_40ktlsi_common_setting);
        // Placeholders keep getCount equal to the number of names until decode() replaces them;
        // decode always produces seven values, so afterwards the count is seven.
        mListValues = new ArrayList<>(mListNames.length);
        for(int i=0, len=mListNames.length; i<len; i++){
            mListValues.add("0");
        }
    }
    @Override
    public int getCount() {
        return mListValues.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_common, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.textview_title);
            holder.value = (TextView) convertView.findViewById(R.id.textview_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The position is captured per bind and a new listener is set each time, so a recycled
        // view always acts on the row it currently shows.
        final int offset = position;
        // The device type is read when the row is bound, so rows 3 and 5 follow the type current
        // at the last redraw.
        final String type = DeviceManager.getInstance().getDeviceType();
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (offset){
                    // Each case forwards address, bounds and default to SolarRequest unchanged;
                    // for row 0, 0x6e (110) is both the first bound and the default.
                    case 0: sendRequest(mAddressOffset, 0x6e, 0, 0x6e); break;
                    // Row 1 uses the fractional overload with scale 100, matching decode's 0.01
                    // factor for the same register.
                    case 1: sendRequest(mAddressOffset+1, -0.8, 1, 1, 100, 1); break;
                    case 2: sendRequest(mAddressOffset+2, 0x64, 0, 0x21); break;
                    // The bound is 0x32 (50) for ea50ktlsi and 0x23 (35) for any other type.
                    case 3: sendRequest(mAddressOffset+3, type.equals("ea50ktlsi")?0x32:0x23, 1, 1); break;
                    // Row 4, and row 5 on ea20_40ktlsi, are picked from string arrays instead of
                    // typed in.
                    case 4: sendRequest(mAddressOffset+4, R.array.ea50ktlsi_enginner_island_active);break;
                    case 5:
                        if(type.equals("ea20_40ktlsi")){
                            sendRequest(mAddressOffset+5, R.array.ea20_40ktlsi_enginner_address283);
                        }else{
                            sendRequest(mAddressOffset+5, 1000, 0, 480);
                        }
                        break;
                    case 6:
                        SolarRequest request = new SolarRequest(mContext, mSetSuccessCallback);
                        // Row 6 uses scale 10, in line with decode's 0.1 factor for this register.
                        request.sendDataWithEditDialog(mAddressOffset +6, null ,0.0, 50.0, 0.0, 10, 1);
                        break;
                }
            }
        });
        holder.title.setText(mListNames[position]);
        holder.value.setText(mListValues.get(position));
        return convertView;
    }

    /**
     * Builds a SolarRequest carrying the success callback, enables its default, and forwards the
     * integer bounds and default in the order received.
     */
    private void sendRequest(int address, int max, int min, int defaultValue){
        SolarRequest request = new SolarRequest(mContext, mSetSuccessCallback);
        request.setHasDefault(true).sendDataWithEditDialog(address, null, max, min, defaultValue);
    }

    /**
     * Fractional variant: scale and step are forwarded together with the bounds, as rows 1 and 6
     * need.
     */
    private void sendRequest(int address, double min, double max, double defaultValue, int scale, int step){
        SolarRequest request = new SolarRequest(mContext, mSetSuccessCallback);
        request.setHasDefault(true).sendDataWithEditDialog(address, null, min, max, defaultValue, scale, step);
    }

    private void sendRequest(final int address, @ArrayRes int arrayRes){
        // The register's current value preselects the choice (0x6021 holds the voltage, 220 / 230 /
        // 240 V for choices 0 / 1 / 2), and anything outside 0..2 preselects the first item.
        int selectedIndex = SolarByteHelper.getIntFromByte2Big(mData, (address-mAddressOffset)*2);
        if(address == 0x6021){
            // Integer division truncates toward zero, so 235 gives 1 and 215 gives 0, while 210
            // gives -1 and falls to the reset below.
            selectedIndex = (selectedIndex - 220) / 10;
        }
        if(selectedIndex < 0 || selectedIndex > 2){
            selectedIndex = 0;
        }
        new AlertDialog.Builder(mContext).setTitle(mContext.getResources().getString(R.string.engineer_bt1_active_island))
                .setCancelable(false)
                .setNegativeButton(mContext.getResources().getString(R.string.cancel), null)
                .setSingleChoiceItems(mContext.getResources().getStringArray(arrayRes), selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if(address == 0x6021){  // choices map to 220 / 230 / 240 V, anything else to 230 V
                            int i = 230;
                            if(which == 0){
                                i = 220;
                            }else if(which == 1){
                                i = 230;
                            }else if(which == 2){
                                i = 240;
                            }
                            new SolarRequest(mContext, mSetSuccessCallback).sendData(address, (short) i);
                        }else{
                            // All other choice rows write the chosen index itself.
                            new SolarRequest(mContext, mSetSuccessCallback).sendData(address, (short) which);
                        }
                    }
                })
                .create()
                .show();
    }

    private class ViewHolder {
        TextView title;
        TextView value;
    }

    /**
     * Rebuilds all seven display strings from mData in row order; it only fills mListValues, so
     * the list shows them after the caller's next redraw.
     */
    public void decode(){
        mListValues.clear();
        int value0 = SolarByteHelper.getIntFromByte2Big(mData, 0);
        mListValues.add(""+value0);

        // Read as a signed short so that negative settings appear, e.g. raw -80 formats as -0.80.
        short value1 = SolarByteHelper.getShortFromByte2Big(mData, 2);
        double scaledValue1 = value1*0.01f;
        // Locale.CHINA fixes the decimal point, so output does not depend on the device's locale.
        mListValues.add(String.format(Locale.CHINA, "%.2f", scaledValue1));
        int value2 = SolarByteHelper.getShortFromByte2Big(mData, 4);
        mListValues.add(value2+" K"+"\u03a9");
        int value3 = SolarByteHelper.getShortFromByte2Big(mData, 6);
        mListValues.add(""+value3);

        int value4 = SolarByteHelper.getShortFromByte2Big(mData, 8);
        // 1: enabled, anything else: not enabled

        if(value4 == 0){
            mListValues.add(mContext.getResources().getString(R.string.activity_RS485_not_enable));
        }else if(value4 == 1){
            mListValues.add(mContext.getResources().getString(R.string.activity_RS485_enable));
        }else{
            mListValues.add(mContext.getResources().getString(R.string.activity_RS485_not_enable));
        }
        int value5 = SolarByteHelper.getShortFromByte2Big(mData, 10);
        mListValues.add(value5 +" V");
        int value6 = SolarByteHelper.getShortFromByte2Big(mData, 12);
        // Raw 125 shows as 12.5.
        mListValues.add(String.format(Locale.CHINA, "%.1f", value6*0.1f));
    }

}
