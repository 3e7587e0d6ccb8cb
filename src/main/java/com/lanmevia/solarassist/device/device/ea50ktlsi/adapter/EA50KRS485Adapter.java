/*
 * Shows the six RS485 settings of the device as a name/value list and lets the user change each
 * one. decode() turns the settings block held in mData into display strings, two bytes per setting
 * at offsets 0 to 10, and must run before the list shows anything, because the row count is the
 * size of the value list. Tapping a row opens a dialog preselected from the same bytes; the choice
 * is mapped back to a raw number and written through SolarRequest along with mSetSuccessCallback.
 * For row position p the request's first argument is p + 3.
 */
package com.lanmevia.solarassist.device.device.ea50ktlsi.adapter;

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

public class EA50KRS485Adapter extends BaseAdapter {

	private Context mContext;
	private final LayoutInflater mInflater;
	/**
	 * Row labels from R.array.ea50ktlsi_485; the array needs at least six entries, since getView
	 * indexes it by positions 0 to 5 once decode() has run.
	 */
	private final String[] mListNames; // 名字（左侧）
	/**
	 * Filled by decode() with exactly six strings, in the same order as the names.
	 */
	private List<String> mListValues; // 值（右侧）

	private final Runnable mSetSuccessCallback;
	/**
	 * Settings block read by decode() and by every dialog to find the current choice; this class
	 * only assigns it in the constructor.
	 */
	private byte[] mData;
	private static final int mAddressOffset = 3;

	public EA50KRS485Adapter(Context context, Runnable setSuccessCallback,
			byte[] data) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mSetSuccessCallback = setSuccessCallback;
		mData = data;
		mListNames = mContext.getResources().getStringArray(R.array.ea50ktlsi_485);
		// The argument sets only the capacity, so the list stays empty and getCount() returns 0
		// until decode() runs.
		mListValues = new ArrayList<String>(mListNames.length);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		ViewHolder vh;

		if (convertView == null) {
			v = mInflater.inflate(R.layout.item_common, parent, false);
			vh = new ViewHolder();
			vh.title = (TextView) v.findViewById(R.id.textview_title);
			vh.value = (TextView) v.findViewById(R.id.textview_value);
			v.setTag(vh);
			// 给每一项添加点击事件
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is attached once per inflated view but reads the position from
					// the tag at click time, so a recycled row dispatches by the position set in
					// its latest getView call.
					switch (((ViewHolder) v.getTag()).position) {
					case 0:
						handleDataAddress();
						break;
					case 1:
						handleCheckAddress();
						break;
					case 2:
						handleStopAddress();
						break;
					case 3:
						handleAddress();
						break;
					case 4:
						 handleBaudAddress();
						break;
					case 5:
						 handleEnableAddress();
						break;
					default:
						break;
					}
				}
			});
		} else {
			v = convertView;
			vh = (ViewHolder) v.getTag();
		}

		// Must be set on every bind, new or reused, because the click handler reads it.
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
		// The count follows the decoded values, not the names, so the list is empty before
		// decode().
		return mListValues.size();
	}

	private class ViewHolder {
		public TextView title;
		public TextView value;
		public int position;
	}

	// 写数据填充适配器
	public void decode() {
		// Clearing first lets decode() be called again without the rows being appended twice.
		mListValues.clear();
		// 数据位
		int vData = SolarByteHelper.getIntFromByte2Big(mData, 0);

		// Any value other than 8 or 9 is shown as 8, the same fallback handleDataAddress uses for
		// its preselection.
		if ((vData == 8) || (vData == 9)) {
			mListValues.add("" + vData);
		} else {
			mListValues.add("8");
		}

		// 校验位
		int vCheck = SolarByteHelper.getIntFromByte2Big(mData, 2);
		String[] arrayCheck = mContext.getResources().getStringArray(
				R.array.ea20_40ktlsi_485_parity);
		// Raw 1 to 3 map to parity names 0 to 2, e.g. 2 shows arrayCheck[1]; anything else shows
		// the first name.
		if ((vCheck == 1) || (vCheck == 2) || (vCheck == 3)) {
			mListValues.add("" + arrayCheck[vCheck - 1]);
		} else {
			mListValues.add(arrayCheck[0]);
		}

		// 停止位
		int vStop = SolarByteHelper.getIntFromByte2Big(mData, 4);
		if ((vStop == 1) || (vStop == 2)) {
			mListValues.add("" + vStop);
		} else {
			mListValues.add("1");
		}

		// 地址
		int vAddress = SolarByteHelper.getIntFromByte2Big(mData, 6);
		// Shown as stored, with no range check.
		mListValues.add("" + vAddress);

		// 波特率
		int vBaud = SolarByteHelper.getIntFromByte2Big(mData, 8);
		String[] arrayBaud = mContext.getResources().getStringArray(
				R.array.ea20_40ktlsi_485_burdrate);
		// The raw value is the index into the baud-rate array, so that array needs nine entries;
		// out of range shows the literal "9600" instead of an array entry.
		if ((vBaud >= 0) && (vBaud <= 8)) {
			mListValues.add(arrayBaud[vBaud]);
		} else {
			mListValues.add("9600");
		}

		// 启用状态
		int v8 = SolarByteHelper.getIntFromByte2Big(mData, 10);
		// Only 0 reads as not enabled; every other value shows as enabled.
		if (v8 == 0) {
			mListValues.add(mContext.getResources().getString(
					R.string.activity_RS485_not_enable));
		} else {
			mListValues.add(mContext.getResources().getString(
					R.string.activity_RS485_enable));
		}
	}

	// 地址
	private void handleAddress() {
		// Unlike the other rows, the address is entered through SolarRequest's edit dialog instead
		// of a fixed choice list, with setHasDefault(true) set first.
		new SolarRequest(mContext, mSetSuccessCallback)
				.setHasDefault(true)
				.sendDataWithEditDialog(6, null, 250, 1, 1);
	}

	// 波特率
	private void handleBaudAddress() {
		int index = SolarByteHelper.getIntFromByte2Big(mData, 8);
		// Same range as decode(), so the preselected entry matches the displayed value; an
		// out-of-range value preselects entry 0.
		if ((index < 0) || (index > 8)) {
			index = 0;
		}
		new AlertDialog.Builder(mContext)
				.setTitle(mContext.getResources().getString(R.string.activity_rs485_title_baud))
				.setCancelable(false)
				.setSingleChoiceItems(R.array.ea20_40ktlsi_485_burdrate, index,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// setCancelable(false) means the dialog closes only through a
								// choice, dismissed here, or through Cancel.
								dialog.dismiss();
								// The picked index is written unchanged, the reverse of decode's
								// array lookup.
								new SolarRequest(mContext, mSetSuccessCallback)
										.sendData(7, (short) (which));
							}
						}).setNegativeButton(R.string.cancel, null).create()
				.show();
	}
	
	// 数据位
	private void handleDataAddress() {
		int v = SolarByteHelper.getIntFromByte2Big(mData, 0);
		// Maps stored 8 and 9 to choices 0 and 1; e.g. stored 9 gives index 1.
		int index = v - 8;
		if ((index < 0) || (index > 1)) {
			index = 0;
		}
		new AlertDialog.Builder(mContext)
				.setTitle(mContext.getResources().getString(R.string.activity_rs485_title_data))
				.setCancelable(false)
				.setSingleChoiceItems(new String[] { "8", "9" }, index,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Choice 0 or 1 is written back as 8 or 9.
								new SolarRequest(mContext, mSetSuccessCallback)
										.sendData(3, (short) (which + 8));
							}
						}).setNegativeButton(R.string.cancel, null).create()
				.show();
	}

	// 校验位
	private void handleCheckAddress() {
		int v = SolarByteHelper.getIntFromByte2Big(mData, 2);
		// Stored 1 to 3 become choices 0 to 2, matching the parity array decode() reads.
		int index = v - 1;
		if ((index < 0) || (index > 2)) {
			index = 0;
		}
		new AlertDialog.Builder(mContext)
				.setTitle(mContext.getResources().getString(R.string.activity_rs485_title_check))
				.setCancelable(false)
				.setSingleChoiceItems(R.array.ea20_40ktlsi_485_parity, index,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Adds 1 back, so picking the second entry writes 2.
								new SolarRequest(mContext, mSetSuccessCallback)
										.sendData(4, (short) (which + 1));
							}
						}).setNegativeButton(R.string.cancel, null).create()
				.show();
	}

	// 停止位
	private void handleStopAddress() {
		int v = SolarByteHelper.getIntFromByte2Big(mData, 4);
		// Stored 1 or 2 become choices 0 or 1.
		int index = v - 1;
		if ((index < 0) || (index > 1)) {
			index = 0;
		}
		new AlertDialog.Builder(mContext)
				.setTitle(mContext.getResources().getString(R.string.activity_rs485_title_stop))
				.setCancelable(false)
				.setSingleChoiceItems(new String[] { "1", "2" }, index,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								new SolarRequest(mContext, mSetSuccessCallback)
										.sendData(5, (short) (which + 1));
							}
						}).setNegativeButton(R.string.cancel, null).create()
				.show();
	}
	
	// 启用状态
	private void handleEnableAddress() {
		// The stored value is the choice index itself; values outside 0 and 1 preselect the first
		// entry.
		int index = SolarByteHelper.getIntFromByte2Big(mData, 10);
		if ((index < 0) || (index > 1)) {
			index = 0;
		}
		new AlertDialog.Builder(mContext)
				.setTitle(mContext.getResources().getString(R.string.activity_rs485_title_enable))
				.setCancelable(false)
				.setSingleChoiceItems(
						new String[] {
								mContext.getResources().getString(
										R.string.activity_RS485_not_enable),
								mContext.getResources().getString(
										R.string.activity_RS485_enable) }, index,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Writes 0 for not enabled and 1 for enabled.
								new SolarRequest(mContext, mSetSuccessCallback)
										.sendData(8, (short) which);
							}
						}).setNegativeButton(R.string.cancel, null).create()
				.show();
	}
	
}
