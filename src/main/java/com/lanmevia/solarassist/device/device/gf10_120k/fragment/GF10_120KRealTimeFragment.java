/*
 * Shows read-only values of a GF10-120K device in four lists of analog signals picked by address.
 * setupView builds each list once from the device DeviceManager holds, with blank values. The
 * SolarRefreshData runnable then rewrites those value lists in place and notifies their adapters.
 * onStart posts the runnable after 1.5 seconds, and it posts itself again on mView until onStop
 * removes it. KEYS, LIST_IDS, TITLES, mValues and mAdapters are parallel, so index i of each
 * belongs to the same list.
 */
package com.lanmevia.solarassist.device.device.gf10_120k.fragment;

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
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 实时数据：整机、直流、逆变、电网。
 * The lists hold fSignal04 signals; row names are the signal names of the model file, so they
 * follow its language. While the fragment is started, the values are refilled every 4 seconds.
 */
public class GF10_120KRealTimeFragment extends Fragment {

    /** fSignal04 addresses of each list, in row order. */
    private static final int[][] KEYS = {
            {9, 104, 20, 105, 106, 46, 107, 108, 110},  // 整机
            {0, 1, 2, 3, 4, 5, 6, 7, 8},                 // 直流
            {74, 75, 72, 80, 81, 78, 86, 87, 84},        // 逆变：各相有功、无功、负载率
            {70, 71, 73, 76, 77, 79, 82, 83, 85}         // 电网：各相电压、电流、频率
    };
    /**
     * LIST_IDS and TITLES need one entry per KEYS row, in the same order, because setupView reads
     * all three with the same index i.
     */
    private static final int[] LIST_IDS = {R.id.fragment_realtime_all, R.id.fragment_realtime_dc,
            R.id.fragment_realtime_inv, R.id.fragment_realtime_grid};
    private static final int[] TITLES = {R.string.fragment_series_machine, R.string.fragment_series_DC,
            R.string.fragment_series_inverter, R.string.fragment_series_grid};

    private View mView;
    private Context mContext;

    /**
     * mValues.get(i) is the list given to mAdapters.get(i) for KEYS[i]. The refresh clears and
     * refills that same object rather than replacing it.
     */
    private List<List<String>> mValues = new ArrayList<>();
    private List<RealTimeDataAdapter> mAdapters = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_gf10_120k_realtime, container, false);
        mContext = getActivity();

        setupView();

        return mView;
    }

    private void setupView() {
        SolarDevice device = DeviceManager.getInstance().getDevice();

        // onCreateView can run again on the same fragment instance when its view is recreated.
        // Clearing first keeps the new lists at index 0 to 3, instead of appending after the old,
        // detached ones.
        mValues.clear();
        mAdapters.clear();
        for (int i = 0; i < KEYS.length; i++) {
            String[] rowNames = new String[KEYS[i].length];
            for (int j = 0; j < rowNames.length; j++) {
                // Every KEYS address must be present in fSignal04, because .name is read with no
                // null check. For example, the DC list's rows are the names at addresses 0 to 8.
                rowNames[j] = device.fSignal04.get(KEYS[i][j]).name;
            }
            // One empty string per row, so the names show with blank values until the first
            // refresh.
            List<String> values = new ArrayList<>(Collections.nCopies(rowNames.length, ""));
            mValues.add(values);
            mAdapters.add(initList(LIST_IDS[i], TITLES[i], values, rowNames));
        }
    }

    /** Header, adapter and fixed height of one read-only list. */
    private RealTimeDataAdapter initList(int listId, int title, List<String> values, String[] names) {
        ListView listView = (ListView) mView.findViewById(listId);
        RealTimeDataAdapter adapter = new RealTimeDataAdapter(mContext, values, names);
        // The header is added before setAdapter, the order older ListView versions require; its
        // text is the string resource title.
        listView.addHeaderView(HeaderView.listHeaderView(mContext, listView, getResources().getString(title)));
        listView.setAdapter(adapter);
        // A disabled list does not react to taps on its rows, so it only displays.
        listView.setEnabled(false);
        // The height is fixed once, here, from rows built with blank values; later refreshes
        // change the text but never recompute this height.
        ListViewUtil.setListViewHeightBasedOnChildren(listView);
        return adapter;
    }

    private Runnable SolarRefreshData = new Runnable() {
        @Override
        public void run() {
            SolarDevice device = DeviceManager.getInstance().getDevice();

            Map<Integer, SolarSignalAnalog> fSignal04 = device.fSignal04;
            for (int i = 0; i < KEYS.length; i++) {
                List<String> values = mValues.get(i);
                // Clearing and then adding in KEYS order rebuilds the list at the same length, so
                // row j again holds address KEYS[i][j].
                values.clear();
                for (int key : KEYS[i]) {
                    // Each row shows the value, a space and the unit; for example, val "50.00"
                    // with unit "Hz" gives "50.00 Hz".
                    values.add(fSignal04.get(key).val + " " + fSignal04.get(key).unit);
                }
                mAdapters.get(i).notifyDataSetChanged();
            }

            // Posting again at the end schedules the next run 4 seconds after this one finishes,
            // on the thread that runs mView's posts.
            mView.postDelayed(this, 4000);
        }
    };

    /** 进入页面开始定时刷新数据 */
    @Override
    public void onStart() {
        super.onStart();
        // mView is already set, because onCreateView runs before onStart.
        mView.postDelayed(SolarRefreshData, 1500);
    }

    /** 离开页面停止刷新数据 */
    @Override
    public void onStop() {
        super.onStop();
        // Removing the one pending post ends the chain, since each run schedules the next one only
        // at its end.
        mView.removeCallbacks(SolarRefreshData);
    }
}
