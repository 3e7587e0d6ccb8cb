/*
 * Shows one screen of engineer settings as a list of rows, each row holding two values, A and B,
 * and sends a new value to the device when either value is tapped. Section 2 shows calibration
 * factors and section 3 shows fault thresholds and delays. The constructor picks the row titles
 * and unit suffixes from the section index and the device type. getView decodes four bytes of
 * mData per row. The RowClickHandle it attaches turns the row and column into a register address
 * and opens a SolarRequest edit dialog for that address.
 */
package com.lanmevia.solarassist.device.device.ea1_5ktlsi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.Drawable;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.request.SolarRequest;

import java.util.Locale;

public class EA1_5KEG2_3Adapter extends BaseAdapter {

	private Context mContext;
	private final LayoutInflater mInflater;
	private Runnable mSetSuccessCallback;

	/**
	 * The row titles; their length sets getCount, so every row position must also have four bytes
	 * in mData and an entry in units.
	 */
	private String[] mItemTitles;

	// 当前所处的版块
	private int mIndex;

	// 原始数据
	private byte[] mData;

	// 设备类型
	private String type;

	/**
	 * 根据版块和设备类型, 动态设置mItemTitles
	 */
	public EA1_5KEG2_3Adapter(Context context, Runnable callback, int index, byte[] data) {
		mContext = context;
		mSetSuccessCallback = callback;
		mInflater = LayoutInflater.from(context);

		// index为当前所处的版块
		mIndex = index;
		// data为当前数据
		mData = data;

		// The device type is read once, here; getView compares it with the same literal again to
		// handle the old layout's extra last row.
		type = DeviceManager.getInstance().getDeviceType();

		if (mIndex == 2) {
			// 新旧版本使用不同的字符串数组和单位
			if (type.equals("ea1_5ktlsi")) {
				mItemTitles  = context.getResources().getStringArray(R.array.ea1_5ktlsi_enginner_calibration);
				// There is one {A, B} suffix pair per row, so the old calibration layout has seven
				// rows and the new one has six; the seventh pair has a blank B because that row
				// shows only A.
				units = new String[][] { { "", " V" }, { "", " V" }, { "", " A" }, { "", " A" }, { "", " A" }, { "", " V" }, { "", " " } };
			} else {
				mItemTitles  = context.getResources().getStringArray(R.array.ea1_5ktlsi_II_enginner_calibration);
				units = new String[][] { { "", " V" }, { "", " V" }, { "", " A" }, { "", " A" }, { "", " A" }, { "", " V" } };
			}
		} else if (mIndex == 3) {
			mItemTitles  = context.getResources().getStringArray(R.array.ea1_5ktlsi_enginner_malfunction);
			units = new String[][] { { " mA", " ms" }, { " mA", " ms" }, { " mA", " ms" }, { " mA", " ms" }, { " mA", " ms" }, { " KΩ", " ms" } };
		}
	}

	@Override
	public int getCount() {
		return mItemTitles.length;
	}

	@Override
	public Object getItem(int i) {
		return mItemTitles[i];
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Holds the views found in a freshly inflated row so that a recycled row can skip
	 * findViewById; mValueBDrawables stores the B value's compound drawables as they were at
	 * inflation.
	 */
	private class ViewHold {
		TextView title;
		RelativeLayout mRelativeA;
		TextView mTextviewA;
		TextView mValueA;
		RelativeLayout mRelativeB;
		TextView mTextviewB;
		TextView mValueB;
		Drawable[] mValueBDrawables;
	}

	// 每一行右边A,B两个数值的单位
	String[][] units;

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		final ViewHold viewHold;

		if (view == null) {
			viewHold = new ViewHold();

			view = mInflater.inflate(R.layout.item_ea20_50k_engineer_bt2_3_4, viewGroup, false);

			viewHold.title = view.findViewById(R.id.title);
			viewHold.mRelativeA = view.findViewById(R.id.r1);
			viewHold.mTextviewA = view.findViewById(R.id.t1_title);
			viewHold.mValueA = view.findViewById(R.id.t1_value);
			viewHold.mRelativeB = view.findViewById(R.id.r2);
			viewHold.mTextviewB = view.findViewById(R.id.t2_title);
			viewHold.mValueB = view.findViewById(R.id.t2_value);
			viewHold.mValueBDrawables = viewHold.mValueB.getCompoundDrawables();

			view.setTag(viewHold);
		} else {
			viewHold = (ViewHold) view.getTag();
		}

		// 每一行的标题
		String t = mItemTitles[position];
		viewHold.title.setText(t);

		// index为2, 进行标定设置
		if (mIndex == 2) {
			// 设置A,B两列的点击事件
			viewHold.mRelativeA.setOnClickListener(new RowClickHandle(position, 0));
			viewHold.mRelativeB.setOnClickListener(new RowClickHandle(position, 1));

			// 每一行右边A,B两个标题
			viewHold.mTextviewA.setText(R.string.calibration_factor_A);
			viewHold.mTextviewB.setText(R.string.calibration_factor_B);

			// Each row takes four bytes in mData: A high, A low, B high, B low. For example, bytes
			// 0x10 0x00 give valueA 4096, which is shown as "1.000 V".
			int addressA = mData[position * 4] & 0xff;
			int valueA = addressA << 8 | (mData[position * 4 + 1] & 0xff);
			
			int addressB = mData[position * 4 + 2] & 0xff;
			// B is narrowed to short so that it reads as signed: 0xF0 0x00 becomes -4096 and is
			// shown as "-1.000", while A stays unsigned (0 to 65535).
			short valueB = (short) ((addressB << 8) | (mData[position * 4 + 3] & 0xff));

			// The raw value is divided by 4096 and printed with three decimals; Locale.CHINA keeps
			// '.' as the decimal separator whatever the device locale.
			String sA = String.format(Locale.CHINA, "%.3f", (float)valueA / 4096)+ units[position][0];
			String sB = String.format(Locale.CHINA , "%.3f" , (float) valueB / 4096) + units[position][1];

			viewHold.mValueA.setText(sA);
			viewHold.mValueB.setText(sB);
			// The original icons are put back on every bind because a recycled view may come from
			// the old layout's last row, which clears them.
			viewHold.mValueB.setCompoundDrawables(viewHold.mValueBDrawables[0], viewHold.mValueBDrawables[1],
					viewHold.mValueBDrawables[2], viewHold.mValueBDrawables[3]);

			// In the old layout the last row is position 6. Its A column maps to address 60, and
			// its B column would map to 61, which matches no case in handleAddress48_61, so a tap
			// there sends nothing.
			if (type.equals("ea1_5ktlsi") && position == units.length - 1) {
				// 旧版最后一行只有A,没有B
				viewHold.mTextviewA.setText(R.string.calibration_factor);
				viewHold.mTextviewB.setText("");
				// B不可点击, 并去掉右侧图标
				viewHold.mRelativeB.setClickable(false);
				viewHold.mValueB.setText("");
				viewHold.mValueB.setCompoundDrawables(null, null, null, null);
			}
		} else if (mIndex == 3) {
			// 系统故障设置(阈值, 延迟)
			viewHold.mRelativeA.setOnClickListener(new RowClickHandle(position, 0));
			viewHold.mRelativeB.setOnClickListener(new RowClickHandle(position, 1));

			viewHold.mTextviewA.setText(R.string.threshold);
			viewHold.mTextviewB.setText(R.string.delay);

			// The fault section uses the same four-byte layout per row, but both values are
			// unsigned.
			int uA = mData[position * 4] & 0xff;
			int valueA = uA << 8 | (mData[position * 4 + 1] & 0xff);
			
			int uB = mData[position * 4 + 2] & 0xff;
			int valueB = uB <<8 | (mData[position * 4 + 3] & 0xff);

			// The threshold is scaled by 0.1: raw 1234 is shown as "123.4 mA", while the delay is
			// shown raw, for example "500 ms".
			String sA = String.format(Locale.CHINA, "%.1f", (valueA*0.1)) + units[position][0];
			String sB = valueB + units[position][1];

			viewHold.mValueA.setText(sA);
			viewHold.mValueB.setText(sB);
		}
		return view;
	}

	/**
	 * Remembers which row and which column (0 for A, 1 for B) was tapped; mIndex is read at click
	 * time from the outer adapter.
	 */
	private class RowClickHandle implements View.OnClickListener {
		private int mListItemPosition;
		private int mItemRowOffset;

		RowClickHandle(int listItemPosition, int itemRowOffset) {
			mListItemPosition = listItemPosition;
			mItemRowOffset = itemRowOffset;
		}

		@Override
		public void onClick(View v) {
			// Any section other than 3 goes to the calibration handler.
			if (mIndex == 2) {
				handleAddress48_61();
			} else if (mIndex == 3) {
				handleAddress80_to_91();
			} else {
				handleAddress48_61();
			}
		}

		/**
		 * 标定, 地址48~61
		 */
		private void handleAddress48_61() {
			// Two registers per row: for example, row 3, column B gives 48 + 6 + 1 = 55, which
			// falls in the -2~2 group.
			int address = 48 + mListItemPosition * 2 + mItemRowOffset;

			switch (address) {
			// 0.8~1.2, 系数4096
			case 48:
			case 50:
			case 52:
			case 54:
			case 56:
			case 58:
			case 60:
				(new SolarRequest(mContext, mSetSuccessCallback)).setHasDefault(false)
						.sendDataWithEditDialog(address, null, 0.8, 1.2, 1.0, 4096, 1);
				break;
			// -5~5, 系数4096
			case 49:
			case 51:
			case 59:
				(new SolarRequest(mContext, mSetSuccessCallback)).setHasDefault(false)
						.sendDataWithEditDialog(address, null, -5.0, 5.0, 1.0, 4096, 1);
				break;
			// -2~2, 系数4096
			case 53:
			case 55:
			case 57:
				(new SolarRequest(mContext, mSetSuccessCallback)).setHasDefault(false)
						.sendDataWithEditDialog(address, null, -2.0, 2.0, 1.0, 4096, 1);
				break;
			}
		}

		/**
		 * 故障设置, 地址80~91
		 */
		private void handleAddress80_to_91() {
			// For example, row 5, column A gives 80 + 10 = 90, the 0.1~2000 threshold, and row 4,
			// column B gives 89, a delay.
			int address = 80 + mListItemPosition * 2 + mItemRowOffset;

			switch (address) {
			// 阈值: [0.1~600] x 0.1
			case 80:
			case 82:
			case 84:
			case 86:
				(new SolarRequest(mContext, mSetSuccessCallback)).setHasDefault(false)
						.sendDataWithEditDialog(address, null, 0.1, 600.0, 1.0, 10, 1);
				break;
			// 延迟
			case 81:
			case 83:
			case 85:
			case 87:
			case 89:
			case 91:
				(new SolarRequest(mContext, mSetSuccessCallback)).setHasDefault(false)
						.sendDataWithEditDialog(address, null, 10000, 1, 1);
				break;
			// 阈值: [0.1~1000] x 0.1
			case 88:
				(new SolarRequest(mContext, mSetSuccessCallback)).setHasDefault(false)
						.sendDataWithEditDialog(address, null, 0.1, 1000.0, 1.0, 10, 1);
				break;
			// 阈值: [0.1~2000] x 0.1
			case 90:
				(new SolarRequest(mContext, mSetSuccessCallback)).setHasDefault(false)
						.sendDataWithEditDialog(address, null, 0.1, 2000.0, 1.0, 10, 1);
				break;
			}
		}
	}
}
