/*
 * Shows the live readings of the current device in four read-only lists, refreshed on a timer.
 * onCreateView inflates the layout, and setupView builds one adapter per list from a label string
 * array and a value list holding one blank row per label. A Runnable, first posted 1500 ms after
 * onStart and then reposting itself on the root view every 4000 ms, reads the device's fSignal04
 * map, rebuilds each value list in label order and notifies that list's adapter. onStop removes
 * the pending post, which ends the loop. The runnable uses the lists, adapters and mView created
 * by onCreateView and setupView, so they must exist before the first refresh.
 */
package com.lanmevia.solarassist.device.device.ea20_40ktlsi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.dispatch.adapter.RealTimeDataAdapter;
import com.lanmevia.solarassist.device.model.SolarSignalAnalog;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.device.view.HeaderView;
import com.lanmevia.solarassist.resoure.util.view.ListViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EA20_40KRealtimeFragment extends Fragment {
	/**
	 * Each adapter is paired with one value list and one label array. A refresh clears and refills
	 * the same list objects and then notifies the adapter; these fields are never reassigned.
	 */
	private RealTimeDataAdapter mWholeAdapter;
	private RealTimeDataAdapter mDirectAdapter;
	private RealTimeDataAdapter mInvertAdapter;
	private RealTimeDataAdapter mGridAdapter;

	/**
	 * Value at index i is shown beside label i of the matching string array, so every list must
	 * keep the same order and length as its labels.
	 */
	private List<String> vWholeList;
	private List<String> vDirectList;
	private List<String> vInvertList;
	private List<String> vGridList;

	private View mView;
	private Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_ea20_40k_realtime, container, false);
		mContext = getActivity();

		setupView();

		return mView;
	}

	private void setupView() {
		String[] aWholeNames = getResources().getStringArray(R.array.ea20_40ktlsi_realtime_whole);
		String[] aDirectNames = getResources().getStringArray(R.array.ea20_40ktlsi_realtime_direct);
		String[] aInvertNames = getResources().getStringArray(R.array.ea20_40ktlsi_realtime_invert);
		String[] aGridNames = getResources().getStringArray(R.array.ea20_40ktlsi_realtime_grid);

		// One empty string per label gives each list all of its rows before any data arrives. For
		// example, a 10-label array starts as 10 blank rows, and the height calculation below is
		// based on those rows.
		vWholeList = new ArrayList<>();
		for (int i = 0; i < aWholeNames.length; i++) {
			vWholeList.add("");
		}

		vDirectList = new ArrayList<>();
		for (int i = 0; i < aDirectNames.length; i++) {
			vDirectList.add("");
		}

		vInvertList = new ArrayList<>();
		for (int i = 0; i < aInvertNames.length; i++) {
			vInvertList.add("");
		}

		vGridList = new ArrayList<>();
		for (int i = 0; i < aGridNames.length; i++) {
			vGridList.add("");
		}

		mWholeAdapter = new RealTimeDataAdapter(mContext, vWholeList, aWholeNames);
		mDirectAdapter = new RealTimeDataAdapter(mContext, vDirectList, aDirectNames);
		mInvertAdapter = new RealTimeDataAdapter(mContext, vInvertList, aInvertNames);
		mGridAdapter = new RealTimeDataAdapter(mContext, vGridList, aGridNames);

		ListView mWholeListview = (ListView) mView.findViewById(R.id.fragment_realtime_all);
		// The header is added before setAdapter because older Android versions reject
		// addHeaderView once an adapter is set.
		mWholeListview.addHeaderView(HeaderView.listHeaderView(mContext, mWholeListview, getResources().getString(R.string.fragment_series_machine)));
		mWholeListview.setAdapter(mWholeAdapter);
		// Disabling the list makes its rows non-interactive; they only display values.
		mWholeListview.setEnabled(false);
		// Height is computed once here, from the header and blank rows, because the list sits
		// inside a larger layout. This code does not recalculate it after a refresh.
		ListViewUtil.setListViewHeightBasedOnChildren(mWholeListview);

		ListView mDirectListview = (ListView) mView.findViewById(R.id.fragment_realtime_dc);
		mDirectListview.addHeaderView(HeaderView.listHeaderView(mContext, mDirectListview, getResources().getString(R.string.fragment_series_DC)));
		mDirectListview.setAdapter(mDirectAdapter);
		mDirectListview.setEnabled(false);
		ListViewUtil.setListViewHeightBasedOnChildren(mDirectListview);

		ListView mInvertListview = (ListView) mView.findViewById(R.id.fragment_realtime_inv);
		mInvertListview.addHeaderView(HeaderView.listHeaderView(mContext, mInvertListview, getResources().getString(R.string.fragment_series_inverter)));
		mInvertListview.setAdapter(mInvertAdapter);
		mInvertListview.setEnabled(false);
		ListViewUtil.setListViewHeightBasedOnChildren(mInvertListview);

		ListView mGridListview = (ListView) mView.findViewById(R.id.fragment_realtime_grid);
		mGridListview.addHeaderView(HeaderView.listHeaderView(mContext, mGridListview, getResources().getString(R.string.fragment_series_grid)));
		mGridListview.setAdapter(mGridAdapter);
		mGridListview.setEnabled(false);
		ListViewUtil.setListViewHeightBasedOnChildren(mGridListview);
	}

	private Runnable SolarRefreshData = new Runnable() {
		@Override
		public void run() {
			// The device and its map are read again on every tick. Every key used below must be
			// present, because each entry's fields are read directly from the result of get.
			SolarDevice device = DeviceManager.getInstance().getDevice();
			Map<Integer, SolarSignalAnalog> fSignal04 = device.fSignal04;
			// table1
			vWholeList.clear();
			vWholeList.add((fSignal04.get(49)).val);
			vWholeList.add((fSignal04.get(39)).val + " " + (fSignal04.get(39)).unit);
			vWholeList.add((fSignal04.get(40)).val + " " + (fSignal04.get(40)).unit);
			vWholeList.add((fSignal04.get(43)).val + " " + (fSignal04.get(43)).unit);
			vWholeList.add((fSignal04.get(42)).val + " " + (fSignal04.get(42)).unit);
			vWholeList.add((fSignal04.get(33)).val + " " + (fSignal04.get(33)).unit);
			vWholeList.add((fSignal04.get(29)).val + (fSignal04.get(29)).unit);
			vWholeList.add((fSignal04.get(47)).val + (fSignal04.get(47)).unit);
			vWholeList.add((fSignal04.get(37)).val + (fSignal04.get(37)).unit);
			vWholeList.add((fSignal04.get(48)).val + (fSignal04.get(48)).unit);
			mWholeAdapter.notifyDataSetChanged();

			// table2
			vDirectList.clear();
			vDirectList.add((fSignal04.get(46)).val);
			vDirectList.add((fSignal04.get(3)).val + " " + (fSignal04.get(3)).unit);
			vDirectList.add((fSignal04.get(4)).val + " " + (fSignal04.get(4)).unit);
			vDirectList.add((fSignal04.get(5)).val + " " + (fSignal04.get(5)).unit);
			vDirectList.add((fSignal04.get(6)).val + " " + (fSignal04.get(6)).unit);
			vDirectList.add((fSignal04.get(7)).val + " " + (fSignal04.get(7)).unit);
			vDirectList.add((fSignal04.get(8)).val + " " + (fSignal04.get(8)).unit);
			vDirectList.add((fSignal04.get(9)).val + " " + (fSignal04.get(9)).unit);
			vDirectList.add((fSignal04.get(10)).val + " " + (fSignal04.get(10)).unit);
			vDirectList.add((fSignal04.get(11)).val + " " + (fSignal04.get(11)).unit);
			vDirectList.add((fSignal04.get(30)).val + " " + (fSignal04.get(30)).unit);
			vDirectList.add((fSignal04.get(31)).val + " " + (fSignal04.get(31)).unit);
			vDirectList.add((fSignal04.get(32)).val + " " + (fSignal04.get(32)).unit);
			vDirectList.add((fSignal04.get(12)).val + " " + (fSignal04.get(12)).unit);
			vDirectList.add((fSignal04.get(13)).val + " " + (fSignal04.get(13)).unit);
			vDirectList.add((fSignal04.get(44)).val + " " + (fSignal04.get(44)).unit);
			vDirectList.add((fSignal04.get(45)).val + " " + (fSignal04.get(45)).unit);
			vDirectList.add((fSignal04.get(20)).val + " " + (fSignal04.get(20)).unit);
			vDirectList.add((fSignal04.get(21)).val + " " + (fSignal04.get(21)).unit);
			vDirectList.add((fSignal04.get(22)).val + " " + (fSignal04.get(22)).unit);
			mDirectAdapter.notifyDataSetChanged();

			// table3
			vInvertList.clear();
			vInvertList.add((fSignal04.get(14)).val + " " + (fSignal04.get(14)).unit);
			vInvertList.add((fSignal04.get(15)).val + " " + (fSignal04.get(15)).unit);
			vInvertList.add((fSignal04.get(16)).val + " " + (fSignal04.get(16)).unit);
			vInvertList.add((fSignal04.get(0)).val + " " + (fSignal04.get(0)).unit);
			vInvertList.add((fSignal04.get(1)).val + " " + (fSignal04.get(1)).unit);
			vInvertList.add((fSignal04.get(2)).val + " " + (fSignal04.get(2)).unit);
			vInvertList.add((fSignal04.get(24)).val + " " + (fSignal04.get(24)).unit);
			vInvertList.add((fSignal04.get(26)).val + " " + (fSignal04.get(26)).unit);
			vInvertList.add((fSignal04.get(27)).val + " " + (fSignal04.get(27)).unit);
			vInvertList.add((fSignal04.get(28)).val + " " + (fSignal04.get(28)).unit);
			mInvertAdapter.notifyDataSetChanged();

			// table4
			vGridList.clear();
			vGridList.add((fSignal04.get(17)).val + " " + (fSignal04.get(17)).unit);
			vGridList.add((fSignal04.get(18)).val + " " + (fSignal04.get(18)).unit);
			vGridList.add((fSignal04.get(19)).val + " " + (fSignal04.get(19)).unit);
			vGridList.add((fSignal04.get(34)).val + " " + (fSignal04.get(34)).unit);
			vGridList.add((fSignal04.get(35)).val + " " + (fSignal04.get(35)).unit);
			vGridList.add((fSignal04.get(36)).val + " " + (fSignal04.get(36)).unit);
			mGridAdapter.notifyDataSetChanged();

			// Reposting through the view runs the next tick on the UI thread, where the adapters
			// can be notified, 4000 ms after this one.
			mView.postDelayed(this, 4 * 1000);
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		// The first refresh runs 1500 ms after start; after that the runnable reposts itself.
		mView.postDelayed(SolarRefreshData, 1500);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Only one post is pending at a time, because run posts just itself. Removing it here
		// stops refreshes until the next onStart.
		mView.removeCallbacks(SolarRefreshData);
	}
}
