/*
 * Feeds a fixed four-row list of remote commands and turns a row tap into a confirmed device
 * write. The constructor loads the four labels once. getView binds a label and stores the row
 * position in the row's ViewHolder1, and the click listener reads that position back to pick an
 * address. sendSolarRequest asks for yes or no and hands the address and value to SolarRequest
 * only on yes.
 */
package com.lanmevia.solarassist.device.device.gf500_3000w.adapter;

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

/**
 * 远程努力端口的ListView Adapter
 */
public class GF500_3000WRemoteAdapter extends BaseAdapter {
    private Context mContext;
    private final LayoutInflater mInflater;
    /**
     * Row labels in display order. Index i must match case i in the click switch, and the array
     * length sets getCount.
     */
    private final String[] mListNames;

    public GF500_3000WRemoteAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mListNames = new String[]{
                mContext.getResources().getString(R.string.activity_gf_remote_battery_on),
                mContext.getResources().getString(R.string.activity_gf_remote_battery_low),
                mContext.getResources().getString(R.string.activity_gf_remote_cancle_test),
                mContext.getResources().getString(R.string.activity_gf_remote_clean_alter)
        };
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder1 holder;
        if (convertView == null) {
            view = mInflater.inflate(R.layout.item_common, parent, false);
            holder = new ViewHolder1();
            holder.title = (TextView) view.findViewById(R.id.textview_title);
            view.setTag(holder);
            // The listener is attached once per inflated view, not on every bind. It therefore
            // reads the position from the tag at click time instead of capturing the position
            // parameter, so a recycled view sends the command for the row it now shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (((ViewHolder1) v.getTag()).position) {
                        // Each row has its own address, 61448 to 61451 in row order, and always
                        // uses value -1. Any other position matches no case and sends nothing.
                        case 0:
                            sendSolarRequest(61448, (short) -1,
                                    mContext.getResources().getString(R.string.activity_gf_remote_battery_on));
                            break;
                        case 1:
                            sendSolarRequest(61449, (short) -1,
                                    mContext.getResources().getString(R.string.activity_gf_remote_battery_low));
                            break;
                        case 2:
                            sendSolarRequest(61450, (short) -1,
                                    mContext.getResources().getString(R.string.activity_gf_remote_cancle_test));
                            break;
                        case 3:
                            sendSolarRequest(61451, (short) -1,
                                    mContext.getResources().getString(R.string.activity_gf_remote_clean_alter));
                            break;
                    }
                }
            });
        } else {
            view = convertView;
            holder = (ViewHolder1) view.getTag();
        }
        // Position is rewritten on every bind, reused views included, which keeps the click target
        // in step with the visible label.
        holder.title.setText(mListNames[position]);
        holder.position = position;
        return view;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position itself; there is no separate data object per row.
        return position;
    }

    @Override
    public int getCount() {
        return mListNames.length;
    }

    private class ViewHolder1 {
        public TextView title;
        public int position;
    }

    /**
     * 发送远程端口控制信号
     */
    private void sendSolarRequest(final int address, final short value, String msg) {
        // The row label becomes the confirmation question with " ?" appended. The dialog cannot be
        // cancelled, so the user must choose yes or no.
        String message = msg + " ?";
        new AlertDialog.Builder(mContext)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(
                        mContext.getResources().getString(R.string.no),
                        null)
                .setPositiveButton(
                        mContext.getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new SolarRequest(mContext).sendData(address, value);
                            }
                        }).create().show();
    }
}
