/*
 * Backs an engineer-settings list page in three modes chosen by the index given to the constructor
 * (2, 3 or 4). The mode picks the title array, the row layout, how the raw byte block is decoded
 * for display, and how a tapped row becomes a register address. getView decodes mData per item (4
 * bytes as two 16-bit words for modes 2 and 4, 8 bytes as four words for mode 3) and attaches a
 * RowClickHandle to each tappable row. A click turns item position and row offset into an address
 * and opens an edit dialog through SolarRequest, or a two-choice dialog for mode 3 enable words,
 * passing the shared success callback on. enableBit, getEnableBit and setEnableBit share one table
 * of address groups and enable words, which lets them translate between the stored word, its
 * display text and the dialog index.
 */
package com.lanmevia.solarassist.device.device.ea50ktlsi.adapter;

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
 * ea 20k 50k 工程师设置 BT2 BT3 BT4通用适配器
 */
public class EA50KEG2_4Adapter extends BaseAdapter {

    private Context mContext;
    private final LayoutInflater mInflater;
    private String mItemTitles[];
    /**
     * Raw register bytes, held by reference. Modes 2 and 4 read 4 bytes per list item and mode 3
     * reads 8, so the array must hold at least that many bytes per title.
     */
    private byte[] mData;
    //这是设置指令成功后的回调数据更新界面显示
    private Runnable mSetSuccessCallback;
    //区别此适配器通用于BT2 BT3 BT4
    private int mIndex;

    /**
     * Only indexes 2, 3 and 4 assign mItemTitles. The chosen array sets getCount, so the data
     * block has to match its length.
     */
    public EA50KEG2_4Adapter(Context context, Runnable callback, int deviceBmIndex, byte[] data) {
        mContext = context;
        mSetSuccessCallback = callback;
        mInflater = LayoutInflater.from(context);

        mIndex = deviceBmIndex;
        mData = data;
        if (mIndex == 2) {
            mItemTitles = context.getResources().getStringArray(R.array.ea50ktlsi_enginner_calibration_setting);
        } else if (mIndex == 3) {
            mItemTitles = context.getResources().getStringArray(R.array.ea50ktlsi_enginner_malfunction_setting);
        }

        if (mIndex == 4) {
            mItemTitles = context.getResources().getStringArray(R.array.ea50ktlsi_enginner_through_setting);
        }
    }

    @Override
    public int getCount() {
        // The count comes from the title array alone, and getView indexes mData by the same
        // position, so a shorter data block would be read past its end.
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
        View view;
        Ea50kViewHold viewHold;

        // mIndex never changes for an adapter, so a recycled convertView always has the layout
        // this branch would inflate, and its cached holder can be reused as is.
        if (convertView == null) {
            if (mIndex == 2 || mIndex == 4) {
                view = mInflater.inflate(R.layout.item_ea20_50k_engineer_bt2_3_4, parent, false);
                viewHold = new Ea50kViewHold();
                viewHold.r1 = (RelativeLayout) view.findViewById(R.id.r1);
                viewHold.t1 = (TextView) view.findViewById(R.id.t1_title);
                viewHold.v1 = (TextView) view.findViewById(R.id.t1_value);
            } else {
                view = mInflater.inflate(R.layout.item_ea20_50k_engineer_bt2_3_4_ex, parent, false);
                viewHold = new Ea50kViewHold();
                viewHold.r1 = (RelativeLayout) view.findViewById(R.id.r1);
                // In mode 3 the first row holds the read-only id. It is painted white, made
                // non-clickable and its value drawable is removed, and no listener is attached to
                // it later.
                viewHold.r1.setBackgroundColor(Color.rgb(0xff, 0xff, 0xff));
                viewHold.r1.setClickable(false);
                viewHold.t1 = (TextView) view.findViewById(R.id.t1_title);
                viewHold.v1 = (TextView) view.findViewById(R.id.t1_value);

                viewHold.v1.setCompoundDrawables(null, null, null, null);

                viewHold.r3 = (RelativeLayout) view.findViewById(R.id.r3);
                viewHold.r4 = (RelativeLayout) view.findViewById(R.id.r4);
                viewHold.t3 = (TextView) view.findViewById(R.id.t3_title);
                viewHold.t4 = (TextView) view.findViewById(R.id.t4_title);
                viewHold.v3 = (TextView) view.findViewById(R.id.t3_value);
                viewHold.v4 = (TextView) view.findViewById(R.id.t4_value);
            }
            // The title and the second row exist in both layouts, so they are looked up once after
            // either branch.
            viewHold.title = (TextView) view.findViewById(R.id.title);
            viewHold.t2 = (TextView) view.findViewById(R.id.t2_title);
            viewHold.r2 = (RelativeLayout) view.findViewById(R.id.r2);
            viewHold.v2 = (TextView) view.findViewById(R.id.t2_value);
            view.setTag(viewHold);
        } else {
            view = convertView;
            viewHold = (Ea50kViewHold) view.getTag();
        }

        // Everything below runs on each bind, including for recycled views, so texts and listeners
        // are reset for the new position instead of keeping those of an earlier one.
        viewHold.title.setText(mItemTitles[position]);

        //第二行填充 点击事件 通用
        viewHold.r2.setOnClickListener(new RowClickHandle(position, 1));

        if (mIndex == 2) {
            viewHold.r1.setOnClickListener(new RowClickHandle(position, 0));

            viewHold.t1.setText(mContext.getResources().getString(R.string.calibration_coefficient_a));
            viewHold.t2.setText(mContext.getResources().getString(R.string.calibration_coefficient_b));

            // Each item is two big-endian 16-bit words, and the short cast makes them signed. For
            // example, bytes 0xFF 0xFF read as -1 and show as -0.001, while 0x03 0xE8 is 1000 and
            // shows as 1.000.
            short value1 = (short) ((mData[position * 4] & 0xff) << 8 | mData[position * 4 + 1] & 0xff);
            short value2 = (short) ((mData[position * 4 + 2] & 0xff) << 8 | mData[position * 4 + 3] & 0xff);

            // Locale.CANADA keeps '.' as the decimal separator whatever the device locale is.
            String value1Str = String.format(Locale.CANADA, "%.3f", value1 * 0.001);
            String value2Str = String.format(Locale.CANADA, "%.3f", value2 * 0.001);
            viewHold.v1.setText(value1Str);
            viewHold.v2.setText(value2Str);

        } else if (mIndex == 4) {
            viewHold.r1.setOnClickListener(new RowClickHandle(position, 0));

            //设置标题及单位
            if (position == 0) {
                viewHold.t1.setText(mContext.getResources().getString(R.string.power_grid_voltage_grade));
                viewHold.t2.setText(mContext.getResources().getString(R.string.insulation_impedance_anomaly_thresholds));
            } else {
                viewHold.t1.setText(R.string.volt);
                viewHold.t2.setText(R.string.word_time);
            }

            // Unlike mode 2 there is no short cast, so the words read as unsigned values from 0 to
            // 65535. For example, bytes 0x01 0xE0 give 480, which item 0 shows as 480V.
            int value1 = (mData[position * 4] & 0xff) << 8 | mData[position * 4 + 1] & 0xff;
            int value2 = (mData[position * 4 + 2] & 0xff) << 8 | mData[position * 4 + 3] & 0xff;

            /*
            绝缘阻抗异常阈值不存在小数，直接显示整数即可；
             */
            String value1Str;
            String value2Str;

            // Only item 0 carries units, because its two rows have their own titles. Later items
            // show bare numbers under generic titles.
            if (position == 0) {
                value1Str = value1 + "V";
                value2Str = value2 + "kΩ";
            } else {
                value1Str = value1 + "";
                value2Str = value2 + "";
            }

            viewHold.v1.setText(value1Str);
            viewHold.v2.setText(value2Str);
        } else {
            // Mode 3 rows map to offsets 1, 2 and 3 (threshold, delay, enable). The id row would
            // be offset 0 but gets no listener.
            viewHold.r3.setOnClickListener(new RowClickHandle(position, 2));
            viewHold.r4.setOnClickListener(new RowClickHandle(position, 3));

            viewHold.t1.setText(R.string.word_id);
            viewHold.t2.setText(R.string.threshold);
            viewHold.t3.setText(R.string.delay_time);
            viewHold.t4.setText(R.string.enable_bite);

            // Item position occupies bytes position*8 to position*8+7 as four unsigned big-endian
            // words: id, threshold, delay and enable word. For example, position 2 reads bytes 16
            // to 23.
            int id = (mData[position * 8] & 0xff) << 8 | mData[position * 8 + 1] & 0xff;
            int threshold = (mData[position * 8 + 2] & 0xff) << 8 | mData[position * 8 + 3] & 0xff;
            int delayTime = (mData[position * 8 + 4] & 0xff) << 8 | mData[position * 8 + 5] & 0xff;
            int enableBit = (mData[position * 8 + 6] & 0xff) << 8 | mData[position * 8 + 7] & 0xff;

            String value1Str = id + "";
            String value2Str;
            String value3Str;
            // Units follow the item position. Items 0-3 are tenths of a volt with delays counted
            // in 20 ms steps, so threshold 2300 and delay 5 show as 230.0V and 100ms. Items 4-7
            // are hundredths of a hertz, 9 is whole volts, 10 is whole amps, and item 8 and
            // anything above 10 fall to milliamps with raw ms delays.
            if (position >= 0 && position <= 3) {
                value2Str = String.format(Locale.CANADA, "%.1f", threshold * 0.1) + "V";
                value3Str = String.format(Locale.CANADA, "%d", delayTime * 20) + "ms";
            } else if (position >= 4 && position <= 7) {
                value2Str = String.format(Locale.CANADA, "%.2f", threshold * 0.01) + "Hz";
                value3Str = String.format(Locale.CANADA, "%d", delayTime * 20) + "ms";
            } else if (position == 9) {
                value2Str = threshold + "V";
                value3Str = delayTime + "ms";
            } else if (position == 10) {
                value2Str = threshold + "A";
                value3Str = delayTime + "ms";
            } else {
                value2Str = threshold + "mA";
                value3Str = delayTime + "ms";
            }

            viewHold.v1.setText(value1Str);
            viewHold.v2.setText(value2Str);
            viewHold.v3.setText(value3Str);
            viewHold.v4.setText(enableBit(enableBit, position));
        }

        return view;
    }

    /**
     * Turns an item's enable word into display text. The address here, position*4+96, is the same
     * register handleAddress93_to_152 computes for that item's fourth row (93 + position*4 + 3).
     * Each address group has its own enabled word, 0 means not enabled, and any other word shows
     * as its number. Positions from 15 up (address 156 onward) are outside the table and show the
     * address instead.
     */
    private String enableBit(int value, int position) {
        String enableStr;
        int address = position * 4 + 96;                    //使能计算方法
        switch (address) {                                  //本app不需要计算地址直接对应地址进行输入
            case 96:                                            //即可确定修改哪个保护参数使能
            case 100:
            case 112:
            case 116:
            case 128:
            case 132:
            case 136:
                // The three groups differ only in which word counts as enabled; 0 and unknown
                // words are handled the same way in every group.
                if (value == 466) {
                    enableStr = mContext.getResources().getString(R.string.activity_RS485_enable);
                } else if (value == 0) {
                    enableStr = mContext.getResources().getString(R.string.activity_RS485_not_enable);
                } else {
                    enableStr = "" + value;
                }
                break;
            case 104:
            case 108:
            case 120:
            case 124:
                if (value == 465) {
                    enableStr = mContext.getResources().getString(R.string.activity_RS485_enable);
                } else if (value == 0) {
                    enableStr = mContext.getResources().getString(R.string.activity_RS485_not_enable);
                } else {
                    enableStr = "" + value;
                }
                break;
            case 140:
            case 144:
            case 148:
            case 152:
                if (value == 472) {
                    enableStr = mContext.getResources().getString(R.string.activity_RS485_enable);
                } else if (value == 0) {
                    enableStr = mContext.getResources().getString(R.string.activity_RS485_not_enable);
                } else {
                    enableStr = "" + value;
                }
                break;
            default:
                enableStr = "address " + address;
                break;
        }
        return enableStr;
    }

    /**
     * used by enalbe bit dialog single click select
     */
    private int getEnableBit(int value, int address) {

        // Gives the index to pre-check in the enable dialog. It is 1 only when the word equals the
        // group's enabled word and 0 otherwise, so unknown words and unlisted addresses start with
        // not enabled checked.
        int enableBit = 0;
        switch (address) {                                  //本app不需要计算地址直接对应地址进行输入
            case 96:                                            //即可确定修改哪个保护参数使能
            case 100:
            case 112:
            case 116:
            case 128:
            case 132:
            case 136:
                if (value == 466) {
                    enableBit = 1;
                } else if (value == 0) {
                    enableBit = 0;
                }
                break;
            case 104:
            case 108:
            case 120:
            case 124:
                if (value == 465) {
                    enableBit = 1;
                } else if (value == 0) {
                    enableBit = 0;
                }
                break;
            case 140:
            case 144:
            case 148:
            case 152:
                if (value == 472) {
                    enableBit = 1;
                } else if (value == 0) {
                    enableBit = 0;
                }
                break;
            default:
                break;
        }
        return enableBit;
    }

    /**
     * Inverse of getEnableBit, used for sending: dialog index 1 becomes the group's enabled word
     * and 0 stays 0, while any other index or unlisted address yields 0. The group table here must
     * stay in step with enableBit and getEnableBit.
     */
    private int setEnableBit(int index, int address) {
        int sendEnableBit = 0;
        switch (address) {
            case 96:                                            //即可确定修改哪个保护参数使能
            case 100:
            case 112:
            case 116:
            case 128:
            case 132:
            case 136:
                if (index == 1) {
                    sendEnableBit = 466;
                } else if (index == 0) {
                    sendEnableBit = 0;
                }
                break;
            case 104:
            case 108:
            case 120:
            case 124:
                if (index == 1) {
                    sendEnableBit = 465;
                } else if (index == 0) {
                    sendEnableBit = 0;
                }
                break;
            case 140:
            case 144:
            case 148:
            case 152:
                if (index == 1) {
                    sendEnableBit = 472;
                } else if (index == 0) {
                    sendEnableBit = 0;
                }
                break;
            default:
                break;
        }
        return sendEnableBit;
    }

    /**
     * Created per row in getView with the item position and the row's offset inside that item. The
     * address is worked out only on click, using the outer adapter's mIndex.
     */
    private class RowClickHandle implements View.OnClickListener {

        private int mListItemPosition;
        private int mItemRowOffset;

        RowClickHandle(int listItemPosition, int itemRowOffset) {

            mListItemPosition = listItemPosition;
            mItemRowOffset = itemRowOffset;
        }

        @Override
        public void onClick(View v) {

            if (mIndex == 2) {
                handleAddress51_265();
            } else if (mIndex == 3) {
                handleAddress93_to_152();
            } else if (mIndex == 4) {
                handleAddress153_to_186();
            }
        }

        private void handleAddress51_265() {
            // There are two registers per item, offset 0 for coefficient A and 1 for B, so
            // position 3 row B gives 51 + 6 + 1 = 58. Items past 20 move to base 190, so position
            // 21 row A is 232 rather than 93.
            int address = 51 + mListItemPosition * 2 + mItemRowOffset;
            if (mListItemPosition > 20)
                address = 190 + mListItemPosition * 2 + mItemRowOffset;

            // Rows A and B open the same edit dialog with a default enabled, but with different
            // constants.
            if (mItemRowOffset == 0) {
                new SolarRequest(mContext, mSetSuccessCallback)
                        .setHasDefault(true)
                        .sendDataWithEditDialog(address, null,
                                10000, 100, 1000);
            } else {
                new SolarRequest(mContext, mSetSuccessCallback)
                        .setHasDefault(true)
                        .sendDataWithEditDialog(address, null,
                                10000, -10000, 0);
            }
        }

        private void handleAddress93_to_152() {
            // There are four registers per item, and the tapped row supplies offset 1 to 3, so
            // position 1 gives 98 threshold, 99 delay and 100 enable. The variable is final
            // because the dialog listener below captures it.
            final int address = 93 + mListItemPosition * 4 + mItemRowOffset;

            switch (address) {
                case 94:
                case 98:
                    // The last two arguments line up with the scaling getView uses: 10 for
                    // thresholds shown in tenths of a volt, 100 for hundredths of a hertz, and 20
                    // for delays shown in 20 ms steps.
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null,
                            480, 652.8, 0.0,
                            10, 1);
                    break;
                case 95:
                case 99:
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null,
                            100.0, 900000, 0.0,
                            1, 20);
                    break;
                case 102:
                case 106:
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null,
                            200.0, 480.0, 0.0,
                            10, 1);
                    break;
                case 103:
                case 107:
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null,
                            20.0, 4000.0, 0.0,
                            1, 20);
                    break;
                case 110:
                case 114:
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null,
                            50.1, 65, 0.0,
                            100, 1);
                    break;
                case 111:
                case 115:
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null,
                            100.0, 180000.0, 0.0,
                            1, 20);
                    break;
                case 118:
                case 122:
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null,
                            45, 49.6, 0,
                            100, 1);
                    break;
                case 119:
                case 123:
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null,
                            100.0, 900000.0, 0.0,
                            1, 20);
                    break;
                case 130:
                    // 130 and 134 are the thresholds of items 9 and 10, shown in whole volts and
                    // amps, so they use the shorter call without factors. Their delays at 131 and
                    // 135 fall to the default branch.
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null,
                            500, 0, 0
                    );
                    break;
                case 134:
                    new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(
                            address, null,
                            100, 0, 0
                    );
                    break;

                //101:enable_bite;
                default:
                    // Offsets 1 and 2 leave a nonzero remainder (94 gives -2, 95 gives -1), while
                    // offset-3 addresses are 96 + position*4 and give 0, so only enable words
                    // reach the dialog below.
                    if ((address - 96) % 4 != 0) {
                        // A threshold or delay not listed above is a plain number, not an enable
                        // word: it takes the generic range of the EA20_40K page.
                        new SolarRequest(mContext, mSetSuccessCallback).sendDataWithEditDialog(address, null, 65535, 0, 0);
                        break;
                    }
                    //all int type bit data sets using this
                    int enableBit = SolarByteHelper.getIntFromByte2Big(mData, (address - 93) * 2);
                    int setBit = getEnableBit(enableBit, address);
                    // The dialog cannot be dismissed by tapping outside it. Picking an item
                    // dismisses it and sends at once, while Cancel closes it without sending.
                    new AlertDialog.Builder(mContext)
                            .setTitle(mContext.getString(R.string.enable_bite))
                            .setCancelable(false)
                            .setSingleChoiceItems(
                                    new String[]{
                                            mContext.getResources().getString(R.string.activity_RS485_not_enable),
                                            mContext.getResources().getString(R.string.activity_RS485_enable)
                                    }, setBit, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Converts the chosen index back to the group's word
                                            // and writes it as one 16-bit value. mData is not
                                            // changed here; the success callback is passed on for
                                            // refreshing.
                                            int value = setEnableBit(which, address);
                                            new SolarRequest(mContext, mSetSuccessCallback).sendData(address, (short) value);
                                        }
                                    }
                            )
                            .setNegativeButton(R.string.cancel, null)
                            .create()
                            .show();

                    break;
            }
        }

        private void handleAddress153_to_186() {
            // There are two registers per item: position 0 gives 153 (grid voltage grade, with a
            // default) and 154 (insulation threshold). Later items, such as position 2 row 2 at
            // 158, share one generic range.
            int address = 153 + mListItemPosition * 2 + mItemRowOffset;

            if (address == 153) {
                new SolarRequest(mContext, mSetSuccessCallback)
                        .setHasDefault(true)
                        .sendDataWithEditDialog(address, null,
                                1000, 0, 480
                        );
            } else if (address == 154) {
                new SolarRequest(mContext, mSetSuccessCallback)
                        .sendDataWithEditDialog(address, null,
                                100, 0, 33
                        );
            } else {
                new SolarRequest(mContext, mSetSuccessCallback)
                        .sendDataWithEditDialog(address, null,
                                32767, 0, 0
                        );
            }
        }
    }

    /**
     * Caches the views of one row layout. r3, r4, t3, t4, v3 and v4 are filled only for mode 3's
     * layout and stay null otherwise.
     */
    private class Ea50kViewHold {
        TextView title;
        RelativeLayout r1;
        TextView t1;
        TextView v1;
        RelativeLayout r2;
        TextView t2;
        TextView v2;
        RelativeLayout r3;
        TextView t3;
        TextView v3;
        RelativeLayout r4;
        TextView t4;
        TextView v4;
    }
}
