/*
 * Shows the current device's live readings as five read-only lists: status, PV, MPPT, boost and
 * system. onCreateView builds each list with placeholder "" rows and row names from string arrays.
 * The Runnable then refills the same value lists from the device's analog map fSignal04 (by fixed
 * integer keys) and its digital map fSignal02, and notifies each adapter. The refresh loop starts
 * 1.5 s after onStart, repeats every 4 s, and is cancelled in onStop.
 */
package com.lanmevia.solarassist.device.device.eakmtcb.fragment;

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
import com.lanmevia.solarassist.device.model.SolarSignalDigital;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.device.view.HeaderView;
import com.lanmevia.solarassist.resoure.util.view.ListViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class KMTCBRealTimeFragment extends Fragment {


    private View mView;
    private Context mContext;

    private RealTimeDataAdapter adapterBoost;
    private RealTimeDataAdapter adapterPv;
    private RealTimeDataAdapter adapterMppt;
    private RealTimeDataAdapter adapterSystem;
    private RealTimeDataAdapter mAdapterState;
    /**
     * The Runnable clears and refills these list objects in place and never reassigns them, so
     * each adapter keeps working on the list it was built with.
     */
    private List<String> mStateValue;
    private List<String> mBoostValue;
    private List<String> mPvValue;
    private List<String> mMpptValue;
    private List<String> mSystemValue;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_box_realtime, container, false);
        mContext = this.getActivity();

        // Runs after mView and mContext are assigned, because every init method reads both.
        setupView();

        return mView;
    }

    private void setupView() {
        initStateSignalList();

        initPVList();

        initMPPTList();

        initBoostList();

        initSystemInfoList();
    }

    private void initSystemInfoList() {
        ListView mSystemList = (ListView) mView.findViewById(R.id.fragment_box_system);

        mSystemValue = new ArrayList<>();
        // Six slots, matching the refresh: keys 34..37 give four entries, then keys 65 and 66 give
        // two more.
        for (int i = 0; i < 6; i++) mSystemValue.add("");

        String[] systemName = getResources().getStringArray(R.array.eakmtcb_realtime_group_system);

        adapterSystem = new RealTimeDataAdapter(mContext, mSystemValue, systemName);

        // The header is added before setAdapter, because older Android versions reject
        // addHeaderView once an adapter is set.
        mSystemList.addHeaderView(HeaderView.listHeaderView(mContext, mSystemList, mContext.getResources().getString(R.string.fragment_system)));
        mSystemList.setAdapter(adapterSystem);
        // Disabling the list makes it display-only, so rows cannot be selected or clicked.
        mSystemList.setEnabled(false);
        // Called last, once the header and adapter are both attached to the list.
        ListViewUtil.setListViewHeightBasedOnChildren(mSystemList);
    }

    private void initPVList() {
        ListView lvPv = (ListView) mView.findViewById(R.id.fragment_box_pv);

        mPvValue = new ArrayList<>();
        // Sixteen slots, filled on refresh from keys 12 through 27.
        for (int i = 0; i < 16; i++) mPvValue.add("");

        String[] pvName = getResources().getStringArray(R.array.eakmtcb_realtime_group_16pv);

        adapterPv = new RealTimeDataAdapter(mContext, mPvValue, pvName);

        lvPv.addHeaderView(HeaderView.listHeaderView(mContext, lvPv, mContext.getResources().getString(R.string.fragment_pv)));
        lvPv.setAdapter(adapterPv);
        lvPv.setEnabled(false);
        ListViewUtil.setListViewHeightBasedOnChildren(lvPv);
    }

    private void initMPPTList() {
        ListView lvMppt = (ListView) mView.findViewById(R.id.fragment_box_mppt);

        mMpptValue = new ArrayList<>();
        // Two slots, filled on refresh from keys 28 and 29.
        for (int i = 0; i < 2; i++) mMpptValue.add("");

        String[] mpptName = getResources().getStringArray(R.array.eakmtcb_realtime_group_mppt);


        adapterMppt = new RealTimeDataAdapter(mContext, mMpptValue, mpptName);

        lvMppt.addHeaderView(HeaderView.listHeaderView(mContext, lvMppt, mContext.getResources().getString(R.string.fragment_mppt)));
        lvMppt.setAdapter(adapterMppt);
        lvMppt.setEnabled(false);
        ListViewUtil.setListViewHeightBasedOnChildren(lvMppt);
    }

    private void initBoostList() {
        ListView lvBoost = (ListView) mView.findViewById(R.id.fragment_box_boost);

        mBoostValue = new ArrayList<>();
        // Sixteen slots: the refresh adds keys 0..11 (twelve entries), then keys 30..33 (four
        // entries).
        for (int i = 0; i < 16; i++) mBoostValue.add("");

        String[] boostName = getResources().getStringArray(R.array.eakmtcb_realtime_group_boost);

        adapterBoost = new RealTimeDataAdapter(mContext, mBoostValue, boostName);

        lvBoost.addHeaderView(HeaderView.listHeaderView(mContext, lvBoost, mContext.getResources().getString(R.string.fragment_boost)));
        lvBoost.setAdapter(adapterBoost);
        lvBoost.setEnabled(false);
        ListViewUtil.setListViewHeightBasedOnChildren(lvBoost);

    }


    private void initStateSignalList() {
        SolarDevice device = DeviceManager.getInstance().getDevice();
        ListView mListViewState = (ListView) mView.findViewById(R.id.fragment_box_state);


        //Add HeaderView
        mListViewState.addHeaderView(HeaderView.listHeaderView(mContext, mListViewState, mContext.getResources().getString(R.string.fragment_quantity)));

        //把所有状态信号量不是保留的 且 不是告警的 名字挑选出来 做为 keys
        List<String> l = new ArrayList<>();
        // Only non-reserved, non-alert signals become rows, in the map's iteration order, which
        // fixes each row's position.
        for (SolarSignalDigital signal : device.fSignal02.values())
            if (!signal.isReserve && !signal.isAlert)
                l.add(signal.name);

        String[] mStateName = new String[l.size()];
        l.toArray(mStateName);

        // Collections.nCopies returns an immutable list, so it is copied into an ArrayList, which
        // the refresh can then change with set(i, s).
        mStateValue = new ArrayList<>(Collections.nCopies(mStateName.length, ""));
        mAdapterState = new RealTimeDataAdapter(mContext, mStateValue, mStateName);

        mListViewState.setAdapter(mAdapterState);
        mListViewState.setEnabled(false);

        ListViewUtil.setListViewHeightBasedOnChildren(mListViewState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first refresh runs 1500 ms after start. Posting through mView runs it on the UI
        // thread, where the adapters can be notified.
        mView.postDelayed(SolarRefreshData, 1500);
    }


    @Override
    public void onStop() {
        super.onStop();
        // Removes any pending run, including the Runnable's own repost, so the loop stops while
        // the fragment is stopped. The next onStart starts it again.
        mView.removeCallbacks(SolarRefreshData);
    }


    private Runnable SolarRefreshData = new Runnable() {
        @Override
        public void run() {
            SolarDevice device = DeviceManager.getInstance().getDevice();
            Map<Integer, SolarSignalAnalog> fSignal04 = device.fSignal04;

            //刷新 系统参数
            mSystemValue.clear();

            // Each entry is "val unit". For example, a key with val "230" and unit "V" shows as
            // "230 V".
            for (int i = 34; i < 38; i++) {
                mSystemValue.add(fSignal04.get(i).val + " " + fSignal04.get(i).unit);
            }
            // Keys 65 and 66 are shown as the bare value, with no unit appended.
            mSystemValue.add(fSignal04.get(65).val);
            mSystemValue.add(fSignal04.get(66).val);

            adapterSystem.notifyDataSetChanged();

            //刷新 MPPT
            mMpptValue.clear();
            for (int i = 28; i < 30; i++) {
                mMpptValue.add(fSignal04.get(i).val + " " + fSignal04.get(i).unit);
            }
            adapterMppt.notifyDataSetChanged();


            //刷新 Pv
            mPvValue.clear();
            for (int i = 12; i < 28; i++) {
                mPvValue.add(fSignal04.get(i).val + " " + fSignal04.get(i).unit);
            }
            adapterPv.notifyDataSetChanged();

            //刷新Boost
            mBoostValue.clear();
            // Boost rows come from two ranges: keys 0..11, then keys 30..33.
            for (int i = 0; i < 12; i++) {
                mBoostValue.add(fSignal04.get(i).val + " " + fSignal04.get(i).unit);
            }
            for (int i = 30; i < 34; i++) {
                mBoostValue.add(fSignal04.get(i).val + " " + fSignal04.get(i).unit);
            }

            adapterBoost.notifyDataSetChanged();


            //刷新状态量信号
            int i = 0;
            // Uses the same filter and iteration order as initStateSignalList, so the i-th
            // matching signal overwrites the i-th row created there.
            for (SolarSignalDigital signal : device.fSignal02.values())
                if (!signal.isReserve && !signal.isAlert) {
                    // A realValue of 0 shows the signal's v0 text. Any other value, such as 1,
                    // shows v1.
                    String s = signal.realValue == 0 ? signal.v0 : signal.v1;
                    mStateValue.set(i++, s);
                }
            mAdapterState.notifyDataSetChanged();


            // The Runnable reposts itself, so after the first run it repeats every 4 seconds until
            // onStop removes it.
            mView.postDelayed(this, 4000); //4秒后再次循环更新数据显示
        }

    };

}
