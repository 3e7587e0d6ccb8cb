/*
 * Lists RS485 settings (address, baud rate, parity and stop bits) decoded from a byte array, and
 * opens a dialog on each row tap that writes a new value to the device. decode() must run before
 * the list is shown, because getCount reports the size of mListValues, which stays empty until
 * decode fills it with four strings. The click handlers read the current setting straight from the
 * same mData array. Each write goes through a SolarRequest built with mSetSuccessCallback, so the
 * caller can react after a successful set.
 */
package com.lanmevia.solarassist.device.device.gf10_120k.adapter;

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

public class GF10_120KRS485Adapter extends BaseAdapter {

    private Context mContext;
    private final LayoutInflater mInflater;
    private final String[] mListNames;//控件列表名称
    /**
     * Filled only by decode(), with one entry per row in the same order as mListNames. The
     * capacity is sized from the names, but the list starts empty.
     */
    private List<String> mListValues;//数据列表


    /**
     * The constructor keeps the caller's array reference, so later changes the caller makes to it
     * are seen by the next decode and by the dialogs.
     */
    private byte[] mData;//数据

    //设置成功的回调
    private final Runnable mSetSuccessCallback;

    public GF10_120KRS485Adapter(Context context, Runnable successCallback, byte[] data) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        mSetSuccessCallback = successCallback;
        mData = data;
        mListNames = mContext.getResources().getStringArray(R.array.gf10_120k_485);
        mListValues = new ArrayList<>(mListNames.length);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v;
        ViewHolder vh;

        if (convertView == null) {
            v = mInflater.inflate(R.layout.item_common, parent, false);
            vh = new ViewHolder();
            vh.title = (TextView) v.findViewById(R.id.textview_title);
            vh.value = (TextView) v.findViewById(R.id.textview_value);

            v.setTag(vh);
            // Reads the row position from the holder at tap time, because a recycled row may be
            // bound to a different position than when it was inflated.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (((ViewHolder) v.getTag()).position) {
                        case 0://address
                            handleAddressBit();
                            break;
                        case 1://baud
                            handleBaudBit();
                            break;
                        case 2://check
                            handleCheckBit();
                            break;
                        case 3://stop
                            handleStopBit();
                            break;
                    }
                }
            });
        } else {
            v = convertView;
            vh = (ViewHolder) v.getTag();
        }
        vh.position = position;
        vh.title.setText(mListNames[position]);
        vh.value.setText(mListValues.get(position));

        return v;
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
        // Reports zero rows until decode() has run, so the list never asks for a value that is not
        // there yet.
        return mListValues.size();
    }

    private class ViewHolder {
        public TextView title;
        public TextView value;
        public int position;
    }

    public void decode() {
        mListValues.clear();

        //地址
        int address = SolarByteHelper.getIntFromByte2Big(mData, 0);
        // Addresses outside 1 to 247 are shown as "1"; for example, a raw 0 or 300 both display as
        // 1.
        if (address < 1 || address > 247) {
            mListValues.add("1");
        } else {
            mListValues.add(address + "");
        }

        //波特率
        int baud = SolarByteHelper.getIntFromByte2Big(mData, 2);
        // The raw baud value is one-based: raw 1 selects arrayBaud[0]. Raw 0, or any value past
        // the end of the array, shows "9600".
        int index = baud - 1;
        String[] arrayBaud = mContext.getResources().getStringArray(R.array.gf10_120k_485_baud);
        if (index >= 0 && index < arrayBaud.length) {
            mListValues.add(arrayBaud[index]);
        } else {
            mListValues.add("9600");
        }

        //校验位
        int check = SolarByteHelper.getIntFromByte2Big(mData, 6);
        // Parity comes from byte offset 6, so the two bytes at offset 4 are skipped. Values 0 to 2
        // index the parity array directly, and anything else shows entry 0.
        String[] arrayCheck = mContext.getResources().getStringArray(R.array.gf10_120k_485_parity);
        if (check == 0 || check == 1 || check == 2) {
            mListValues.add(arrayCheck[check]);
        } else {
            mListValues.add(arrayCheck[0]);
        }

        //停止位
        int stop = SolarByteHelper.getIntFromByte2Big(mData, 8);
        String[] arrayStop = mContext.getResources().getStringArray(R.array.gf10_120k_485_stop_bit);
        // Only 0 and 1 are accepted as stop-bit indexes read from offset 8; any other raw value
        // shows the first entry.
        if (stop == 0 || stop == 1) {
            mListValues.add(arrayStop[stop]);
        } else {
            mListValues.add(arrayStop[0]);
        }
    }

    private void handleAddressBit() {
        new SolarRequest(mContext, mSetSuccessCallback)
                .setHasDefault(true)
                .sendDataWithEditDialog(13, null, 247, 1, 1);
    }


    private void handleBaudBit() {
        // Uses the same one-based conversion as decode, so raw 3 preselects item 2. Out-of-range
        // values preselect the first item. The upper bound here is the fixed number 4, not the
        // array length.
        int index = SolarByteHelper.getIntFromByte2Big(mData, 2) - 1;
        if (index < 0 || index > 4) {
            index = 0;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(R.string.activity_rs485_title_baud))
                .setCancelable(false)
                .setSingleChoiceItems(R.array.gf10_120k_485_baud, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Writes which + 1 so the stored value stays one-based, matching how
                        // decode reads it; choosing the first item sends 1. The dialog closes on
                        // the first choice, with no separate confirm step.
                        new SolarRequest(mContext, mSetSuccessCallback)
                                .sendData(14, ((short) (which + 1)));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    private void handleCheckBit() {
        // Unlike baud, the parity value is used as a zero-based index as it is; anything outside 0
        // to 2 preselects item 0.
        int index = SolarByteHelper.getIntFromByte2Big(mData, 6);
        if (index < 0 || index > 2) {
            index = 0;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(R.string.activity_rs485_title_check))
                .setCancelable(false)
                .setSingleChoiceItems(R.array.gf10_120k_485_parity, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Sends the chosen index unchanged, so choosing the first parity item
                        // writes 0.
                        new SolarRequest(mContext, mSetSuccessCallback)
                                .sendData(16, ((short) (which)));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    private void handleStopBit() {
        // Stop bits follow the same zero-based scheme as parity, with only 0 and 1 treated as
        // valid.
        int index = SolarByteHelper.getIntFromByte2Big(mData, 8);
        if (index < 0 || index > 1) {
            index = 0;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getResources().getString(R.string.activity_rs485_title_stop))
                .setCancelable(false)
                .setSingleChoiceItems(R.array.gf10_120k_485_stop_bit, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new SolarRequest(mContext, mSetSuccessCallback)
                                .sendData(17, ((short) (which)));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }
}
