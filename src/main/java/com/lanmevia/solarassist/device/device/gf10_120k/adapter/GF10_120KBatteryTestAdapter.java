/*
 * Shows one labelled row per string in the supplied array and turns a tap on any of the first
 * three rows into a confirmation dialog. If the user accepts, the dialog sends a fixed value of -1
 * through SolarRequest to an address chosen by the row. getView builds or reuses a row and stores
 * the row's current position in its holder. The click listener reads that position back at tap
 * time, and sendSolarRequest handles both the dialog and the send.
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

public class GF10_120KBatteryTestAdapter extends BaseAdapter {
    private Context mContext;
    private final LayoutInflater mInflater;

    private final String[] mListNames;

    public GF10_120KBatteryTestAdapter(Context context, String[] listNames) {
        this.mContext = context;
        this.mListNames = listNames;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = null;
        ViewHolder1 vh = null;

        if (convertView == null) {
            v = mInflater.inflate(R.layout.item_common, parent, false);
            vh = new ViewHolder1();
            vh.title = (TextView) v.findViewById(R.id.textview_title);

            v.setTag(vh);
            // The listener is attached once per inflated row and reads the position from the tag
            // instead of capturing it, because a recycled row may now show a different item. Taps
            // on position 3 or higher fall through the switch and do nothing.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (((ViewHolder1) v.getTag()).position) {
                        case 0:
                            // Each row passes its own label as the dialog text, so row 1 sends
                            // address 6 with a prompt built from mListNames[1].
                            sendSolarRequest(5, ((short) -1), mListNames[0]);
                            break;
                        case 1:
                            sendSolarRequest(6, ((short) -1), mListNames[1]);
                            break;
                        case 2:
                            sendSolarRequest(8, ((short) -1), mListNames[2]);
                            break;
                    }
                }
            });
        } else {
            v = convertView;
            vh = (ViewHolder1) v.getTag();
        }
        vh.title.setText(mListNames[position]);
        // This must be updated on every bind, whether the row is new or reused, or the click
        // listener would act on the row's previous position.
        vh.position = position;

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
        return mListNames.length;
    }

    private class ViewHolder1 {
        public TextView title;
        public int position;
    }

    private void sendSolarRequest(final int address, final short value, final String msg) {
        // For example, a label "Start" becomes the prompt "Start ?". The dialog cannot be
        // cancelled by tapping outside it. The negative button has no listener, so it only closes
        // the dialog; only the positive button sends.
        String message = msg + " ?";
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setMessage(message)
                .setCancelable(false)
                .setNegativeButton(mContext.getResources().getString(R.string.no), null)
                .setPositiveButton(mContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new SolarRequest(mContext).sendData(address, value);
                    }
                })
                .create().show();
    }
}
