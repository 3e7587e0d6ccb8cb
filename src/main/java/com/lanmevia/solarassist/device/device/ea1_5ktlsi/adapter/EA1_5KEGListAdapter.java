/*
 * Shows one page of engineer parameters as a title and value list and edits a value when its row
 * is tapped. mSettingIndex selects the page, and it drives both decode, which formats values from
 * mData, and handleClick, which opens the matching editor. Page 0 covers registers 0x11 to 0x19
 * and 0x1e. Page 1 shows the bits of register 0x12, one per row. Pages 2 and up cover 0x1a to
 * 0x26. mData is read with offsets measured from register 0x11, two bytes per register, so a
 * register's value sits at byte (address - 0x11) × 2. Edits go through SolarRequest, either as an
 * edit dialog or, for 0x11 and 0x12, as a choice dialog that sends the value directly.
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

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class EA1_5KEGListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private Runnable mSetSuccessCallback;

	/**
	 * The row titles; their count sets the number of rows on every page.
	 */
	private List<String> mTitles;

	private int mSettingIndex;
	private byte[] mData;

	public EA1_5KEGListAdapter(Context context, Runnable ok, String[] titles, byte[] data, int settingIndex) {
		mContext = context;
		mSetSuccessCallback = ok;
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
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	private class ListViewHold {
		TextView mName;
		TextView mValue;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ListViewHold vh;

		if (view == null) {
			view = mInflater.inflate(R.layout.item_common, viewGroup, false);

			vh = new ListViewHold();
			vh.mName = view.findViewById(R.id.textview_title);
			vh.mValue = view.findViewById(R.id.textview_value);
			view.setTag(vh);
		} else {
			vh = (ListViewHold) view.getTag();
		}
		// 对整行设置点击事件, 弹出设置对话框
		final int p = position;
		// The listener is replaced on every bind so that a recycled row acts on the position it
		// now shows, not on the one it was created for.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleClick(p);
			}
		});

		vh.mName.setText(mTitles.get(position));
		decode(position, vh.mValue);
		return view;
	}

	/**
	 * 根据当前设置的Index选择解码方式
	 * 
	 * @param position
	 *        list的position
	 * @param textview
	 *        textview
	 */
	private void decode(int position, TextView textview) {
		// Any page index outside 0 to 7 shows "0" for every row.
		if (mSettingIndex == 0) {
			decode17_to_25(position, textview);
		} else if (mSettingIndex == 1) {
			decode18(position, textview);
		} else if (mSettingIndex >= 2 && mSettingIndex <= 7) {
			decode26_to_38(position, textview);
		} else {
			textview.setText("0");
		}
	}

	/**
	 * 地址17~25及30解码
	 * 
	 * @param position
	 *        list的position
	 * @param textview
	 *        textview本身
	 */
	private void decode17_to_25(int position, TextView textview) {
		// 地址18不在列表中, 因此position>=1时加一; 地址26~29也不在, 因此大于8时再加4
		if (position >= 1) {
			// Rows skip registers 0x12 and 0x1a to 0x1d: position 1 becomes 2 (0x13), position 7
			// becomes 8 (0x19), and position 8 becomes 9 and then 13 (0x1e).
			position++;
			if (position > 8)
				position += 4;
		}
		int address = position + 0x11;

		String s;

		switch (address) {
		// 运行模式
		case 0x11:
			s = decode17();
			textview.setText(s);
			break;
		case 0x13:
			// Offset 4 is register 0x13, (0x13 - 0x11) × 2; it is shown in thousandths, so raw
			// 1050 becomes "1.050".
			s = String.format(Locale.CHINA, "%.3f", (float) SolarByteHelper.getIntFromByte2Big(mData, 4) * 0.001f);
			textview.setText(s);
			break;
		case 0x14:
			// Register 0x14 is read as signed and scaled by 0.01, so a raw -95 becomes "-0.95".
			s = String.format(Locale.CHINA, "%.2f", (float) SolarByteHelper.getShortFromByte2Big(mData, 6) * 0.01f);
			textview.setText(s);
			break;
		case 0x15:
			s = String.format(Locale.CHINA, "%d", SolarByteHelper.getIntFromByte2Big(mData, 8)) + " S";
			textview.setText(s);
			break;
		case 0x16:
			s = String.format(Locale.CHINA, "%.1f", (float) SolarByteHelper.getIntFromByte2Big(mData, 10) * 0.1f) + " V";
			textview.setText(s);
			break;
		case 0x17:
			s = String.format(Locale.CHINA, "%d", SolarByteHelper.getIntFromByte2Big(mData, 12)) + " S";
			textview.setText(s);
			break;
		// 高低两个字节分别解码, 单位V/s
		case 0x18:
			// Register 0x18 packs two one-byte values, bytes 14 and 15, each scaled by 0.1; for
			// example, 0x0A and 0x14 become "1.0/2.0 V/s".
			s = String.format(Locale.CHINA, "%.1f", (float) SolarByteHelper.getIntFromByte(mData[14]) * 0.1f) + "/"
					+ String.format(Locale.CHINA, "%.1f", (float) SolarByteHelper.getIntFromByte(mData[15]) * 0.1f) + " V/s";
			textview.setText(s);
			break;
		case 0x19:
			s = String.format(Locale.CHINA, "%.3f", (float) SolarByteHelper.getIntFromByte2Big(mData, 16) * 0.001f);
			textview.setText(s);
			break;
		case 0x1e:
			// Offset 26 is (0x1e - 0x11) × 2, since 0x1e is register 30.
			s = String.format(Locale.CHINA, "%d", (SolarByteHelper.getIntFromByte2Big(mData, 26)));
			textview.setText(s);
			break;
		}
	}

	/**
	 * 地址17 运行模式解码
	 * 
	 * @return 模式名称
	 */
	private String decode17() {
		// Only raw values 0 to 6 select an entry. Anything else, or an index past the end of the
		// string array, shows the unable_decode text followed by the raw number.
		int t = SolarByteHelper.getIntFromByte2Big(mData, 0);
		int index;
		if (t == 0) {
			index = 0;
		} else if (t == 1) {
			index = 1;
		} else if (t == 2) {
			index = 2;
		} else if (t == 3) {
			index = 3;
		} else if (t == 4) {
			index = 4;
		} else if (t == 5) {
			index = 5;
		} else if (t == 6) {
			index = 6;
		} else {
			index = -1;
		}

		String[] address17 = mContext.getResources().getStringArray(R.array.ea1_5ktlsi_enginner_parameter_address17);
		return (index >= 0 && index < address17.length) ? address17[index] : (mContext.getString(R.string.unable_decode) + t);
	}

	/**
	 * 地址18 按位解码
	 * 
	 * @param position
	 *        list的position
	 * @param textview
	 *        要设置的textview
	 */
	private void decode18(final int position, TextView textview) {
		int temp = SolarByteHelper.getIntFromByte2Big(mData, 2);
		// 判断system_control的中指定一位的值
		int value = temp >>> position & 1;
		if (value == 0)
			textview.setText(R.string.enable);
		else
			textview.setText(R.string.able);
	}

	/**
	 * 地址26~38解码
	 * 
	 * @param position
	 *        list的position
	 * @param textview
	 *        要设置的textview
	 */
	private void decode26_to_38(int position, TextView textview) {
		// mSettingIndex大于3时, 下标加一
		if (mSettingIndex > 3)
			position++;
		// Each page holds two registers from 0x1a; pages above 3 shift one more. For example, page
		// 4, row 0 becomes row 1, so the address is 0x1a + 4 + 1 = 0x1f, which is read from byte
		// 28.
		int address = 0x1a + (mSettingIndex - 2) * 2 + position;

		int valueAddress = (address - 0x11);

		String t = "" + SolarByteHelper.getIntFromByte2Big(mData, (valueAddress) * 2);
		textview.setText(t);
	}

	private void handleClick(int position) {
		if (mSettingIndex == 0) {
			SFHandle_1X_2X(position);
		}
		else if (mSettingIndex == 1) {
			SFHandle_18();
		}
		else if (mSettingIndex >= 2 && mSettingIndex <= 8) {
			SFHandle_26_to_38(position);
		}
	}

	/**
	 * 地址17~25及30的设置
	 * 
	 * @param position
	 *        list由点击产生的position
	 */
	private void SFHandle_1X_2X(int position) {
		switch (position) {
		// 运行模式
		case 0:
			SFHandle_17();
			break;
		// The edit dialogs for 0x13 to 0x19 enable the default option, while 0x18 and 0x1e disable
		// it; 0x18 also passes a tip string and takes separate high and low byte limits.
		case 1:
			(new SolarRequest(mContext, mSetSuccessCallback)).setHasDefault(true)
					.sendDataWithEditDialog(0x13, null, 0.05, 1.1, 1.1, 1000, 1);
			break;
		case 2:
			(new SolarRequest(mContext, mSetSuccessCallback)).setHasDefault(true).sendDataWithEditDialog(0x14, null, 0.95, 1.0, -1.0, -0.95, 1.0, 100, 1);
			break;
		case 3:
			(new SolarRequest(mContext, mSetSuccessCallback)).setHasDefault(true).sendDataWithEditDialog(0x15, null, 1200, 10, 180);
			break;
		case 4:
			(new SolarRequest(mContext, mSetSuccessCallback)).setHasDefault(true).sendDataWithEditDialog(0x16, null, 360.0, 550.0, 400.0, 10, 1);
			break;
		case 5:
			(new SolarRequest(mContext, mSetSuccessCallback)).setHasDefault(true).sendDataWithEditDialog(0x17, null, 1200, 10, 300);
			break;
		// 高低两个字节分别设置
		case 6:
			(new SolarRequest(mContext, mSetSuccessCallback)).setHasDefault(false).sendDataWithEditDialog(0x18, mContext.getString(R.string.mppt_high_low_tip),
					1, 255, 1, 1, 255, 1, 1, 1);
			break;
		case 7:
			(new SolarRequest(mContext, mSetSuccessCallback)).setHasDefault(true).sendDataWithEditDialog(0x19, null, 0.001, 1.1, 0.05, 1000, 1);
			break;
		case 8:
			(new SolarRequest(mContext, mSetSuccessCallback)).setHasDefault(false).sendDataWithEditDialog(0x1e, null, 8192, 0, 0);
			break;
		}
	}

	/**
	 * 运行模式设置
	 */
	private void SFHandle_17() {
		int t = SolarByteHelper.getIntFromByte2Big(mData, 0);
		String[] address17 = mContext.getResources().getStringArray(R.array.ea1_5ktlsi_enginner_parameter_address17);
		// A stored mode outside the array is shown with the first item preselected, so the dialog
		// always opens with a valid choice.
		if (t < 0 || t >= address17.length)
			t = 0;

		new AlertDialog.Builder(mContext).setTitle(mContext.getString(R.string.operation_mode)).setCancelable(false).setNegativeButton(R.string.cancel, null)
				.setSingleChoiceItems(mContext.getResources().getStringArray(R.array.ea1_5ktlsi_enginner_parameter_address17), t, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The chosen item index is sent as the new value of 0x11, cast to short.
						dialog.dismiss();
						(new SolarRequest(mContext, mSetSuccessCallback)).sendData(0x11, (short) which);
					}
				}).create().show();
	}

	/**
	 * 系统运行控制位
	 */
	private void SFHandle_18() {
		int temp = SolarByteHelper.getIntFromByte2Big(mData, 2);

		// 按位读取当前值作为默认选中状态
		final boolean[] data = new boolean[9];
		// Nine check boxes mirror bits 0 to 8 of register 0x12 and start with their current
		// values.
		data[0] = (temp & 1) == 1;
		data[1] = ((temp >>> 1) & 1) == 1;
		data[2] = ((temp >>> 2) & 1) == 1;
		data[3] = ((temp >>> 3) & 1) == 1;
		data[4] = ((temp >>> 4) & 1) == 1;
		data[5] = ((temp >>> 5) & 1) == 1;
		data[6] = ((temp >>> 6) & 1) == 1;
		data[7] = ((temp >>> 7) & 1) == 1;
		data[8] = ((temp >>> 8) & 1) == 1;

		new AlertDialog.Builder(mContext).setTitle(mContext.getResources().getString(R.string.engineer_bt1_system_control)).setCancelable(false)
        .setMultiChoiceItems(mContext.getResources().getStringArray(R.array.ea1_5ktlsi_engineer_parameter_address18), data, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						data[which] = isChecked;
					}
				}).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Checked boxes are summed as powers of two: checking boxes 0 and 3 gives
						// 1 + 8 = 9, which is sent to 0x12 as a short.
						int result = 0;
						for (int i = 0, length = data.length; i < length; i++) {
							if (data[i])
								result += Math.pow(2, i);
						}
						(new SolarRequest(mContext, mSetSuccessCallback)).sendData(0x12, (short) result);
					}
				}).create().show();

	}

	/**
	 * 地址26~38的设置
	 * 
	 * @param position
	 *        list由点击产生的position
	 */
	private void SFHandle_26_to_38(int position) {
		// mSettingIndex大于3时, 下标加一
		if (mSettingIndex > 3)
			position++;
		int address = 0x1a + (mSettingIndex - 2) * 2 + position;
		switch (address) {
		// Addresses 0x1a, 0x1f and 0x23 share one set of dialog limits, and the rest of 0x1b to
		// 0x26 share another; any other address matches no case and sends nothing.
		case 0x1a:
		case 0x1f:
		case 0x23:
			(new SolarRequest(mContext, mSetSuccessCallback)).setHasDefault(false).sendDataWithEditDialog(address, null, 20000, 1, 0);
			break;
		case 0x1b:
		case 0x1c:
		case 0x1d:
		case 0x20:
		case 0x21:
		case 0x22:
		case 0x24:
		case 0x25:
		case 0x26:
			(new SolarRequest(mContext, mSetSuccessCallback)).setHasDefault(false).sendDataWithEditDialog(address, null, 8192, 0, 0);
			break;
		}

	}
}
