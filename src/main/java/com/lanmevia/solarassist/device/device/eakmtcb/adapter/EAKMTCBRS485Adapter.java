/*
 * Shows six RS485 communication settings taken from a block of raw register bytes and lets the
 * user change each one. decode() reads six big-endian 16-bit words from mData at byte offsets 0,
 * 2, 4, 6, 8 and 10, turns each into display text with a fallback for unexpected values, and fills
 * mListValues, which getCount and getView read. Until decode runs the list is empty. Tapping a row
 * picks a handler by row position; the handler reads the same word from mData to preselect a
 * choice, then writes the new value through SolarRequest to register mAddressOffset plus the row
 * index, passing mSetSuccessCallback along.
 */
package com.lanmevia.solarassist.device.device.eakmtcb.adapter;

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

public class EAKMTCBRS485Adapter extends BaseAdapter {

    // Register address of the first RS485 setting item
    private static final int mAddressOffset = 0x54;

    /**
     * getView indexes this array by position, so it needs at least as many entries as decode adds,
     * which is six.
     */
    private final String[] mListNames;
    /**
     * Only decode fills this list. The capacity argument adds no entries, so getCount returns 0
     * before the first decode.
     */
    private List<String> mListValues;

    private final LayoutInflater mInflater;
    private final Runnable mSetSuccessCallback;

    /**
     * Held by reference, so decode and the handlers read whatever bytes the array holds when they
     * run. It needs at least 12 bytes for the offset 10 read.
     */
    private byte[] mData;

    private Context mContext;

    public EAKMTCBRS485Adapter(Context context, Runnable setSuccessCallback, byte[] data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mSetSuccessCallback = setSuccessCallback;
        mData = data;

        mListNames = mContext.getResources().getStringArray(R.array.box_485_items);
        mListValues = new ArrayList<String>(mListNames.length);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder vh;

        // A listener is attached only when a view is inflated. It reads the position from the tag
        // at click time, so a recycled view acts for the row it currently shows.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.item_common, parent, false);

            vh = new ViewHolder();
            vh.title = (TextView) view.findViewById(R.id.textview_title);
            vh.value = (TextView) view.findViewById(R.id.textview_value);
            view.setTag(vh);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position n opens the handler for register 84 + n. Any other position does
                    // nothing.
                    switch (((ViewHolder) v.getTag()).position) {
                        case 0:
                            handleAddress84();
                            break;
                        case 1:
                            handleAddress85();
                            break;
                        case 2:
                            handleAddress86();
                            break;
                        case 3:
                            handleAddress87();
                            break;
                        case 4:
                            handleAddress88();
                            break;
                        case 5:
                            handleAddress89();
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            view = convertView;
            vh = (ViewHolder) view.getTag();
        }

        // This must be reset on every bind, or a recycled view's click would act for its old row.
        vh.position = position;
        vh.title.setText(mListNames[position]);
        vh.value.setText(mListValues.get(position));
        return view;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer.
        return position;
    }

    @Override
    public int getCount() {
        // Counts values, not names, so the list shows rows only after decode.
        return mListValues.size();
    }

    public void decode() {
        // Cleared first so a repeated decode replaces the six rows rather than appending six more.
        mListValues.clear();

        int address84 = SolarByteHelper.getIntFromByte2Big(mData, 0);
        mListValues.add("" + address84);

        int address85 = SolarByteHelper.getIntFromByte2Big(mData, 2);
        String baudRate[] = mContext.getResources().getStringArray(R.array.ea20_40ktlsi_485_burdrate);
        // Words 0 to 8 index the baud array, so it needs nine entries; for example, word 3 shows
        // baudRate[3]. Anything else shows the literal "9600".
        if (address85 < 0 || address85 > 8)
            mListValues.add("9600");
        else
            mListValues.add(baudRate[address85]);

        int address86 = SolarByteHelper.getIntFromByte2Big(mData, 4);
        // Data bits of 8 or 9 are shown as stored; any other value is shown as "8".
        if (address86 != 8 && address86 != 9)
            mListValues.add("8");
        else
            mListValues.add("" + address86);

        int address87 = SolarByteHelper.getIntFromByte2Big(mData, 6);
        String parity[] = mContext.getResources().getStringArray(R.array.ea20_40ktlsi_485_parity);
        // Stored values 1 to 3 show parity[0] to parity[2]; for example, 2 shows parity[1]. Any
        // other value shows parity[0], the same text as value 1.
        if (address87 == 1 || address87 == 2 || address87 == 3)
            mListValues.add(parity[address87 - 1]);
        else
            mListValues.add(parity[0]);

        int address88 = SolarByteHelper.getIntFromByte2Big(mData, 8);
        // Stop bits of 1 or 2 are shown as stored; anything else is shown as "1".
        if (address88 != 1 && address88 != 2)
            mListValues.add("1");
        else
            mListValues.add("" + address88);

        int address89 = SolarByteHelper.getIntFromByte2Big(mData, 10);
        // Zero shows the not-enabled text; any nonzero value shows the enabled text.
        if (address89 == 0)
            mListValues.add(mContext.getResources().getString(R.string.activity_RS485_not_enable));
        else
            mListValues.add(mContext.getResources().getString(R.string.activity_RS485_enable));
    }

    private void handleAddress84() {
        // Unlike the other rows, this value is typed into an edit dialog rather than chosen from a
        // list.
        new SolarRequest(mContext, mSetSuccessCallback).setHasDefault(true).sendDataWithEditDialog(mAddressOffset, null, 250, 1, 1);
    }

    private void handleAddress85() {
        int baudIndex = SolarByteHelper.getIntFromByte2Big(mData, 2);
        // An out-of-range word preselects the first entry, while decode shows "9600" for the same
        // word.
        if (baudIndex < 0 || baudIndex > 8)
            baudIndex = 0;

        // The dialog cannot be cancelled by back or outside taps. Only choosing an item sends a
        // value; Cancel has no listener and closes without writing.
        new android.support.v7.app.AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.activity_rs485_title_baud))
                .setCancelable(false)
                .setSingleChoiceItems(R.array.ea20_40ktlsi_485_burdrate, baudIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The list index itself is written, not the rate. For example, choosing
                        // the third entry sends 2 to register 0x55.
                        new SolarRequest(mContext, mSetSuccessCallback).sendData(mAddressOffset + 1, (short) which);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    private void handleAddress86() {
		int message86 = SolarByteHelper.getIntFromByte2Big(mData, 4);
		 // Stored 8 or 9 becomes preselected index 0 or 1; anything else falls back to index 0.
		 int dataIndex = message86 - 8;
		 if (dataIndex < 0 || dataIndex > 1)
		 	dataIndex = 0;
			 
		new AlertDialog.Builder(mContext)
				.setTitle(mContext.getResources().getString(R.string.activity_rs485_title_data))
				.setCancelable(false)
				.setSingleChoiceItems(new String[]{"8", "9"}, dataIndex, new DialogInterface.OnClickListener() {
	                @Override
	                 public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();

	                   new SolarRequest(mContext, mSetSuccessCallback).sendData(mAddressOffset + 2, (short) (which + 8));
	                 }
	             })
				.setNegativeButton(R.string.cancel, null)
				.create().show();
    }

    private void handleAddress87() {
        int message87 = SolarByteHelper.getIntFromByte2Big(mData, 6);
        // Stored 1 to 3 becomes index 0 to 2, matching the offset decode uses for the parity
        // array.
        int checkIndex = message87 - 1;
        if (checkIndex < 0 || checkIndex > 2)
            checkIndex = 0;

        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.activity_rs485_title_check))
                .setCancelable(false)
                .setSingleChoiceItems(R.array.ea20_40ktlsi_485_parity, checkIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Adding 1 turns the list index back into the stored code; choosing the
                        // second parity sends 2 to register 0x57.
                        new SolarRequest(mContext, mSetSuccessCallback).sendData(mAddressOffset + 3, (short) (which + 1));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    private void handleAddress88() {
        int message88 = SolarByteHelper.getIntFromByte2Big(mData, 8);
        // Stored 1 or 2 becomes index 0 or 1; anything else preselects "1".
        int stopIndex = message88 - 1;
        if (stopIndex < 0 || stopIndex > 1)
            stopIndex = 0;

        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.activity_rs485_title_stop))
                .setCancelable(false)
                .setSingleChoiceItems(new String[]{"1", "2"}, stopIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Choosing "2" gives which = 1 and sends 2 to register 0x58.
                        new SolarRequest(mContext, mSetSuccessCallback).sendData(mAddressOffset + 4, (short) (which + 1));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    private void handleAddress89() {
        int message89 = SolarByteHelper.getIntFromByte2Big(mData, 10);
        // Only 0 and 1 are valid indexes for the two-item list. Any other value preselects index
        // 0, even though decode shows such values as enabled.
        if (message89 < 0 || message89 > 1)
            message89 = 0;

        // The order matters: index 0 is not enabled and index 1 is enabled, so the chosen index is
        // the value written.
        String enableNotenable[] = new String[]{mContext.getResources().getString(R.string.activity_RS485_not_enable),
                mContext.getResources().getString(R.string.activity_RS485_enable)};

        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.activity_rs485_title_enable))
                .setCancelable(false)
                .setSingleChoiceItems(enableNotenable, message89, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Sends 0 or 1 to register 0x59.
                        new SolarRequest(mContext, mSetSuccessCallback).sendData(mAddressOffset + 5, (short) which);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    /**
     * Caches the two text views and the row's current position. getView updates the position on
     * every bind, and the click listener reads it.
     */
    class ViewHolder {
        public TextView title;
        public TextView value;
        public int position;
    }
}
