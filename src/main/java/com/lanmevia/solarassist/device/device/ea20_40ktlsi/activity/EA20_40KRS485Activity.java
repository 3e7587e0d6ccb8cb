/*
 * RS485 settings screen for the EA20-40K series that reads one block of registers and lets a list
 * adapter decode and edit it. setupData reads the block into mData3_to_8, which the adapter was
 * given at construction. decode3_to_8 then asks the adapter to decode and redraw. After the
 * adapter writes a setting, setSuccessCallback reads the block again, and a failed read shows a
 * snackbar whose retry repeats setupData.
 */
package com.lanmevia.solarassist.device.device.ea20_40ktlsi.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.ea20_40ktlsi.adapter.EA20_40KRS485Adapter;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

/**
 * EA20-40K系列机型的RS485设置界面
 */

public class EA20_40KRS485Activity extends EBaseActivity {

	private EA20_40KRS485Adapter mAdapter;

	private Context mContext;
	private Snackbar snackbar;

	//地址3~8共6个寄存器（12字节）的原始数据，与适配器共用
	private byte[] mData3_to_8 = new byte[12];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ea20_40k_rs485);

		setupView();
		setupData();
	}

	private void setupView() {
		mContext = this;

		setupToolBar();

		ListView mListView = (ListView) findViewById(R.id.listview);
		// The adapter holds this same array, so the activity must fill it in place rather than
		// replace it.
		mAdapter = new EA20_40KRS485Adapter(mContext, setSuccessCallback, mData3_to_8);

		if (mListView != null) {
			mListView.setAdapter(mAdapter);
		}

		snackbar = Snackbar.make(mToolbar, getResources().getString(R.string.activity_read_failed), Snackbar.LENGTH_LONG)
				.setAction(
						getResources().getString(R.string.activity_retry),
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								setupData();
							}
						});
	}


	private Runnable successCallback = new Runnable() {
		@Override
		public void run() {
			if (snackbar != null) {
				snackbar.dismiss();
			}
		}
	};

	private Runnable readFailedCallback = new Runnable() {
		@Override
		public void run() {
			showReadFailed();
		}
	};

	//解析地址3~8读回的数据
	private SolarTask.OnDataCallback decode3_to_8 = new SolarTask.OnDataCallback() {
		@Override
		public void onDataRecieve(byte[] data) {
			//拷贝到与适配器共用的数组中，再由适配器解析并刷新
			System.arraycopy(data, 0, mData3_to_8, 0, mData3_to_8.length);

			mAdapter.decode();
			mAdapter.notifyDataSetChanged();
		}
	};

	private void setupData() {
		/*
			从地址3开始读6个寄存器
		 */
		new SolarTask(
				mContext, successCallback, readFailedCallback)
				.add(3, 0x02 + 1, 12 >> 1, decode3_to_8)

				.execute();
	}

	//右上角刷新按钮
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.refresh, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {


		int id = item.getItemId();

		if (id == android.R.id.home) {
			finish();
		} else if (id == R.id.item_refresh) {
			setupData();
		}

		return super.onOptionsItemSelected(item);
	}

	private void showReadFailed() {
		snackbar.show();
	}

	private Runnable setSuccessCallback = new Runnable() {
		@Override
		public void run() {
			setupData();
		}
	};
}
