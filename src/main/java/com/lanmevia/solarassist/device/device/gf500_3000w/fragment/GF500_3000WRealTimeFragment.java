/*
 * Shows a device's live readings in six read-only lists (AC, PV, bypass, input, battery, CP), each
 * with a header title and one row per name from a string array. onCreateView inflates the layout
 * and builds every list with blank values. Once the fragment starts, the SolarRefreshData runnable
 * is posted to the root view: it reads the fSignal04 map of the device held by DeviceManager,
 * rewrites each value list, notifies that list's adapter, and then reposts itself every 4 seconds.
 * onStop removes the pending runnable, so refreshing runs only between onStart and onStop and
 * relies on the lists built in onCreateView.
 */
package com.lanmevia.solarassist.device.device.gf500_3000w.fragment;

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

public class GF500_3000WRealTimeFragment extends Fragment {

    /**
     * Value lists, one per section, holding one display string per row; each starts as blanks at
     * setup and is cleared and refilled by SolarRefreshData on every tick.
     */
    private List<String> mACValue;
    private List<String> mPVValue;
    private List<String> mBPValue;
    private List<String> mIPValue;
    private List<String> mBTValue;
    private List<String> mCPValue;

    /**
     * Adapters that pair each value list with its name array; SolarRefreshData calls
     * notifyDataSetChanged on each one after refilling its list.
     */
    private RealTimeDataAdapter mACAdapter;
    private RealTimeDataAdapter mPVAdapter;
    private RealTimeDataAdapter mBPAdapter;
    private RealTimeDataAdapter mIPAdapter;
    private RealTimeDataAdapter mBTAdapter;
    private RealTimeDataAdapter mCPAdapter;

    private Context mContext;
    /**
     * Root of the inflated layout; the lists are looked up from it, and it posts and removes the
     * refresh runnable, so it must be set before onStart runs.
     */
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.fragment_gf500_3000w_realtime, container, false);
        mContext = getActivity();

        setupView();

        return mView;
    }

    /** 设置 view（直接初始化数据） */
    private void setupView(){

        // Every init method looks up its list through mView, so setupView must run after
        // inflation; the call order only decides the order in which the lists are built.
        initACList();
        initPVList();
        initBPList();
        initIPList();
        initBTList();
        initCPList();
    }

    /** 初始化 AC */
    private void initACList() {

        ListView mACListview = (ListView) mView.findViewById(R.id.fragment_ac);
        String[] mACName = getResources().getStringArray(R.array.gf500_3000w_ac);
        // One blank entry per name lets the list show every labelled row with an empty value
        // before the first refresh; for example, a three-name array gives ["", "", ""].
        mACValue = new ArrayList<String>(mACName.length);
        for (int i = 0; i < mACName.length; i++) {
            mACValue.add("");
        }
        mACAdapter = new RealTimeDataAdapter(mContext, mACValue, mACName);

        // The header is added before setAdapter because older Android ListView versions reject
        // addHeaderView once an adapter is set.
        mACListview.addHeaderView(HeaderView.listHeaderView(mContext, mACListview,
                mContext.getResources().getString(R.string.gf_ac)));

        mACListview.setAdapter(mACAdapter);
        // Disabling the list makes its rows non-clickable, so it serves only as a display.
        mACListview.setEnabled(false);

        // Called last so that the header and the adapter rows already exist when the list height
        // is set.
        ListViewUtil.setListViewHeightBasedOnChildren(mACListview);
    }

    /** 初始化 PV */
    private void initPVList() {

        // The remaining initializers follow the same steps as initACList and differ only in view
        // id, name array and header string.
        ListView mPVListView = (ListView) mView.findViewById(R.id.fragment_pv);
        String[] mPVName = getResources().getStringArray(R.array.gf500_3000w_pv);
        mPVValue = new ArrayList<String>(mPVName.length);
        for (int i = 0; i < mPVName.length; i++) {
            mPVValue.add("");
        }
        mPVAdapter = new RealTimeDataAdapter(mContext, mPVValue, mPVName);

        mPVListView.addHeaderView(HeaderView.listHeaderView(mContext, mPVListView,
                mContext.getResources().getString(R.string.gf_pv)));

        mPVListView.setAdapter(mPVAdapter);
        mPVListView.setEnabled(false);

        ListViewUtil.setListViewHeightBasedOnChildren(mPVListView);
    }

    /** 初始化 旁路 */
    private void initBPList() {

        ListView mBPListView = (ListView) mView.findViewById(R.id.fragment_bypass);
        String[] mBPName = getResources().getStringArray(R.array.gf500_3000w_bp);
        mBPValue = new ArrayList<String>(mBPName.length);
        for (int i = 0; i < mBPName.length; i++) {
            mBPValue.add("");
        }
        mBPAdapter = new RealTimeDataAdapter(mContext, mBPValue, mBPName);

        mBPListView.addHeaderView(HeaderView.listHeaderView(mContext, mBPListView,
                mContext.getResources().getString(R.string.gf_bp)));

        mBPListView.setAdapter(mBPAdapter);
        mBPListView.setEnabled(false);

        ListViewUtil.setListViewHeightBasedOnChildren(mBPListView);
    }

    /** 初始化 IP */
    private void initIPList() {

        ListView mIPListView = (ListView) mView.findViewById(R.id.fragment_input);
        String[] mIPName = getResources().getStringArray(R.array.gf500_3000w_ip);
        mIPValue = new ArrayList<String>(mIPName.length);
        for (int i = 0; i < mIPName.length; i++) {
            mIPValue.add("");
        }
        mIPAdapter = new RealTimeDataAdapter(mContext, mIPValue, mIPName);

        mIPListView.addHeaderView(HeaderView.listHeaderView(mContext, mIPListView,
                mContext.getResources().getString(R.string.gf_ip)));

        mIPListView.setAdapter(mIPAdapter);
        mIPListView.setEnabled(false);

        ListViewUtil.setListViewHeightBasedOnChildren(mIPListView);
    }

    /** 初始化 BT（电池） */
    private void initBTList() {

        ListView mBTListView = (ListView) mView.findViewById(R.id.fragment_battery);

        String[] mBTName = getResources().getStringArray(R.array.gf500_3000w_bt);
        mBTValue = new ArrayList<String>(mBTName.length);
        for (int i = 0; i < mBTName.length; i++) {
            mBTValue.add("");
        }
        mBTAdapter = new RealTimeDataAdapter(mContext, mBTValue, mBTName);

        mBTListView.addHeaderView(HeaderView.listHeaderView(mContext, mBTListView,
                mContext.getResources().getString(R.string.gf_bt)));

        mBTListView.setAdapter(mBTAdapter);
        mBTListView.setEnabled(false);

        ListViewUtil.setListViewHeightBasedOnChildren(mBTListView);
    }

    /** 初始化 CP */
    private void initCPList() {

        ListView mCPListView = (ListView) mView.findViewById(R.id.fragment_complete);
        String[] mCPName = getResources().getStringArray(R.array.gf500_3000w_cp);
        mCPValue = new ArrayList<String>(mCPName.length);
        for (int i = 0; i < mCPName.length; i++) {
            mCPValue.add("");
        }
        mCPAdapter = new RealTimeDataAdapter(mContext, mCPValue, mCPName);

        mCPListView.addHeaderView(HeaderView.listHeaderView(mContext, mCPListView,
                mContext.getResources().getString(R.string.gf_cp)));

        mCPListView.setAdapter(mCPAdapter);
        mCPListView.setEnabled(false);

        ListViewUtil.setListViewHeightBasedOnChildren(mCPListView);
    }

    private Runnable SolarRefreshData = new Runnable() {
        @Override
        public void run() {

            // Every key read below must be present in fSignal04, because .val and .unit are read
            // straight from the result of get. The map is read again on each tick, so the latest
            // stored values are shown.
            SolarDevice device = DeviceManager.getInstance().getDevice();
            Map<Integer, SolarSignalAnalog> fSignal04 = device.fSignal04;

            // Each section is rebuilt in the same order as its name array, so the n-th string
            // added lines up with the n-th name; for example, key 7 fills the first AC row and key
            // 1 the second.
            mACValue.clear();
            mACValue.add(fSignal04.get(7).val + " " + fSignal04.get(7).unit);
            mACValue.add(fSignal04.get(1).val + " " + fSignal04.get(1).unit);
            // The adapter is notified only after the whole section is refilled, so the list
            // redraws once with the complete set of new strings.
            mACAdapter.notifyDataSetChanged();

            mPVValue.clear();
            mPVValue.add(fSignal04.get(129).val + " " + fSignal04.get(129).unit);
            mPVValue.add(fSignal04.get(131).val + " " + fSignal04.get(131).unit);
            mPVValue.add(fSignal04.get(132).val + " " + fSignal04.get(132).unit);
            mPVValue.add(fSignal04.get(134).val + " " + fSignal04.get(134).unit);
            // This row shows the value followed by a trailing space and no unit.
            mPVValue.add(fSignal04.get(143).val + " ");
            mPVAdapter.notifyDataSetChanged();

            mBPValue.clear();
            mBPValue.add(fSignal04.get(20).val + " " + fSignal04.get(20).unit);
            mBPValue.add(fSignal04.get(11).val + " " + fSignal04.get(11).unit);
            mBPAdapter.notifyDataSetChanged();

            mIPValue.clear();
            mIPValue.add(fSignal04.get(32).val + " " + fSignal04.get(32).unit);
            mIPValue.add(fSignal04.get(26).val + " " + fSignal04.get(26).unit);
            mIPValue.add(fSignal04.get(35).val + " " + fSignal04.get(35).unit);
            mIPValue.add(fSignal04.get(38).val + " " + fSignal04.get(38).unit);
            mIPValue.add(fSignal04.get(41).val + " " + fSignal04.get(41).unit);
            mIPValue.add(fSignal04.get(114).val + " " + fSignal04.get(114).unit);
            mIPAdapter.notifyDataSetChanged();

            mBTValue.clear();
            mBTValue.add(fSignal04.get(47).val + " " + fSignal04.get(47).unit);
            mBTValue.add(fSignal04.get(50).val + " " + fSignal04.get(50).unit);
            mBTValue.add(fSignal04.get(75).val + " " + fSignal04.get(75).unit);
            mBTAdapter.notifyDataSetChanged();

            mCPValue.clear();
            mCPValue.add(fSignal04.get(44).val + " " + fSignal04.get(44).unit);
            mCPValue.add(fSignal04.get(66).val + " " + fSignal04.get(66).unit);
            mCPValue.add(fSignal04.get(88).val + " " + fSignal04.get(88).unit);
            mCPAdapter.notifyDataSetChanged();

            // Reposting makes a loop that first runs 1500 ms after onStart and then runs 4000 ms
            // after each pass ends, until onStop removes it. View.postDelayed runs the code on the
            // main thread, so the lists and adapters are only touched from that thread.
            mView.postDelayed(this, 4000);
        }
    };

    /** 进入页面开始定时刷新数据 */
    @Override
    public void onStart() {
        super.onStart();
            // The short first delay gives the device data a moment before the first read, while
            // later passes use the 4000 ms interval.
            mView.postDelayed(SolarRefreshData, 1500);
    }

    /** 离开页面停止刷新数据 */
    @Override
    public void onStop() {
        super.onStop();
            // removeCallbacks drops the pending post; without it the loop would keep reading data
            // and updating views after the fragment has stopped.
            mView.removeCallbacks(SolarRefreshData);
    }
}
