/*
 * Shows the device's live readings in four read-only lists and redraws them every few seconds from
 * the current device's analog signal map. onCreateView inflates the layout, then setupView builds
 * one name array, one value list and one adapter per list, and attaches each adapter to a ListView
 * with a header. onStart schedules the refresh runnable on the root view and onStop removes it, so
 * polling runs only between those two callbacks. Each run reads the device from DeviceManager,
 * rebuilds the four value lists from fixed map keys in a fixed order, notifies the adapters and
 * posts itself again.
 */
package com.lanmevia.solarassist.device.device.ea50ktlsi.fragment;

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

public class EA50KRealtimeFragment extends Fragment {
	private View mView;
	private Context mContext;

	/**
	 * Each list is paired with a name array in setupView and refilled in place on every refresh.
	 * The order of the adds in the runnable decides which value sits at which position.
	 */
	private List<String> mAllValue;
	private List<String> mDirectValue;
	private List<String> mInvValue;
	private List<String> mGridValue;

	/**
	 * One adapter per section, built once in setupView over the value lists above and notified
	 * after each refresh.
	 */
	private RealTimeDataAdapter mAllAdapter;
	private RealTimeDataAdapter mDirectAdapter;
	private RealTimeDataAdapter mInvAdapter;
	private RealTimeDataAdapter mGridAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_ea20_50k_realtime, container, false);
		// Set before setupView runs, because setupView uses it for every adapter and every header
		// view.
		mContext = getActivity();
		setupView();
		return mView;
	}
	private void setupView() {
		String[] mAllName = getResources().getStringArray(R.array.ea50ktlsi_realtime_all);
		String[] mDirectName = getResources().getStringArray(R.array.ea50ktlsi_realtime_direct);
		String[] mInvName = getResources().getStringArray(R.array.ea50ktlsi_realtime_invert);
		String[] mGridName = getResources().getStringArray(R.array.ea50ktlsi_realtime_grid);
		
		// Each list gets one empty string per name, so it starts at the same length as its name
		// array before the first refresh. An empty name array gives an empty list.
		mAllValue = new ArrayList<String>();
		for (int i = 0; i < mAllName.length; i++) {
			mAllValue.add("");
		}
		mDirectValue = new ArrayList<String>();
		for (int i = 0; i < mDirectName.length; i++) {
			mDirectValue.add("");
		}
		mInvValue = new ArrayList<String>();
		for (int i = 0; i < mInvName.length; i++) {
			mInvValue.add("");
		}
		mGridValue = new ArrayList<String>();
		for (int i = 0; i < mGridName.length; i++) {
			mGridValue.add("");
		} 
		// Each adapter is built with the same list instance that the runnable later clears and
		// refills. If these fields were reassigned elsewhere, the refresh would fill lists the
		// adapters were not built with.
		mAllAdapter = new RealTimeDataAdapter(mContext, mAllValue, mAllName);
		mDirectAdapter = new RealTimeDataAdapter(mContext, mDirectValue, mDirectName);	
		mInvAdapter = new RealTimeDataAdapter(mContext, mInvValue, mInvName);
		mGridAdapter = new RealTimeDataAdapter(mContext, mGridValue, mGridName);
			 
		ListView mAllListView = (ListView) mView.findViewById(R.id.fragment_realtime_all);
		// The header is added before setAdapter, which older ListView versions require. The same
		// header, adapter, disable and height steps repeat for the other three lists.
		mAllListView.addHeaderView(HeaderView.listHeaderView(mContext, mAllListView,
				mContext.getResources().getString(R.string.fragment_series_machine)));
		mAllListView.setAdapter(mAllAdapter);
		// A disabled ListView takes no selection or item clicks, so the rows act as a static
		// readout.
		mAllListView.setEnabled(false);
		ListViewUtil.setListViewHeightBasedOnChildren(mAllListView);
		
		ListView mDcListView = (ListView) mView.findViewById(R.id.fragment_realtime_dc);
		mDcListView.addHeaderView(HeaderView.listHeaderView(mContext, mDcListView,
				mContext.getResources().getString(R.string.fragment_series_DC)));
		mDcListView.setAdapter(mDirectAdapter);
		mDcListView.setEnabled(false);
		ListViewUtil.setListViewHeightBasedOnChildren(mDcListView);
		
		ListView mInvListView = (ListView) mView.findViewById(R.id.fragment_realtime_inv);
		mInvListView.addHeaderView(HeaderView.listHeaderView(mContext, mInvListView,
				mContext.getResources().getString(R.string.fragment_series_inverter)));
		mInvListView.setAdapter(mInvAdapter);
		mInvListView.setEnabled(false);
		ListViewUtil.setListViewHeightBasedOnChildren(mInvListView);
		
		ListView mGridListView = (ListView) mView.findViewById(R.id.fragment_realtime_grid);
		mGridListView.addHeaderView(HeaderView.listHeaderView(mContext, mGridListView,
				mContext.getResources().getString(R.string.fragment_series_grid)));
		mGridListView.setAdapter(mGridAdapter);
		mGridListView.setEnabled(false);
		ListViewUtil.setListViewHeightBasedOnChildren(mGridListView);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The first refresh runs 1.5 s after start. Later refreshes are rescheduled by each run at
		// its end.
		mView.postDelayed(SolarRefreshData, 1500);;
	}
	@Override
	public void onStop() {
		super.onStop();
		// Removes any pending run, so the refresh chain ends once the fragment stops. A later
		// onStart begins a new chain with the 1.5 s delay.
		mView.removeCallbacks(SolarRefreshData);
	}
	/**
	 * View.postDelayed queues this on the view's message queue, so the lists and adapters are
	 * changed on the UI thread that draws them.
	 */
	private Runnable SolarRefreshData = new Runnable()
	{
		public void run() 
		{				
			SolarDevice device = DeviceManager.getInstance().getDevice();
			// The map is read fresh from the device on every run. The order of the adds below, not
			// the key numbers, sets the row order.
			Map<Integer, SolarSignalAnalog> fSignal04 = device.fSignal04;
			
			// Most rows join val and unit with a space, so val 12.5 and unit kWh give "12.5 kWh".
			// The four energy totals below join them directly, giving "12.5kWh". The first row
			// uses val alone.
			mAllValue.clear();
			//型号名称
			mAllValue.add(fSignal04.get(49).val);
			//设备状态
			mAllValue.add(fSignal04.get(39).val+" "+fSignal04.get(39).unit);
			//故障代码
			mAllValue.add(fSignal04.get(40).val+" "+fSignal04.get(40).unit);
			//故障代码1
			mAllValue.add(fSignal04.get(43).val+" "+fSignal04.get(43).unit);
			//故障代码2
			mAllValue.add(fSignal04.get(42).val+" "+fSignal04.get(42).unit);
			//故障代码3
			mAllValue.add(fSignal04.get(33).val+" "+fSignal04.get(33).unit);
			//发电总量
			mAllValue.add(fSignal04.get(29).val+fSignal04.get(29).unit);
			//当日发电量
			mAllValue.add(fSignal04.get(47).val+fSignal04.get(47).unit);
			//全年发电量
			mAllValue.add(fSignal04.get(37).val+fSignal04.get(37).unit);
			//月发电量
			mAllValue.add(fSignal04.get(48).val+fSignal04.get(48).unit);
			// Each section is notified before the next one is cleared, so each adapter sees its
			// own list complete.
			mAllAdapter.notifyDataSetChanged();
			
			// The first row uses val alone, followed by 24 rows in val-space-unit form: 16 MPPT
			// rows, then 8 DC rows.
			mDirectValue.clear();
			//SN
			mDirectValue.add(fSignal04.get(46).val);
			//MPPT1  1
			mDirectValue.add(fSignal04.get(3).val+" "+fSignal04.get(3).unit);
			//MPPT1  2
			mDirectValue.add(fSignal04.get(4).val+" "+fSignal04.get(4).unit);
			//MPPT1  3
			mDirectValue.add(fSignal04.get(5).val+" "+fSignal04.get(5).unit);
			//MPPT1  4
			mDirectValue.add(fSignal04.get(50).val+" "+fSignal04.get(50).unit);
			//MPPT2  1
			mDirectValue.add(fSignal04.get(6).val+" "+fSignal04.get(6).unit);
			//MPPT2  2
			mDirectValue.add(fSignal04.get(7).val+" "+fSignal04.get(7).unit);
			//MPPT3  1
			mDirectValue.add(fSignal04.get(8).val+" "+fSignal04.get(8).unit);
			//MPPT3  2
			mDirectValue.add(fSignal04.get(9).val+" "+fSignal04.get(9).unit);
			//MPPT4  1
			mDirectValue.add(fSignal04.get(10).val+" "+fSignal04.get(10).unit);
			//MPPT4  2
			mDirectValue.add(fSignal04.get(11).val+" "+fSignal04.get(11).unit);
			//MPPT5  1
			mDirectValue.add(fSignal04.get(51).val+" "+fSignal04.get(51).unit);
			//MPPT5  2
			mDirectValue.add(fSignal04.get(52).val+" "+fSignal04.get(52).unit);
			//MPPT6  1
			mDirectValue.add(fSignal04.get(30).val+" "+fSignal04.get(30).unit);
			//MPPT6  2
			mDirectValue.add(fSignal04.get(31).val+" "+fSignal04.get(31).unit);
			//MPPT7  1
			mDirectValue.add(fSignal04.get(32).val+" "+fSignal04.get(32).unit);
			//MPPT7  2
			mDirectValue.add(fSignal04.get(53).val+" "+fSignal04.get(53).unit);	
			//DC1
			mDirectValue.add(fSignal04.get(12).val+" "+fSignal04.get(12).unit);
			//DC2
			mDirectValue.add(fSignal04.get(13).val+" "+fSignal04.get(13).unit);
			//DC1 电压
			mDirectValue.add(fSignal04.get(44).val+" "+fSignal04.get(44).unit);
			//DC2 电压
			mDirectValue.add(fSignal04.get(45).val+" "+fSignal04.get(45).unit);
			//DC3
			mDirectValue.add(fSignal04.get(54).val+" "+fSignal04.get(54).unit);
			//DC4
			mDirectValue.add(fSignal04.get(55).val+" "+fSignal04.get(55).unit);
			//DC5
			mDirectValue.add(fSignal04.get(56).val+" "+fSignal04.get(56).unit);
			//DC6
			mDirectValue.add(fSignal04.get(57).val+" "+fSignal04.get(57).unit);
			mDirectAdapter.notifyDataSetChanged();
			
			// Ten rows, each in val-space-unit form.
			mInvValue.clear();
			//机内温度
			mInvValue.add(fSignal04.get(14).val+" "+fSignal04.get(14).unit);
			//DCIR
			mInvValue.add(fSignal04.get(15).val+" "+fSignal04.get(15).unit);
			//功率因数
			mInvValue.add(fSignal04.get(16).val+" "+fSignal04.get(16).unit);
		
			//A相电流
			mInvValue.add(fSignal04.get(0).val+" "+fSignal04.get(0).unit);
			//B相电流
			mInvValue.add(fSignal04.get(1).val+" "+fSignal04.get(1).unit);
			//C相电流
			mInvValue.add(fSignal04.get(2).val+" "+fSignal04.get(2).unit);
			//A相电压
			mInvValue.add(fSignal04.get(23).val+" "+fSignal04.get(23).unit);
			//B相电压
			mInvValue.add(fSignal04.get(26).val+" "+fSignal04.get(26).unit);
			//C相电压
			mInvValue.add(fSignal04.get(27).val+" "+fSignal04.get(27).unit);
			//A相功率
			mInvValue.add(fSignal04.get(28).val+" "+fSignal04.get(28).unit);
			mInvAdapter.notifyDataSetChanged();
			 
			// Six rows, each in val-space-unit form.
			mGridValue.clear();
			//频率
			mGridValue.add(fSignal04.get(17).val+" "+fSignal04.get(17).unit);
			//电网电压
			mGridValue.add(fSignal04.get(18).val+" "+fSignal04.get(18).unit);
			//电网功率
			mGridValue.add(fSignal04.get(19).val+" "+fSignal04.get(19).unit);
			//AB电压
			mGridValue.add(fSignal04.get(34).val+" "+fSignal04.get(34).unit);
			//BC电压
			mGridValue.add(fSignal04.get(35).val+" "+fSignal04.get(35).unit);		
			//CA电压
			mGridValue.add(fSignal04.get(36).val+" "+fSignal04.get(36).unit);
			mGridAdapter.notifyDataSetChanged();
			
			// Posts itself again 4 s after this run ends, so runs repeat until onStop removes the
			// pending callback.
			mView.postDelayed(this, 4000);
		}
	};
}
