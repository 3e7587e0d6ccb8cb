/*
 * Builds the six-row RS485 settings list (data bits, parity, stop bits, device address, baud rate
 * and enable) from a block of big-endian 16-bit values. Tapping a row opens a picker or input
 * dialog. decode() turns the block into display strings in mListValues, and getView shows them, so
 * decode must run before any row can appear. Reads use byte offsets 0 to 10, while writes go to
 * registers 3 to 8, one per row. So row k is read at offset 2k and written to register k + 3. Each
 * write is sent through a new SolarRequest carrying the success callback.
 */
package com.lanmevia.solarassist.device.device.ea20_40ktlsi.adapter;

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
 * * RS485设置界面的列表适配器
 */

public class EA20_40KRS485Adapter extends BaseAdapter {

    /**
     * * 各项的显示值，由decode()填充
     */
    private List<String> mListValues;
    /**
     * Row titles; their order must match the switch in getView and the order in which decode adds
     * values.
     */
    private final String[] mListNames;

    private LayoutInflater mInflater;
    private Context mContext;
    private final Runnable mSetSuccessCallback;
    /**
     * Held by reference. decode and every dialog preselect read it at call time, so new contents
     * in the caller's array show once decode runs again.
     */
    private byte[] mData;

    public EA20_40KRS485Adapter(Context context,
                                Runnable setSuccessCallback, byte[] data) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mSetSuccessCallback = setSuccessCallback;
        mData = data;
        mListNames = mContext.getResources().getStringArray(
                R.array.ea20_40ktlsi_485_items);
        // Starts empty with only a capacity, so getCount is 0 until decode fills it.
        mListValues = new ArrayList<>(mListNames.length);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder1 holder1;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_common, parent, false);
            holder1 = new ViewHolder1();
            holder1.title = (TextView) convertView
                    .findViewById(R.id.textview_title);
            holder1.value = (TextView) convertView
                    .findViewById(R.id.textview_value);
            convertView.setTag(holder1);
        } else {
            holder1 = (ViewHolder1) convertView.getTag();
        }
        final int offset = position;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row positions map to handlers in the same order that decode adds values; any
                // other position does nothing.
                switch (offset) {
                    case 0:
                        handleDataBite();
                        break;
                    case 1:
                        handleCheckBite();
                        break;
                    case 2:
                        handleStopBite();
                        break;
                    case 3:
                        handleAddress();
                        break;
                    case 4:
                        handleBaud();
                        break;
                    case 5:
                        handleEnableBite();
                        break;
                }

            }
        });
        holder1.title.setText(mListNames[position]);
        // Indexes mListValues, so this depends on decode having added an entry for this position.
        holder1.value.setText(mListValues.get(position));
        return convertView;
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
        // Counts decoded values, not names, so the list is empty until decode runs and has six
        // rows after it does.
        return mListValues.size();
    }

    /**
     * Clears and re-adds all six values in row order, so it can be called again after mData
     * changes, followed by notifyDataSetChanged.
     */
    public void decode() {
        mListValues.clear();
        // 数据位解析(项目0,地址0-1)
        int data = SolarByteHelper.getIntFromByte2Big(mData, 0);
        // Out-of-range raw values show a fallback instead of failing: data bits other than 8 or 9
        // show "8".
        if (data != 8 && data != 9) {
            mListValues.add("8");
        } else {
            mListValues.add(data + "");
        }

        // 校验位解析(项目1,地址2-3)
        int check = SolarByteHelper.getIntFromByte2Big(mData, 2);
        String[] arrayChecks = mContext.getResources().getStringArray(
                R.array.ea20_40ktlsi_485_parity);
        // Parity codes 1 to 3 map to entries 0 to 2 of the parity array, so 2 shows the second
        // entry; any other code shows the first.
        if (check != 1 && check != 2 && check != 3) {
            mListValues.add(arrayChecks[0]);
        } else {
            mListValues.add(arrayChecks[check - 1]);
        }

        // 停止位解析(项目2,地址4-5)
        int stop = SolarByteHelper.getIntFromByte2Big(mData, 4);
        if (stop != 1 && stop != 2) {
            mListValues.add("1");
        } else {
            mListValues.add(stop + "");
        }

        // 设备地址解析(项目3,地址6-7)
        int address = SolarByteHelper.getIntFromByte2Big(mData, 6);
        // The device address is shown raw, with no range check.
        mListValues.add(address + "");

        // 波特率解析(项目4,地址8-9)
        int baud = SolarByteHelper.getIntFromByte2Big(mData, 8);
        String[] arrayBauds = mContext.getResources().getStringArray(
                R.array.ea20_40ktlsi_485_burdrate);
        // Baud is stored as an index into the baud-rate array. Values 0 to 8 pick that entry, and
        // any other value shows "9600".
        if (baud >= 0 && baud <= 8) {
            mListValues.add(arrayBauds[baud]);
        } else {
            mListValues.add("9600");
        }

        // 使能(项目5,地址10-11)
        int able = SolarByteHelper.getIntFromByte2Big(mData, 10);
        // Any nonzero value counts as enabled.
        if (able == 0) {
            mListValues.add(mContext.getResources().getString(
                    R.string.activity_RS485_not_enable));
        } else {
            mListValues.add(mContext.getResources().getString(
                    R.string.activity_RS485_enable));
        }
    }

    /**
     * * 对应地址6 设备地址 1-250
     */
    private void handleAddress() {
        // Writes register 6, which matches row 3 under the k + 3 rule. Input is limited to 1 to
        // 250 with default 1.
        new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true)
                .sendDataWithEditDialog(6, null,
                        250, 1, 1);
    }

    /**
     * * 对应地址8波特率
     */
    private void handleBaud() {
        // Preselects the stored index, falling back to entry 0 outside 0 to 8, and writes the
        // chosen index unchanged to register 7.
        int index = SolarByteHelper.getIntFromByte2Big(mData, 8);
        if (index < 0 || index > 8) {
            index = 0;
        }
        new AlertDialog.Builder(mContext)
                .setTitle(
                        mContext.getResources().getString(
                                R.string.activity_rs485_title_baud))
                .setCancelable(false)
                .setSingleChoiceItems(R.array.ea20_40ktlsi_485_burdrate, index,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                new SolarRequest(mContext,
                                        mSetSuccessCallback)
                                        .sendData(7, (short) which);
                            }
                        }).setNegativeButton(R.string.cancel,null).create().show();
    }

    /**
     * *地址0 数据位
     */
    private void handleDataBite() {
        int v = SolarByteHelper.getIntFromByte2Big(mData, 0);
        // A stored 8 or 9 becomes index 0 or 1. The choice is written back as which + 8 to
        // register 3, so picking "9" sends 9.
        int index = v - 8;
        if (index < 0 || index > 1) {
            index = 0;
        }
        new AlertDialog.Builder(mContext)
                .setTitle(
                        mContext.getResources().getString(
                                R.string.activity_rs485_title_data))
                .setCancelable(false)
                .setSingleChoiceItems(new String[]{"8", "9"}, index,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                new SolarRequest(mContext,
                                        mSetSuccessCallback)
                                        .sendData(3, (short) (which + 8));
                            }
                        }).setNegativeButton(R.string.cancel,null).create().show();
    }

    /**
     * *地址2 校验位
     */
    private void handleCheckBite() {
        int v = SolarByteHelper.getIntFromByte2Big(mData, 2);
        // Parity code 1 to 3 becomes index 0 to 2, and the write adds the 1 back, so choosing the
        // third entry sends 3 to register 4.
        int index = v - 1;
        if (index < 0 || index > 2) {
            index = 0;
        }
        new AlertDialog.Builder(mContext)
                .setTitle(
                        mContext.getResources().getString(
                                R.string.activity_rs485_title_check))
                .setCancelable(false)
                .setSingleChoiceItems(R.array.ea20_40ktlsi_485_parity, index,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                new SolarRequest(mContext,
                                        mSetSuccessCallback)
                                        .sendData(4, (short) (which + 1));
                            }
                        }).setNegativeButton(R.string.cancel,null).create().show();
    }

    /**
     * * 对应地址4 停止位
     */
    private void handleStopBite() {
        int v = SolarByteHelper.getIntFromByte2Big(mData, 4);
        // Stop bits 1 or 2 become index 0 or 1 and are written back as which + 1 to register 5.
        int index = v - 1;
        if (index < 0 || index > 1) {
            index = 0;
        }
        new AlertDialog.Builder(mContext)
                .setTitle(
                        mContext.getResources().getString(
                                R.string.activity_rs485_title_stop))
                .setCancelable(false)
                .setSingleChoiceItems(new String[]{"1", "2"}, index,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                new SolarRequest(mContext,
                                        mSetSuccessCallback)
                                        .sendData(5, (short) (which + 1));
                            }
                        }).setNegativeButton(R.string.cancel,null).create().show();
    }

    /**
     * * 对应地址10 设置485使能
     */
    private void handleEnableBite() {
        // Only 0 and 1 preselect their own entry. The chosen index goes straight to register 8: 0
        // for not enabled and 1 for enabled.
        int index = SolarByteHelper.getIntFromByte2Big(mData, 10);
        if (index < 0 || index > 1) {
            index = 0;
        }
        new AlertDialog.Builder(mContext)
                .setTitle(
                        mContext.getResources().getString(
                                R.string.activity_rs485_title_enable))
                .setCancelable(false)
                .setSingleChoiceItems(
                        new String[]{
                                mContext.getResources().getString(
                                        R.string.activity_RS485_not_enable),
                                mContext.getResources().getString(
                                        R.string.activity_RS485_enable)},
                        index, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                new SolarRequest(mContext,
                                        mSetSuccessCallback)
                                        .sendData(8, (short) which);
                            }
                        }).setNegativeButton(R.string.cancel,null).create().show();
    }

    /**
     * Stored in each row's tag so that recycled rows reuse their TextViews.
     */
    private class ViewHolder1 {
        public TextView title;
        public TextView value;
    }
}
