/*
 * Shows one of three engineer register pages as list rows and lets the user edit a field by
 * tapping it. The constructor picks the page from index (2 calibration, 3 malfunction, 4
 * initialization) and loads its titles. getView decodes each row's fields from the big-endian byte
 * buffer mData and gives each tappable field a RowClickHandle carrying its row and column. On a
 * tap, the handler turns row and column into a register address using the page's base and stride.
 * It passes that address, with limits chosen per address (and on the malfunction page per rated
 * power), to a new SolarRequest that reports through the shared success callback.
 */
package com.lanmevia.solarassist.device.device.ea20_40ktlsi.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.util.Locale;

/**
 * One class serves all three pages; the constructor, getView and onClick each branch on mIndex, so
 * all three must agree on which page uses which layout, byte stride and address base.
 */
public class EA20_40KEG2_4Adapter extends BaseAdapter {
    private Context mContext;
    private final LayoutInflater mInflater;
    private String[] mItemTitles;
    /**
     * Page selector. Only 2, 3 and 4 load titles. Pages 2 and 4 share the two-field row, while any
     * other value takes the four-field row in getView.
     */
    private int mIndex;
    /**
     * Read only by the malfunction-page handler. It stays 0 until setRatedPower is called, and 0
     * matches none of the rating groups there.
     */
    private int mRatedPower;
    /**
     * Raw register words, two bytes each, high byte first. Pages 2 and 4 read 4 bytes per row and
     * page 3 reads 8, so the array must hold at least that stride times the number of titles.
     */
    private byte[] mData;
    /**
     * Handed to every SolarRequest this adapter creates.
     */
    private Runnable mSetSuccessCallback;
    // Per row: {type, threshold factor, delay factor, enable factor}
    private double[][] mFactors151_to_282 = {
            {1, .1, 20, 1},
            {1, .1, 20, 1},
            {1, .1, 20, 1},
            {1, .1, 20, 1},
            {1, .1, 20, 1},
            {1, .1, 20, 1},
            {1, .1, 20, 1},
            {1, .1, 20, 1},
            {1, .1, 20, 1},
            {1, .1, 20, 1},
            {1, .1, 20, 1},
            {1, .1, 20, 1},
            {1, 1, 1, 1},
            {1, 1, 1, 1},
            {1, 1, 1, 1},
            {1, .01, 20, 1},
            {1, .01, 20, 1}, {1, .01, 20, 1}, {1, .01, 20, 1},
            {1, .01, 20, 1}, {1, .01, 20, 1}, {1, .01, 20, 1},
            {1, .01, 20, 1}, {1, .01, 20, 1}, {1, .01, 20, 1},
            {1, .01, 20, 1}, {1, .01, 20, 1}, {1, .1, 1, 1},
            {1, 1, 1, 1},
            {1, 1, 1, 1},
            {1, 1, 1, 1},
            {1, 1, 1, 1}, {1, 1, 1, 1}
    };


    /**
     * The chosen string array fixes the row count, so the data buffer must be laid out for exactly
     * that many rows.
     */
    public EA20_40KEG2_4Adapter(Context context, Runnable setSuccessCallback, int index, byte[] data) {
        mContext = context;
        mSetSuccessCallback = setSuccessCallback;
        mInflater = LayoutInflater.from(context);
        mIndex = index;
        mData = data;
        if (mIndex == 2) {
            mItemTitles = context.getResources().getStringArray(R.array.ea20_40ktlsi_enginner_calibration);
        } else if (mIndex == 3) {
            mItemTitles = context.getResources().getStringArray(R.array.ea20_40ktlsi_enginner_malfunction);
        }
        if (mIndex == 4) {
            mItemTitles = context.getResources().getStringArray(R.array.ea20_40ktlsi_enginner_initialization);
        }
    }

    /**
     * Only consulted when a malfunction field is tapped, so it may be set after the adapter is
     * attached, as long as that happens before the first tap.
     */
    public void setRatedPower(int ratedPower) {
        this.mRatedPower = ratedPower;
    }

    @Override
    public int getCount() {
        return mItemTitles.length;
    }

    @Override
    public Object getItem(int position) {
        return mItemTitles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused by the list. The holder is built once per inflated view and kept as its
        // tag, so later binds only refresh text and listeners.
        ViewHold holder;
        if (convertView == null) {
            holder = new ViewHold();
            // Page 3 inflates the extended row with four fields. Its first field is turned white
            // and unclickable, has its drawables removed, and gets no click listener below.
            if (mIndex == 2 || mIndex == 4) {
                convertView = mInflater.inflate(R.layout.item_ea20_50k_engineer_bt2_3_4, parent, false);
                holder.r1 = (RelativeLayout) convertView.findViewById(R.id.r1);
                holder.t1 = (TextView) convertView.findViewById(R.id.t1_title);
                holder.v1 = (TextView) convertView.findViewById(R.id.t1_value);
            } else {
                convertView = mInflater.inflate(R.layout.item_ea20_50k_engineer_bt2_3_4_ex, parent, false);
                holder.r1 = (RelativeLayout) convertView.findViewById(R.id.r1);
                holder.r1.setBackgroundColor(Color.rgb(255, 255, 255));
                holder.r1.setClickable(false);
                holder.t1 = (TextView) convertView.findViewById(R.id.t1_title);
                holder.v1 = (TextView) convertView.findViewById(R.id.t1_value);
                holder.v1.setCompoundDrawables(null, null, null, null);
                holder.r3 = (RelativeLayout) convertView.findViewById(R.id.r3);
                holder.r4 = (RelativeLayout) convertView.findViewById(R.id.r4);
                holder.t3 = (TextView) convertView.findViewById(R.id.t3_title);
                holder.t4 = (TextView) convertView.findViewById(R.id.t4_title);
                holder.v3 = (TextView) convertView.findViewById(R.id.t3_value);
                holder.v4 = (TextView) convertView.findViewById(R.id.t4_value);

            }
            // These four views exist in both layouts.
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.t2 = (TextView) convertView.findViewById(R.id.t2_title);
            holder.r2 = (RelativeLayout) convertView.findViewById(R.id.r2);
            holder.v2 = (TextView) convertView.findViewById(R.id.t2_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHold) convertView.getTag();
        }
        holder.title.setText(mItemTitles[position]);
        // Listeners are replaced on every bind, so a recycled row always edits the position it now
        // shows. Column 1 is the second field on every page.
        holder.r2.setOnClickListener(new RowClickHandle(position, 1));

        if (mIndex == 2) {
            holder.r1.setOnClickListener(new RowClickHandle(position, 0));
            holder.t1.setText(mContext.getResources().getString(R.string.calibration_coefficient_a));
            holder.t2.setText(mContext.getResources().getString(R.string.calibration_coefficient_b));
            // Calibration words are read as signed. Bytes 0xFF 0x38 give (short) 0xFF38 = -200.
            // Row n uses bytes 4n to 4n+3.
            short value1 = (short) (((mData[position * 4] & 0xff) << 8) | (mData[position * 4 + 1] & 0xff));
            short value2 = (short) (((mData[position * 4 + 2] & 0xff) << 8) | (mData[position * 4 + 3] & 0xff));
            String str1 = value1 + "";
            String str2 = value2 + "";
            holder.v1.setText(str1);
            holder.v2.setText(str2);
        } else if (mIndex == 4) {
            holder.r1.setOnClickListener(new RowClickHandle(position, 0));
            // Row 0 has its own pair of labels; every later row is labelled as a voltage and a
            // time.
            if (position == 0) {
                holder.t1.setText(mContext.getResources().getString(R.string.power_grid_voltage_grade));
                holder.t2.setText(mContext.getResources().getString(R.string.insulation_impedance_anomaly_thresholds));
            } else {
                holder.t1.setText(R.string.volt);
                holder.t2.setText(R.string.word_time);
            }
            // Read unsigned here, unlike the calibration page: bytes 0xFF 0x38 show as 65336.
            int value1 = ((mData[position * 4] & 0xff) << 8) | (mData[position * 4 + 1] & 0xff);
            int value2 = ((mData[position * 4 + 2] & 0xff) << 8) | (mData[position * 4 + 3] & 0xff);
            String str1 = value1 + "";
            String str2 = value2 + "";
            holder.v1.setText(str1);
            holder.v2.setText(str2);

        } else {
            // Page 3 sets no listener on r1, so column 0 (the identifier) is never editable.
            // Columns 2 and 3 map to r3 and r4.
            holder.r3.setOnClickListener(new RowClickHandle(position, 2));
            holder.r4.setOnClickListener(new RowClickHandle(position, 3));
            holder.t1.setText(R.string.word_id);
            holder.t2.setText(R.string.threshold);
            holder.t3.setText(R.string.delay_time);
            holder.t4.setText(R.string.enable_bite);
            // Row n reads bytes 8n to 8n+7 as four unsigned words: identifier, threshold, delay
            // and enable.
            int value1 = ((mData[position * 8] & 0xff) << 8) | (mData[position * 8 + 1] & 0xff);
            int value2 = ((mData[position * 8 + 2] & 0xff) << 8) | (mData[position * 8 + 3] & 0xff);
            int value3 = ((mData[position * 8 + 4] & 0xff) << 8) | (mData[position * 8 + 5] & 0xff);
            int value4 = ((mData[position * 8 + 6] & 0xff) << 8) | (mData[position * 8 + 7] & 0xff);
            final String str1 = value1 + "";
            final String str4 = value4 + "";
            holder.v1.setText(str1);
            holder.v4.setText(str4);

            // The threshold shown is the raw word times column 1 of mFactors151_to_282. With .1, a
            // raw 2304 shows "230.4"; with .01, a raw 5000 shows "50.00". The exact double
            // comparisons match because the table holds the same literals. Locale.CHINA keeps the
            // decimal point a dot whatever the device locale is.
            if (mFactors151_to_282[position][1] == 1) {
                String str2 = value2 + "";
                holder.v2.setText(str2);
            } else if (mFactors151_to_282[position][1] == 0.1) {
                holder.v2.setText(String.format(Locale.CHINA, "%.1f", mFactors151_to_282[position][1] * value2));
            } else if (mFactors151_to_282[position][1] == 0.01) {
                holder.v2.setText(String.format(Locale.CHINA, "%.2f", mFactors151_to_282[position][1] * value2));
            }

            // The delay shown is the raw word times column 2. Rows with factor 20 show a raw 5 as
            // "100", and rows with factor 1 show the raw value. The product is whole for both
            // factors, so the int cast loses nothing.
            if (mFactors151_to_282[position][2] == 1) {
                String str3 = value3 + "";
                holder.v3.setText(str3);
            } else if (mFactors151_to_282[position][2] == 20) {
                String str3 = (int) (mFactors151_to_282[position][2] * value3) + "";
                holder.v3.setText(str3);
            }
        }

        return convertView;
    }

    /**
     * One instance per tappable field, holding its row and column. The register address is worked
     * out only when the field is tapped.
     */
    private class RowClickHandle implements View.OnClickListener {
        private int mListItemPosition;//列表行的索引
        private int mItemRowOffset;//根据自定义item布局，可以知道点击了这个列表项的第几个控件

        RowClickHandle(int listItemPosition, int itemRowOffset) {
            this.mListItemPosition = listItemPosition;
            this.mItemRowOffset = itemRowOffset;
        }

        @Override
        public void onClick(View view) {
            // Each page has its own address base and stride: page 2 starts at 63 and page 4 at 283
            // with two registers per row, and page 3 starts at 151 with four.
            if (mIndex == 2) {
                handleAddress63_X();
            } else if (mIndex == 3) {
                handleAddress151_to_282();
            } else if (mIndex == 4) {
                handleAddress283_to_312();
            }
        }

        private void handleAddress283_to_312() {
            // Row 0 gives 283 and 284, row 1 gives 285 and 286, and so on.
            int address = 283 + mListItemPosition * 2 + mItemRowOffset;
            if (address == 283) {
                // The current grade is read from the first word of mData, the same word row 0
                // column 0 shows. It preselects item 0, 1 or 2 for 220, 230 or 240, and item 1 for
                // any other value.
                int index = SolarByteHelper.getIntFromByte2Big(mData, 0);
                if (index == 220) {
                    index = 0;
                } else if (index == 230) {
                    index = 1;
                } else if (index == 240) {
                    index = 2;
                } else {
                    index = 1;
                }
                // Cancel only closes the dialog. Picking an item closes it and writes the matching
                // voltage, so the address283 strings must be listed in the order 220, 230, 240.
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.power_grid_voltage_grade)
                        .setCancelable(false)
                        .setNegativeButton(mContext.getString(R.string.cancel), null)
                        .setSingleChoiceItems(mContext.getResources().getStringArray(R.array.ea20_40ktlsi_enginner_address283), index,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        // Starts at 230, so an item index past 2 still sends 230.
                                        int value = 230;
                                        if (i == 0) {
                                            value = 220;
                                        } else if (i == 1) {
                                            value = 230;
                                        } else if (i == 2) {
                                            value = 240;
                                        }
                                        new SolarRequest(mContext, mSetSuccessCallback).sendData(283, (short) value);
                                    }
                                }).create().show();
            } else if (address == 284) {
                // Row 0 column 1 gets its own arguments (100, 0, 33); every later field on this
                // page uses Short.MAX_VALUE, 0 and 0.
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null, 100, 0, 33);
            } else {
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null, Short.MAX_VALUE, 0, 0);
            }
        }

        // Edit limits depend on the rated power: 10/15/20/30/33 and 35/40 use different ranges
        private void handleAddress151_to_282() {
            // Example: row 1's threshold (column 1) is 151 + 4 + 1 = 156, and its delay (column 2)
            // is 157.
            int address = 151 + mListItemPosition * 4 + mItemRowOffset;
            // Thresholds of rows 0, 1, 4, 5, 8 and 9. Across all branches here, the last two
            // arguments match the scale getView uses for the same field. Thresholds shown at .1
            // get 10 and 1, those shown at .01 get 100 and 1, and delays shown at 20 times raw get
            // 1 and 20.
            if (address == 152 || address == 156
                    || address == 168 || address == 172
                    || address == 184 || address == 188) {
                // A rated power outside both groups, including 0 before setRatedPower, matches
                // neither branch, and no dialog opens.
                if (mRatedPower == 10 || mRatedPower == 15
                        || mRatedPower == 20 || mRatedPower == 30 || mRatedPower == 33) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                            240.0, 326.4, 0, 10, 1);
                } else if (mRatedPower == 35 || mRatedPower == 40) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                            480.0, 652.8, 0, 10, 1);
                }
            } else if (address == 153 || address == 157
                    || address == 169 || address == 173
                    || address == 185 || address == 189) {
                // Delays of the same rows. The 35/40 range (200 to 900000) is far wider than the
                // range for smaller ratings (20 to 4000).
                if (mRatedPower == 10 || mRatedPower == 15 || mRatedPower == 20 || mRatedPower == 30 || mRatedPower == 33) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                            20.0, 4000.0, 0, 1, 20);
                } else if (mRatedPower == 35 || mRatedPower == 40) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                            200.0, 900000.0, 0, 1, 20);
                }
            } else if (address == 160 || address == 164
                    || address == 176 || address == 180
                    || address == 192 || address == 196) {
                // Thresholds of rows 2, 3, 6, 7, 10 and 11, which are 160 to 196 in steps of 16
                // within each pair.
                if (mRatedPower == 10 || mRatedPower == 15 || mRatedPower == 20 || mRatedPower == 30 || mRatedPower == 33) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                            100.0, 220.0, 0, 10, 1);
                } else if (mRatedPower == 35 || mRatedPower == 40) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                            200.0, 480.0, 0, 10, 1);
                }
            } else if (address == 161 || address == 165
                    || address == 177 || address == 181
                    || address == 193 || address == 197) {
                // Delays of rows 2, 3, 6, 7, 10 and 11 use one range for every rating.
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                        20.0, 4000.0, 0, 1, 20);
            } else if (address == 212) {
                // From here on the fields belong to rows 15 to 27. 212 is row 15's threshold (151
                // + 60 + 1); getView scales that row by .01, hence 100. Threshold addresses four
                // apart alternate between 50.2-based and 45-to-59.6 ranges, and each delay follows
                // at the next address.
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                        50.2, 65, 0, 100, 1);
            } else if (address == 213) {
                // Delays that follow a 50.2-based threshold depend on the rating. Those that
                // follow a 45-to-59.6 threshold use 100 to 900000 for every rating.
                if (mRatedPower == 10 || mRatedPower == 15 || mRatedPower == 20 || mRatedPower == 30 || mRatedPower == 33) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                            100, 180000, 0, 1, 20);
                } else if (mRatedPower == 35 || mRatedPower == 40) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                            100, 150000, 0, 1, 20);
                }
            } else if (address == 216) {
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                        50.2, 65, 0, 100, 1);
            } else if (address == 217) {
                if (mRatedPower == 10 || mRatedPower == 15 || mRatedPower == 20 || mRatedPower == 30 || mRatedPower == 33) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                            100, 180000, 0, 1, 20);
                } else if (mRatedPower == 35 || mRatedPower == 40) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                            100, 150000, 0, 1, 20);
                }
            } else if (address == 220) {
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                        45, 59.6, 0, 100, 1);
            } else if (address == 221) {
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                        100, 900000, 0, 1, 20);
            } else if (address == 224) {
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                        45, 59.6, 0, 100, 1);
            } else if (address == 225) {
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                        100, 900000, 0, 1, 20);
            } else if (address == 228) {
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                        50.2, 65, 0, 100, 1);
            } else if (address == 229) {
                if (mRatedPower == 10 || mRatedPower == 15 || mRatedPower == 20 || mRatedPower == 30 || mRatedPower == 33) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                            100, 180000, 0, 1, 20);
                } else if (mRatedPower == 35 || mRatedPower == 40) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                            100, 150000, 0, 1, 20);
                }
            } else if (address == 232) {
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                        50.2, 65, 0, 100, 1);
            } else if (address == 233) {
                if (mRatedPower == 10 || mRatedPower == 15 || mRatedPower == 20 || mRatedPower == 30 || mRatedPower == 33) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                            100, 180000, 0, 1, 20);
                } else if (mRatedPower == 35 || mRatedPower == 40) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                            100, 150000, 0, 1, 20);
                }
            } else if (address == 236) {
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                        45, 59.6, 0, 100, 1);
            } else if (address == 237) {
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                        100, 900000, 0, 1, 20);
            } else if (address == 240) {
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                        45, 59.6, 0, 100, 1);
            } else if (address == 241) {
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                        100, 900000, 0, 1, 20);
            } else if (address == 244) {
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                        50.2, 65, 0, 100, 1);
            } else if (address == 245) {
                if (mRatedPower == 10 || mRatedPower == 15 || mRatedPower == 20 || mRatedPower == 30 || mRatedPower == 33) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                            100, 180000, 0, 1, 20);
                } else if (mRatedPower == 35 || mRatedPower == 40) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                            100, 150000, 0, 1, 20);
                }
            } else if (address == 248) {
                // This threshold's upper limit is 55, lower than the 65 used by the other
                // 50.2-based thresholds.
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                        50.2, 55, 0, 100, 1);
            } else if (address == 249) {
                if (mRatedPower == 10 || mRatedPower == 15 || mRatedPower == 20 || mRatedPower == 30 || mRatedPower == 33) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                            100, 180000, 0, 1, 20);
                } else if (mRatedPower == 35 || mRatedPower == 40) {
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                            100, 150000, 0, 1, 20);
                }
            } else if (address == 252) {
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                        45, 59.6, 0, 100, 1);
            } else if (address == 253) {
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                        100, 900000, 0, 1, 20);
            } else if (address == 256) {
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                        45, 59.6, 0, 100, 1);
            } else if (address == 257) {
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                        100, 900000, 0, 1, 20);
            } else if (address == 260) {
                // 260 is row 27's threshold. That row's factor is .1, so the argument here is 10
                // rather than 100.
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                        0, 50, 0, 10, 1);
            } else {
                // Everything unmatched lands here with 65535, 0 and 0. That covers the enable
                // words in column 3 (for example 154), row 27's delay (261) and all fields of rows
                // 12 to 14 and 28 to 32 (row 12's threshold is 200).
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null, 65535, 0, 0);
            }

        }

        private void handleAddress63_X() {
            // Row n's coefficient a is at 63 + 2n and coefficient b at 64 + 2n, so row 1 gives 65
            // and 66.
            int address = 63 + mListItemPosition * 2 + mItemRowOffset;
            // Coefficient a turns on setHasDefault and passes Short.MAX_VALUE, 0 and 1000.
            // Coefficient b passes Short.MAX_VALUE and its negation, covering both signs of the
            // signed word getView displays.
            if (mItemRowOffset == 0) {
                new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(address, null,
                        Short.MAX_VALUE, 0, 1000);
            } else {
                new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null,
                        Short.MAX_VALUE, -Short.MAX_VALUE, 0);
            }
        }
    }

    /**
     * Cached row views. r3, r4, t3, t4, v3 and v4 are looked up only in the page-3 layout and stay
     * null for pages 2 and 4, whose branches never touch them.
     */
    private class ViewHold {
        TextView title;

        RelativeLayout r1;
        TextView t1;
        TextView v1;

        RelativeLayout r2;
        TextView t2;
        TextView v2;

        RelativeLayout r3;
        RelativeLayout r4;
        TextView t3;
        TextView t4;
        TextView v3;
        TextView v4;
    }
}
