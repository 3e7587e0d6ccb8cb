/*
 * Shows the network registers read by EA20_50KNetSetActivity and writes a changed value back
 * through SolarRequest. getView turns each row into one cell (DHCP, port) or four byte cells
 * (addresses), reading words with getWord and single bytes with getByte from the shared array. A
 * click on a cell is handled by a CellClickHandle made for that row and cell, which opens a choice
 * or edit dialog and on success runs the activity's callback, which reads the registers again.
 */
package com.lanmevia.solarassist.device.device.common.adapter;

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

/**
 * Network settings, registers 0x6000 - 0x600B, big-endian words in mData. Row 0 is DHCP (0x6000,
 * 0 off, 1 on); rows 1 to 5 are IPv4 addresses of two registers each, first register = bytes 1
 * and 2, second = bytes 3 and 4 (IP, subnet mask, gateway, DNS, server); row 6 is the server port
 * (0x600B). Each byte of an address is edited on its own, the other byte of its register kept.
 */
public class EA20_50KNetSetAdapter extends BaseAdapter {
    /**
     * Register held at mData[0]; getWord turns a register number into a byte offset from it.
     */
    private static final int mAddressOffset = 0x6000;
    private static final int ROW_DHCP = 0;
    private static final int ROW_PORT = 6;
    private LayoutInflater mInflater;
    private Context mContext;
    private String[] mListNames;
    /**
     * Owned by the activity, which refills it in place; this adapter only reads it, and changes
     * reach the device only through SolarRequest.
     */
    private byte[] mData;
    private Runnable mSetSuccessCallback;

    public EA20_50KNetSetAdapter(Context context, Runnable runnable, byte[] data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mSetSuccessCallback = runnable;
        mData = data;
        mListNames = mContext.getResources().getStringArray(R.array.ea20_50k_net_setting);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_ea20_50k_engineer_bt2_3_4_ex, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            int[] cells = {R.id.r1, R.id.r2, R.id.r3, R.id.r4};
            int[] titles = {R.id.t1_title, R.id.t2_title, R.id.t3_title, R.id.t4_title};
            int[] values = {R.id.t1_value, R.id.t2_value, R.id.t3_value, R.id.t4_value};
            for (int i = 0; i < 4; i++) {
                holder.cells[i] = convertView.findViewById(cells[i]);
                holder.titles[i] = (TextView) convertView.findViewById(titles[i]);
                holder.values[i] = (TextView) convertView.findViewById(values[i]);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(mListNames[position]);
        // Every row other than DHCP and port is drawn as an address row.
        boolean isAddress = position != ROW_DHCP && position != ROW_PORT;
        for (int i = 0; i < 4; i++) {
            // Only cell 0 shows on the DHCP and port rows.
            holder.cells[i].setVisibility(i == 0 || isAddress ? View.VISIBLE : View.GONE);
            // Listeners are replaced on every bind, so a recycled row edits its own registers.
            holder.cells[i].setOnClickListener(new CellClickHandle(position, i));
            holder.titles[i].setText(isAddress ? String.format(mContext.getString(R.string.ea20_50k_net_byte), i + 1) : "");
        }
        if (position == ROW_DHCP) {
            // Any value other than 1 shows as off.
            holder.values[0].setText(getWord(mAddressOffset) == 1
                    ? R.string.activity_RS485_enable : R.string.activity_RS485_not_enable);
        } else if (position == ROW_PORT) {
            // Register 0x6000 + 6 * 2 - 1 = 0x600B, at byte offset 22; the click handler writes
            // the same address.
            holder.values[0].setText(String.valueOf(getWord(mAddressOffset + ROW_PORT * 2 - 1)));
        } else {
            for (int i = 0; i < 4; i++) {
                holder.values[i].setText(String.valueOf(getByte(position, i)));
            }
        }
        return convertView;
    }

    private int getWord(int address) {
        // Example: 0x600B gives offset (0x600B - 0x6000) * 2 = 22, so bytes 22 and 23 form the
        // big-endian word.
        return SolarByteHelper.getIntFromByte2Big(mData, (address - mAddressOffset) * 2);
    }

    /**
     * Byte n (0 to 3) of the address in row: the high byte of its first register comes first.
     */
    private int getByte(int row, int n) {
        // Row r starts at register 0x6000 + 2r - 1, byte offset (2r - 1) * 2. Example: row 5
        // starts at 0x6009, offset 18, so byte n is mData[18 + n].
        return SolarByteHelper.getIntFromByte(mData[(row * 2 - 1) * 2 + n]);
    }

    private class ViewHolder {
        TextView title;
        View[] cells = new View[4];
        TextView[] titles = new TextView[4];
        TextView[] values = new TextView[4];
    }

    private class CellClickHandle implements View.OnClickListener {
        private int mRow;
        private int mCell;

        CellClickHandle(int row, int cell) {
            mRow = row;
            mCell = cell;
        }

        @Override
        public void onClick(View v) {
            if (mRow == ROW_DHCP) {
                // The dialog preselects the current state; its items are in register-value order,
                // so the chosen index is the value written.
                int selected = getWord(mAddressOffset) == 1 ? 1 : 0;
                String[] items = {mContext.getString(R.string.activity_RS485_not_enable),
                        mContext.getString(R.string.activity_RS485_enable)};
                new AlertDialog.Builder(mContext).setTitle(mListNames[ROW_DHCP])
                        .setNegativeButton(R.string.cancel, null)
                        .setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The index is written as the new register value, and the callback
                                // rereads on success.
                                new SolarRequest(mContext, mSetSuccessCallback).sendData(mAddressOffset, (short) which);
                            }
                        })
                        .create()
                        .show();
            } else if (mRow == ROW_PORT) {
                int address = mAddressOffset + ROW_PORT * 2 - 1;
                new SolarRequest(mContext, mSetSuccessCallback)
                        .sendDataWithEditDialog(address, mListNames[ROW_PORT], 65535, 1, getWord(address));
            } else {
                // Bytes 1 and 3 are the high bytes of their registers, bytes 2 and 4 the low ones.
                int address = mAddressOffset + mRow * 2 - 1 + mCell / 2;
                String msg = mListNames[mRow] + " " + String.format(mContext.getString(R.string.ea20_50k_net_byte), mCell + 1);
                SolarRequest request = new SolarRequest(mContext, mSetSuccessCallback);
                // Even cells write the high byte and pass the next cell's byte as the low byte to
                // keep; odd cells write the low byte and keep the previous cell's. Example: row 2,
                // cell 3 is the low byte of register 0x6000 + 3 + 1 = 0x6004, kept with cell 2 as
                // its high byte.
                if (mCell % 2 == 0) {
                    request.sendHighDataWithEditDialog(address, msg, 255, 0, getByte(mRow, mCell), getByte(mRow, mCell + 1));
                } else {
                    request.sendLowerDataWithEditDialog(address, msg, 255, 0, getByte(mRow, mCell), getByte(mRow, mCell - 1));
                }
            }
        }
    }
}
