/*
 * Shows a list of inverter engineering parameters and lets the user change each one. Each row's
 * value is decoded from one big-endian register snapshot, and a click opens an edit, single-choice
 * or multi-choice dialog that writes the new value through SolarRequest. mSettingIndex picks the
 * row group: both decode and handleClick branch on it the same way, so a row's displayed register
 * and its written register are worked out by matching formulas. The snapshot and titles are fixed
 * at construction; new values only appear if the caller changes the array or rebuilds the adapter.
 */
package com.lanmevia.solarassist.device.device.ea50ktlsi.adapter;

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

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class EA50KEGListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Two words per register: registers 38 to 50 sit at byte offset (address - 38) * 2, e.g. 50 at
     * 24, and registers 220 to 231 at (address - 207) * 2, e.g. 220 at 26 and 231 at 48. The
     * caller's array is kept by reference, so later changes to it show on the next bind.
     */
    private byte[] mData;
    /**
     * Row group selector: 0 is registers 38 to 45 plus 220, 221 and 231, 1 and 2 are the bit words
     * 39 and 230, 3 to 5 and 6 to 9 are register pairs, 10 is register 50; any other value shows
     * "0" and ignores clicks.
     */
    private int mSettingIndex;

    private List<String> mTitles;
    private LayoutInflater mInflater;
    /**
     * Handed to every SolarRequest this adapter creates; the adapter never runs it itself.
     */
    private Runnable mSetSuccessCallback;

    public EA50KEGListAdapter(Context context, Runnable setSuccessCallback, String[] titles, byte[] data, int settingIndex) {
        this.mContext = context;
        this.mSetSuccessCallback = setSuccessCallback;
        this.mInflater = LayoutInflater.from(mContext);
        // Arrays.asList wraps the array without copying it, and its size is the row count.
        this.mTitles = Arrays.asList(titles);
        this.mData = data;
        this.mSettingIndex = settingIndex;
    }

    @Override
    public int getCount() {
        return mTitles.size();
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
        // A recycled row already carries its holder as the tag, so the two lookups by id only
        // happen when a row is first inflated.
        KtlsiViewHold vh = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_common, parent, false);
            vh = new KtlsiViewHold();
            vh.titleView = (TextView) convertView.findViewById(R.id.textview_title);
            vh.valueView = (TextView) convertView.findViewById(R.id.textview_value);
            convertView.setTag(vh);
        } else {
            vh = (KtlsiViewHold) convertView.getTag();
        }

        final int p = position;
        // The listener is set again on every bind because a recycled view may now show a different
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(p);
            }
        });

        vh.titleView.setText(mTitles.get(position));

        // The value view is always written by decode except for row positions that no branch
        // handles, which keep whatever text they had.
        decode(position, vh.valueView);
        return convertView;
    }

    /**
     * Must branch on the same mSettingIndex ranges as handleClick, or a row would show one
     * register and write another.
     */
    private void decode(int position, TextView v) {
        if (mSettingIndex == 0) {
            decode38_to_43(position, v);
        } else if (mSettingIndex == 1) {
            decode39(position, v);
        } else if (mSettingIndex == 2) {
            decode230(position, v);
        } else if (mSettingIndex >= 3 && mSettingIndex <= 5) {
            decode44_to_49(position, v);
        } else if (mSettingIndex >= 6 && mSettingIndex <= 9) {
            decode222_to_229(position, v);
        } else if (mSettingIndex == 10) {
            decode50(v);
        } else {
            v.setText("0");
        }
    }

    private void decode38_to_43(int position, TextView v) {
        // Rows 0 to 7 become 38 to 45 here, but only rows 0 and 2 to 5 read their own register;
        // row 1 reads offset 26 (register 220), row 6 offset 28 (register 221) and row 7 offset 48
        // (register 231), which are the registers SFHandle_4X writes for those rows.
        int address = position + 38;
        if (address == 38) {
            int t = SolarByteHelper.getIntFromByte2Big(mData, 0);
            int index = decode38_array(t);
            if (index >= 0 && index <= 9) {
                v.setText(mContext.getResources().getStringArray(R.array.ea50ktlsi_enginner_parameter_address38)[index]);
            } else {
                v.setText(R.string.unable_decode);
            }
        } else if (address == 39) {
            int t = SolarByteHelper.getIntFromByte2Big(mData, 26);
            int index = decode38_array(t);
            if (index >= 0 && index <= 9) {
                v.setText(mContext.getResources().getStringArray(R.array.ea50ktlsi_enginner_parameter_address38)[index]);
            } else {
                v.setText(R.string.unable_decode);
            }
        } else if (address == 41) {
            // Register 41 is hundredths: a raw 1234 at offset 6 shows "12.34"; Locale.CANADA keeps
            // the decimal point a dot.
            double t = SolarByteHelper.getShortFromByte2Big(mData, (address - 38) * 2) * 0.01;
            String s = String.format(Locale.CANADA, "%.2f", t);
            v.setText(s);
        } else if (address == 42) {
            int t = SolarByteHelper.getShortFromByte2Big(mData, (address - 38) * 2);
            String s = t + "%";
            v.setText(s);
        } else if (address == 40 || address == 43) {
            // Offsets 4 and 10 hold registers 40 and 43; unlike 42 they go through the int reader,
            // not the short one.
            int t = SolarByteHelper.getIntFromByte2Big(mData, (address - 38) * 2);
            String s = t + "%";
            v.setText(s);
        } else if (address == 44) {
            int t = SolarByteHelper.getShortFromByte2Big(mData, 28);
            // Only 0 and 1 have labels; any other raw value is shown as the bare number.
            if (t == 0) {
                v.setText(R.string.independent_connection);
            } else if (t == 1) {
                v.setText(R.string.parallel_connection);
            } else {
                String text = t + "";
                v.setText(text);
            }
        } else if (address == 45) {
            int t = SolarByteHelper.getShortFromByte2Big(mData, 48);
            String s = (t) + "kW/s";
            v.setText(s);
        }

    }

    // Maps the single-bit operation mode flag to its index in the mode array
    private int decode38_array(int t) {
        // A mode is a single set bit: 1, 2, 8, 16 ... 512 map to 0 to 8, e.g. 64 gives 5. The
        // value 4 has no entry, which matches SFHandle_38 skipping bit 2.
        int index;
        if (t == 1) {
            index = 0;
        } else if (t == 2) {
            index = 1;
        } else if (t == 8) {
            index = 2;
        } else if (t == 16) {
            index = 3;
        } else if (t == 32) {
            index = 4;
        } else if (t == 64) {
            index = 5;
        } else if (t == 128) {
            index = 6;
        } else if (t == 256) {
            index = 7;
        } else if (t == 512) {
            index = 8;
        } else {
            // Values outside the table return -1, so callers must range-check the result
            // against 0..9.
            index = -1;
        }
        return index;
    }

    private void decode39(int position, TextView v) {
        int temp = SolarByteHelper.getIntFromByte2Big(mData, 2);
        // Row n shows bit n of register 39: with a raw 0x0008, row 3 gets bit 1 and shows
        // R.string.able, while every other row shows R.string.enable.
        int value = (temp >>> position) & 0x01;
        if (value == 0) {
            v.setText(R.string.enable);
        } else {
            v.setText(R.string.able);
        }
    }

    private void decode230(int position, TextView v) {
        // The same per-row bit test as decode39, applied to register 230 at offset 46.
        int temp = SolarByteHelper.getIntFromByte2Big(mData, 46);
        int value = (temp >>> position) & 0x01;
        if (value == 0) {
            v.setText(R.string.enable);
        } else {
            v.setText(R.string.able);
        }
    }

    private void decode44_to_49(int position, TextView v) {
        // Each setting index covers a register pair: index 3 gives 44 and 45, 4 gives 46 and 47, 5
        // gives 48 and 49 for rows 0 and 1.
        int address = (mSettingIndex - 3) * 2 + 44 + position;
        int t = SolarByteHelper.getIntFromByte2Big(mData, (address - 38) * 2);
        String s = t + "";
        // Scaling per register: a raw 1234 shows "1.234" at 45, "12.34" at 46 and "0.01234" at 47;
        // 44, 48 and 49 stay unscaled.
        if (address == 45) {
            s = String.format(Locale.CANADA, "%.3f", (t * 0.001));
        } else if (address == 46) {
            s = String.format(Locale.CANADA, "%.2f", (t * 0.01));
        } else if (address == 47) {
            s = String.format(Locale.CANADA, "%.5f", (t * 0.00001));
        }
        v.setText(s);
    }

    private void decode222_to_229(int position, TextView v) {
        // Index 6 gives 222 and 223, up to index 9 giving 228 and 229; 222 reads offset 30 and 229
        // offset 44.
        int address = (mSettingIndex - 6) * 2 + 222 + position;
        int t = SolarByteHelper.getIntFromByte2Big(mData, (address - 207) * 2);
        String s;
        // Even registers are tenths and odd ones ten-thousandths: a raw 500 shows "50.0" at 222
        // and "0.0500" at 223.
        if (address == 222 || address == 224 || address == 226 || address == 228) {
            s = String.format(Locale.CANADA, "%.1f", (t * 0.1));
        } else if (address == 223 || address == 225 || address == 227 || address == 229) {
            s = String.format(Locale.CANADA, "%.4f", (t * 0.0001));
        } else {
            s = t + "";
        }

        v.setText(s);
    }

    private void decode50(TextView v) {
        // Register 50 is a two-state value at offset 24; anything other than 0 or 1 shows as
        // undecodable.
        int value = SolarByteHelper.getIntFromByte2Big(mData, 24);
        if (value == 0) {
            v.setText(R.string.enable);
        } else if (value == 1) {
            v.setText(R.string.able);
        } else {
            v.setText(R.string.unable_decode);
        }
    }

    private void handleClick(int position) {
        // Index 1 and 2 share SFHandle_39: 3 and 47 are byte offsets of the low bytes of registers
        // 39 and 230, not register numbers.
        if (mSettingIndex == 0) {
            SFHandle_4X(position);
        } else if (mSettingIndex == 1) {
            SFHandle_39(39, 3, mContext.getResources().getStringArray(R.array.ea50ktlsi_enginner_parameter_address39));
        } else if (mSettingIndex == 2) {
            SFHandle_39(230, 47, mContext.getResources().getStringArray(R.array.ea50ktlsi_enginner_parameter_address230));
        } else if (mSettingIndex >= 3 && mSettingIndex <= 5) {
            SFHandle_44_to_49(position);
        } else if (mSettingIndex >= 6 && mSettingIndex <= 9) {
            SFHandle_222_to_229(position);
        } else if (mSettingIndex == 10) {
            SFHandle50();
        }
    }

    /**
     * Row to written register: 0 is 38, 1 is 220, 2 to 5 are 40 to 43, 6 is 221 and 7 is 231;
     * positions past 7 do nothing.
     */
    private void SFHandle_4X(int position) {
        switch (position) {
            case 0:
                SFHandle_38(38, 0);
                break;
            case 1:
                SFHandle_38(220, 26);
                break;
            case 2:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(40, null, 100, 0, 100);
                break;
            case 3:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(41, null, 100, -100, 100);
                break;
            case 4:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(42, null, 100, -100, 0);
                break;
            case 5:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(43, null, 100, 0, 100);
                break;
            case 6: {
                // The dialog has two choices, so any nonzero raw value preselects the second one,
                // even values the list shows as bare numbers.
                int index = SolarByteHelper.getShortFromByte2Big(mData, 28);
                if (index == 0) {
                    index = 0;
                } else {
                    index = 1;
                }
                new AlertDialog.Builder(mContext)
                        .setTitle(mContext.getString(R.string.input_connection_way))
                        .setCancelable(false)
                        .setNegativeButton(mContext.getString(R.string.cancel), null)
                        .setSingleChoiceItems(
                                mContext.getResources().getStringArray(R.array.ea50ktlsi_enginner_input_connection_way),
                                index,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The chosen item's index is written to register 221, so
                                        // item 0 writes 0 and item 1 writes 1, the two values
                                        // decode38_to_43 labels.
                                        new SolarRequest(mContext, mSetSuccessCallback)
                                                .sendData(221, (short) which);
                                    }
                                }).create().show();
            }
            break;
            case 7:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(231, null, 50, 1, 1);
                break;
        }
    }

    private void SFHandle_38(final int address, int arrayNumber) {
        // arrayNumber is a byte offset into mData: 0 for register 38, or 26 for register 220.
        int index = SolarByteHelper.getIntFromByte2Big(mData, arrayNumber);
        int t = decode38_array(index);
        // An unreadable current mode preselects the first item.
        if (t < 0 || t > 9) {
            t = 0;
        }
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.operation_mode))
                .setCancelable(false)
                .setNegativeButton(mContext.getString(R.string.cancel), null)
                .setSingleChoiceItems(
                        mContext.getResources().getStringArray(R.array.ea50ktlsi_enginner_parameter_address38),
                        t,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Bit 2 is not used, so items after the second one skip it
                                int number = which;
                                if (which > 1) {
                                    number++;
                                }
                                // Picking item 2 gives number 3 and writes 8, which decode38_array
                                // maps back to index 2, so display and dialog stay aligned; item 8
                                // writes 512.
                                int i = 1 << number;
                                new SolarRequest(mContext, mSetSuccessCallback)
                                        .sendData(address, (short) i);
                            }
                        }).create().show();
    }

    private void SFHandle_39(final int address, final int arrayNumber, String[] items) {
        // Local to this call, so Cancel drops any toggles and the next dialog starts again from
        // mData.
        final boolean[] data = new boolean[10];
        // arrayNumber 3 is the low byte of the big-endian word at offset 2 that decode39 reads,
        // and 47 is the low byte of the word at offset 46 that decode230 reads. So bit n of that
        // byte is the bit decode39/decode230 show for row n; rows 8 and 9 are bits 0 and 1 of the
        // high byte just before it.
        data[0] = (mData[arrayNumber] & 0x01) == 1;
        data[1] = ((mData[arrayNumber] >> 1) & 0x01) == 1;
        data[2] = ((mData[arrayNumber] >> 2) & 0x01) == 1;
        data[3] = ((mData[arrayNumber] >> 3) & 0x01) == 1;
        data[4] = ((mData[arrayNumber] >> 4) & 0x01) == 1;
        data[5] = ((mData[arrayNumber] >> 5) & 0x01) == 1;
        data[6] = ((mData[arrayNumber] >> 6) & 0x01) == 1;
        data[7] = ((mData[arrayNumber] >> 7) & 0x01) == 1;
        data[8] = (mData[arrayNumber - 1] & 0x01) == 1;
        data[9] = ((mData[arrayNumber - 1] >> 1) & 0x01) == 1;
        // Not cancelable, so it closes only through Cancel or Confirm.
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.system_control_word))
                .setCancelable(false)
                .setMultiChoiceItems(items, data, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        data[which] = isChecked;
                    }
                })
                .setNegativeButton(mContext.getString(R.string.cancel), null)
                .setPositiveButton(mContext.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pack the checked items back into a bit mask
                        int value = 0;
                        // forValue doubles before each test, so forValue / 2 is 1 << i: items 0
                        // and 8 checked give 1 + 256 = 257.
                        int forValue = 1;
                        for (int i = 0; i < data.length; i++) {
                            forValue *= 2;
                            if (data[i]) {
                                value += forValue / 2;
                            }
                        }
                        // Ten bits give at most 1023, so the short cast keeps the full mask.
                        new SolarRequest(mContext, mSetSuccessCallback).sendData(address, (short) value);
                    }
                }).create().show();
    }

    private void SFHandle_44_to_49(int position) {
        // Same register formula as decode44_to_49, so row and setting index pick the register the
        // row displays.
        int address = (mSettingIndex - 3) * 2 + 44 + position;
        switch (address) {
            case 44:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(address, null, 100, 1, 10);
                break;
            case 45:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(address, null, 100, 1, 10);
                break;
            case 46:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(address, null, 100, 1, 25);
                break;
            case 47:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(address, null, 100, 1, 15);
                break;
            case 49:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(address, null, 3, 0, 1);
                break;
            case 48:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(address, null, 3, 0, 1);
                break;
        }
    }

    private void SFHandle_222_to_229(int position) {
        // Same register formula as decode222_to_229.
        int address = (mSettingIndex - 6) * 2 + 222 + position;
        switch (address) {
            case 222:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(address, null, (int) 0x7FFF, 0, 8);
                break;
            case 223:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(address, null, (int) 0x7FFF, 0, 8);
                break;
            case 224:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(address, null, (int) 0x7FFF, 0, 5);
                break;
            case 225:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(address, null, (int) 0x7FFF, 0, 5);
                break;
            case 226:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(address, null, (int) 0x7FFF, 0, 405);
                break;
            case 227:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(address, null, (int) 0x7FFF, 0, 15);
                break;
            case 228:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(address, null, (int) 0x7FFF, 0, 6);
                break;
            case 229:
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(address, null, (int) 0x7FFF, 0, 1);
                break;
        }
    }

    private void SFHandle50() {
        // Values other than 0 and 1 preselect the first item.
        int index = SolarByteHelper.getIntFromByte2Big(mData, 24);
        if (index < 0 || index > 1) {
            index = 0;
        }
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.engineer_bt1_active_island))
                .setCancelable(false)
                .setNegativeButton(mContext.getString(R.string.cancel), null)
                .setSingleChoiceItems(mContext.getResources().getStringArray(R.array.ea50ktlsi_enginner_island_active),
                        index,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The item index is the value written, matching the 0 and 1 that
                                // decode50 labels.
                                new SolarRequest(mContext, mSetSuccessCallback).sendData(50, (short) which);
                            }
                        }).create().show();
    }

    /**
     * Cached as the row's tag so getView can reuse its two TextViews without looking them up
     * again.
     */
    private class KtlsiViewHold {
        public TextView titleView;
        public TextView valueView;
    }
}
