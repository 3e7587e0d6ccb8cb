/*
 * Shows and edits the device's serial communication settings: address, encryption code, parity,
 * stop bits and baud rate. decode() turns the bytes in mData into five display strings. A click on
 * a row opens either a SolarRequest edit dialog or a single-choice AlertDialog, depending on the
 * row. The address and encryption code share register 0x0008 as its high and low bytes, and parity
 * and stop bits share register 0x0009 the same way. Each edit that writes half of a register puts
 * the other half back from mData, so the value in that byte is preserved.
 */
package com.lanmevia.solarassist.device.device.ea1_5ktlsi.adapter;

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

public class EA1_5kSCIAdapter extends BaseAdapter {
    private Context mContext;
    private final LayoutInflater mInflater;
    private final Runnable mSetSuccessCallback;

    private static final int mAddressOffset = 0x08;

    /**
     * From decode(), the layout of mData is: byte 0 is the address, byte 1 the encryption code,
     * byte 2 the parity, byte 3 the stop bits, and the two bytes at offset 4 the baud rate. The
     * array must therefore hold at least 6 bytes.
     */
    private byte[] mData;
    private final String[] mListNames;
    private List<String> mListValues;

    /**
     * 构造方法
     */
    public EA1_5kSCIAdapter(Context context, Runnable successCallback, byte[] data) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mSetSuccessCallback = successCallback;

        mData = data;

        mListNames = mContext.getResources().getStringArray(R.array.ea1_5ktlsi_sci_group);
        // Unlike the other adapters, no placeholders are added here. getCount is 0 and the list is
        // empty until decode() runs.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_common, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView
                    .findViewById(R.id.textview_title);
            holder.value = (TextView) convertView
                    .findViewById(R.id.textview_value);
            convertView.setTag(holder);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (((ViewHolder) v.getTag()).position) {
                        case 0: {
                            // Changing the address uses its own Runnable in place of
                            // mSetSuccessCallback. A success shows a confirmation dialog, and the
                            // caller's callback is not run for this row.
                            final Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    new AlertDialog.Builder(mContext)
                                            .setTitle(mContext.getResources().getString(R.string.fragment_main_tip))
                                            .setCancelable(false)
                                            .setMessage(mContext.getString(R.string.communication_address_modify_success))
                                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                                // The positive button has an empty handler.
                                                // AlertDialog buttons close the dialog on their own,
                                                // so tapping it only dismisses the dialog.
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            }).create().show();
                                }
                            };
                            // 修改高字节时保留低字节（通讯加密）
                            int communicationEncryptedCode = SolarByteHelper.getIntFromByte(mData[1]);
                            new SolarRequest(mContext, runnable)
                                    .setHasDefault(true)
                                    .sendHighDataWithEditDialog(0x0008, null, 255, 1, 1, communicationEncryptedCode);
                        }
                        break;
                        case 1:
                            // 通讯加密
                            int communicationAddress = SolarByteHelper.getIntFromByte(mData[0]);
                            new SolarRequest(mContext, mSetSuccessCallback)
                                    .setHasDefault(true)
                                    .sendLowerDataWithEditDialog(0x0008, null, 9, 1, 1, communicationAddress);
                            break;
                        case 2: {
                            // 检验位
                            long stopCheck = SolarByteHelper.getIntFromByte(mData[2]);
                            long stopBit = SolarByteHelper.getIntFromByte(mData[3]);
                            int parity_position = (int) stopCheck;
                            // A parity byte outside 0 to 2 preselects the first choice rather than
                            // passing an index the dialog cannot show.
                            if (stopCheck < 0 || stopCheck > 2) {
                                parity_position = 0;
                            }
                            new AlertDialog.Builder(mContext)
                                    .setTitle(mContext.getResources().getString(R.string.sci_parity))
                                    .setCancelable(false)
                                    .setSingleChoiceItems(R.array.ea1_5ktlsi_sci_parity, parity_position,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    // The chosen parity index goes in the high byte and
                                                    // the current stop bits in the low byte. For
                                                    // example, picking index 2 with stop bits 1 sends 2
                                                    // * 256 + 1 = 513, which is 0x0201.
                                                    new SolarRequest(mContext, mSetSuccessCallback)
                                                            .sendData(0x0009, (short) (which * 16 * 16 + stopBit));
                                                }
                                            })
                                    .setNegativeButton(R.string.cancel, null)
                                    .create()
                                    .show();
                        }
                        break;
                        case 3: {
                            // In this case the variables are the other way round: stopCheck holds
                            // byte 3 (the stop bits) and stopBit holds byte 2 (the parity), which
                            // is written back unchanged.
                            final long stopCheck = SolarByteHelper.getIntFromByte(mData[3]);
                            final long stopBit = SolarByteHelper.getIntFromByte(mData[2]);
                            // Stop bits 1 or 2 map to choices 0 or 1. Any other byte preselects
                            // choice 0, which is "1".
                            int stop_position = (int) stopCheck - 1;
                            if (stop_position < 0 || stop_position > 1) {
                                stop_position = 0;
                            }
                            new AlertDialog.Builder(mContext)
                                    .setTitle(mContext.getResources().getString(R.string.sci_stop))
                                    .setCancelable(false)
                                    .setSingleChoiceItems(new String[]{"1", "2"}, stop_position,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    new SolarRequest(mContext, mSetSuccessCallback)
                                                            .sendData(0x0009, (short) ((which + 1) + stopBit * 16 * 16));
                                                }
                                            }).setNegativeButton(R.string.cancel, null).create().show();
                        }
                        break;
                        case 4: {
                            final Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    new AlertDialog.Builder(mContext)
                                            .setTitle(mContext.getResources().getString(R.string.fragment_main_tip))
                                            .setCancelable(false)
                                            .setMessage(mContext.getString(R.string.baud_modify_success))
                                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            }).create().show();
                                }
                            };
                            // The current baud rate is matched against the entries of the rate
                            // array to find which choice to preselect. Each entry is parsed with
                            // Integer.valueOf, so every entry must be a plain decimal number.
                            final long baudRate = SolarByteHelper.getIntFromByte2Big(mData, 4);
                            int position = -1;
                            String[] list = mContext.getResources().getStringArray(R.array.ea1_5ktlsi_sci_burdrate);
                            for (int index = 0, count = list.length; index < count; index++) {
                                if (baudRate == Integer.valueOf(list[index])) {
                                    position = index;
                                    break;
                                }
                            }
                            // When the stored rate matches no entry, index 3 is preselected, so
                            // the rate array needs at least four entries.
                            if (position == -1) {
                                position = 3;
                            }
                            // finalList refers to the same array as list and is the one the choice
                            // listener reads.
                            final String[] finalList = list;
                            new AlertDialog.Builder(mContext)
                                    .setTitle(mContext.getResources().getString(R.string.sci_baud))
                                    .setCancelable(false)
                                    .setSingleChoiceItems(R.array.ea1_5ktlsi_sci_burdrate, position,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    // Picking the entry that matches the current rate
                                                    // sends nothing.
                                                    if (Integer.valueOf(finalList[which]) != baudRate) {
                                                        int baud = Integer.valueOf(finalList[which]);
                                                        // The cast keeps only the low 16 bits. A rate such
                                                        // as 38400 is passed as a negative short with the
                                                        // same bit pattern. Success runs the local Runnable,
                                                        // which shows the baud-change dialog.
                                                        new SolarRequest(mContext, runnable).sendData(0x000A, (short) baud);
                                                    }
                                                }
                                            }).setNegativeButton(R.string.cancel, null).create().show();
                        }
                        break;
                        default:
                            break;
                    }
                }
            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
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
        // Builds the five values in row order. That order must match the titles array and the
        // click cases, because getView uses one position for both.
        mListValues.clear();
        long communicationAddress = SolarByteHelper.getIntFromByte(mData[0]);
        mListValues.add(communicationAddress + "");
        // 通讯加密
        long communicationEncryptedCode = SolarByteHelper.getIntFromByte(mData[1]);
        mListValues.add(communicationEncryptedCode + "");
        // 检验位
        long stopCheck = SolarByteHelper.getIntFromByte(mData[2]);
        // Parity 0, 1 and 2 map to the no, odd and even parity strings. Any other byte value is
        // shown as its number.
        if (stopCheck == 0) {                                                                 // 检验位：2-偶校验、1-奇校验、0-无校验
            mListValues.add(mContext.getResources().getString(R.string.no_parity));
        } else if (stopCheck == 1) {
            mListValues.add(mContext.getResources().getString(R.string.odd_parity));
        } else if (stopCheck == 2) {
            mListValues.add(mContext.getResources().getString(R.string.even_parity));
        } else {
            mListValues.add(stopCheck + "");
        }

        // 停止位
        long stopBit = SolarByteHelper.getIntFromByte(mData[3]);
        // A stop-bit byte other than 1 or 2 is shown as "1", which matches the choice that the
        // click dialog preselects for such values.
        if (stopBit == 1 || stopBit == 2) {                                               // 停止位：2-两停止位、1-一个停止位
            mListValues.add(stopBit + "");
        } else {
            mListValues.add("1");
        }
        // 波特率
        long baudRate = SolarByteHelper.getIntFromByte2Big(mData, 4);
        mListValues.add(baudRate + "");
    }

}
