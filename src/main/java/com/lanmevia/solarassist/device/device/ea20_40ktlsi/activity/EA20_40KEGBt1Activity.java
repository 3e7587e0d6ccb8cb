/*
 * Shows the engineer parameters as eleven titled lists inside a scroll view, with a grid of
 * section names that scrolls to the matching title. One read of 23 values starting at 0x0028 fills
 * the 46-byte buffer mData, which every list adapter is built with, and then each adapter is told
 * to redraw. A failed read shows a snackbar whose retry action repeats the read. The refresh menu
 * item and the callback handed to the adapters repeat it too.
 */
package com.lanmevia.solarassist.device.device.ea20_40ktlsi.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.common.adapter.EA20_50KEGGridAdapter;
import com.lanmevia.solarassist.device.device.ea20_40ktlsi.adapter.EA20_40KEGListAdapter;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.view.ListViewUtil;

import java.util.ArrayList;
import java.util.List;

public class EA20_40KEGBt1Activity extends EBaseActivity
{
	private Context mContext;
	private List<TextView> mViewList;
	private ScrollView mScrollView;
	private Snackbar snackbar;

	private byte[] mData;
	/**
	 * These three arrays run in parallel: entry i gives the section title view, the list view and
	 * the row-title string array for section i. They must keep the same length and order.
	 */
	private int[] mListTitleIds = {R.id.t1, R.id.t2, R.id.t3, R.id.t4
								  , R.id.t5, R.id.t6, R.id.t7, R.id.t8, R.id.t9, R.id.t10,R.id.t11};
	private int[] mListIds = { R.id.listview1, R.id.listview2, R.id.listview3, R.id.listview4
							 , R.id.listview5, R.id.listview6,R.id.listview7, R.id.listview8, R.id.listview9,
							  R.id.listview10,R.id.listview11};
	private int[] mListItemTitleIds = {
			  R.array.ea20_40ktlsi_enginner_parameter_group1
			, R.array.ea20_40ktlsi_enginner_parameter_address41
			, R.array.ea20_40ktlsi_enginner_parameter_group3
			, R.array.ea20_40ktlsi_enginner_parameter_group3
			, R.array.ea20_40ktlsi_enginner_parameter_group4
			, R.array.ea20_40ktlsi_enginner_parameter_group3
			, R.array.ea20_40ktlsi_enginner_parameter_group3
			, R.array.ea20_40ktlsi_enginner_parameter_group3
			, R.array.ea20_40ktlsi_enginner_parameter_group3
			, R.array.ea20_40ktlsi_enginner_parameter_group5
			, R.array.ea20_40ktlsi_enginner_parameter_group6
	};

	/**
	 * One adapter per list, sized to match the 11 entries of mListIds.
	 */
	private EA20_40KEGListAdapter[] mAdapters = new EA20_40KEGListAdapter[11];

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ea20_40k_engineer_bt1);

		setupView();

		setupData();
	}

	private void setupView()
	{
		mContext = this;

		setupToolBar();

		// 46 bytes hold the 23 two-byte values read in setupData; the buffer must exist before the
		// adapters below are built with it.
		mData = new byte[46];

		GridView mGrid = (GridView)findViewById(R.id.gridview);
		final EA20_50KEGGridAdapter nAdapter = new EA20_50KEGGridAdapter(this,
				getResources().getStringArray(R.array.ea20_40ktlsi_enginner_parameter_setting));
		if (mGrid != null)
		{
			mGrid.setAdapter(nAdapter);
			mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					nAdapter.setSelection(i);
					nAdapter.notifyDataSetChanged();
					// Grid position i maps to title view i, so the grid may hold no more entries
					// than mListTitleIds has.
					mScrollView.scrollTo(0, mViewList.get(i).getTop());
				}
			});
		}

		for(int i=0;i<mListIds.length;i++)
		{
			ListView listView = (ListView)findViewById(mListIds[i]);
			// Each adapter gets its section index i and setSuccessCallback, which re-reads all
			// values when run.
			mAdapters[i] = new EA20_40KEGListAdapter(this, setSuccessCallback
					, getResources().getStringArray(mListItemTitleIds[i]), mData, i);
			if (listView != null)
			{
				listView.setAdapter(mAdapters[i]);
			}
			ListViewUtil.setListViewHeightBasedOnChildren(listView);
		}

		mScrollView = (ScrollView)findViewById(R.id.scrollview);
		mViewList = new ArrayList<TextView>();
		for(int i=0;i<mListTitleIds.length;i++)
		{
			final TextView t = (TextView)findViewById(mListTitleIds[i]);
			mViewList.add(t);
		}

		if (mGrid != null)
		{
			// Selects the first section. This must come after mScrollView and mViewList are set,
			// because the click listener uses both.
			mGrid.performItemClick(mGrid.getChildAt(0), 0, mGrid.getItemIdAtPosition(0));
		}

		// Built here before onCreate calls setupData, so showReadFailed has a snackbar to show on
		// the first failed read.
		snackbar = Snackbar.make(mScrollView, mContext.getResources().getString(R.string.activity_read_failed),
				Snackbar.LENGTH_LONG)
				.setAction(mContext.getResources().getString(R.string.activity_retry), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setupData();
					}
				});
	}

	private void setupData()
	{
		new SolarTask(mContext, successCallback, failedCallback)
				.add(3, 0x0028, 23, decode40_to_86)
				.execute();
	}

	private Runnable successCallback = new Runnable() {
		@Override
		public void run() {
			if (snackbar != null)
			{
				snackbar.dismiss();
			}
		}
	};

	private Runnable failedCallback = new Runnable() {
		@Override
		public void run() {
			showReadFailed();
		}
	};

	private SolarTask.OnDataCallback decode40_to_86 = new SolarTask.OnDataCallback() {
		@Override
		public void onDataRecieve(byte[] data) {
			// Copies exactly mData.length bytes into the existing array instead of replacing it,
			// so the object the adapters were built with stays the same; then every list is
			// redrawn.
			System.arraycopy(data, 0, mData, 0, mData.length);
			for (int i = 0; i < mListIds.length; i++) {
				mAdapters[i].notifyDataSetChanged();
			}
		}
	};

	private Runnable setSuccessCallback = new Runnable() {
		@Override
		public void run() {
			setupData();
		}
	};

	private void showReadFailed()
	{
		snackbar.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.refresh, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		// Home closes the screen and refresh repeats the read; both then fall through to the
		// superclass handler.
		if (id == android.R.id.home)
		{
			finish();
		}
		else if (id == R.id.item_refresh)
		{
			setupData();
		}
		return super.onOptionsItemSelected(item);
	}
}
