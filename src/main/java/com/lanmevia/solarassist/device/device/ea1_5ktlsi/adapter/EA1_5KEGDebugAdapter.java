/*
 * Shows a list of titled raw register values, where each row shows one two-byte value read from
 * mData at position × 2. Only when mSettingIndex is 3105 do the rows become tappable. In that case
 * rows 0 to 3 open a SolarRequest edit dialog for registers 105 to 108, and mSetSuccessCallback is
 * passed to each request.
 */
package com.lanmevia.solarassist.device.device.ea1_5ktlsi.adapter;

import android.content.Context;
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

public class EA1_5KEGDebugAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private Runnable mSetSuccessCallback;

	private int mSettingIndex;
	private byte[] mData;
	private List<String> mTitles;

	public EA1_5KEGDebugAdapter(Context context, Runnable SuccessCallback, String[] titles, byte[] data, int settingIndex) {
		mContext = context;
		mSetSuccessCallback = SuccessCallback;
		mInflater = LayoutInflater.from(mContext);
		mTitles = Arrays.asList(titles);
		mData = data;
		mSettingIndex = settingIndex;
	}

	@Override
	public int getCount() {
		return mTitles.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns the position itself, not the title.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	private class DebugViewHold {
		TextView mName ;
		TextView mValue ;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		DebugViewHold vh;

		if (view == null) {
			view = mInflater.inflate(R.layout.item_common, viewGroup, false);

			vh = new DebugViewHold();
			vh.mName = view.findViewById(R.id.textview_title);
			vh.mValue = view.findViewById(R.id.textview_value);
			view.setTag(vh);
		} else {
			vh = (DebugViewHold) view.getTag();
		}

		vh.mName.setText(mTitles.get(position));

		// Row n reads bytes 2n and 2n+1, so mData needs at least two bytes for each title.
		String value = SolarByteHelper.getIntFromByte2Big(mData, position * 2) + " ";
		vh.mValue.setText(value);

		// The listener is attached only in this mode, and it captures the final position so that
		// the tapped row sends the register for its own index.
		if (mSettingIndex == 3105) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rows 0 to 3 map to registers 105 to 108; any later row has no case and does
					// nothing when tapped.
					switch (position) {
					case 0:
						(new SolarRequest(mContext, mSetSuccessCallback)).setHasDefault(false).sendDataWithEditDialog(105, null, 5000, 0, 0);
						break;
					case 1:
						(new SolarRequest(mContext, mSetSuccessCallback)).setHasDefault(false).sendDataWithEditDialog(106, null, 5000, 0, 0);
						break;
					case 2:
						(new SolarRequest(mContext, mSetSuccessCallback)).setHasDefault(false).sendDataWithEditDialog(107, null, 5000, 0, 0);
						break;
					case 3:
						(new SolarRequest(mContext, mSetSuccessCallback)).setHasDefault(false).sendDataWithEditDialog(108, null, 5000, 0, 0);
						break;
					}
				}
			});
		}

		return view;
	}
}
