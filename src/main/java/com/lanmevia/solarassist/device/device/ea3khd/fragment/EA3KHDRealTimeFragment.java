/*
 * Shows read-only values of an EA3KHD device in six lists. One list holds state signals, and five
 * hold analog signals picked by address. setupView builds each list once from the device
 * DeviceManager holds, with blank values. The SolarRefreshData runnable then rewrites those value
 * lists in place and notifies their adapters. onStart posts the runnable after 1.5 seconds, and it
 * posts itself again on mView until onStop removes it. KEYS, LIST_IDS, TITLES, mValues and
 * mAdapters are parallel, so index i of each belongs to the same list.
 */
package com.lanmevia.solarassist.device.device.ea3khd.fragment;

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

/**
 * 实时数据：状态、光伏、电池、电网、输出、整机。
 * The state list holds the state signals of fSignal02 (neither reserved nor alarms); the other lists
 * hold fSignal04 signals. Row names are the signal names of the model file, so they follow its
 * language. While the fragment is started, the values are refilled every 4 seconds.
 */
public class EA3KHDRealTimeFragment extends Fragment {

    /** fSignal04 addresses of each list, in row order. */
    private static final int[][] KEYS = {
            {0, 1, 2},              // 光伏
            {3, 4, 5, 19, 16, 17},  // 电池
            {6, 7, 15},             // 电网
            {8, 9, 10, 11, 18, 12}, // 输出
            {13, 14, 20, 22}        // 整机
    };
    /**
     * LIST_IDS and TITLES need one entry per KEYS row, in the same order, because setupView reads
     * all three with the same index i.
     */
    private static final int[] LIST_IDS = {R.id.fragment_pv, R.id.fragment_battery, R.id.fragment_grid,
            R.id.fragment_output, R.id.fragment_whole};
    private static final int[] TITLES = {R.string.fragment_pv, R.string.gf_bt, R.string.fragment_series_grid,
            R.string.gf_ip, R.string.fragment_series_machine};

    private View mView;
    private Context mContext;

    /**
     * The state list's length is fixed by the signal count setupView finds, and the refresh writes
     * into it by position.
     */
    private List<String> mStateValue;
    private RealTimeDataAdapter mStateAdapter;
    /**
     * mValues.get(i) is the list given to mAdapters.get(i) for KEYS[i]. The refresh clears and
     * refills that same object rather than replacing it.
     */
    private List<List<String>> mValues = new ArrayList<>();
    private List<RealTimeDataAdapter> mAdapters = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_ea3khd_realtime, container, false);
        mContext = getActivity();

        setupView();

        return mView;
    }

    private void setupView() {
        SolarDevice device = DeviceManager.getInstance().getDevice();

        //状态量：非保留、非告警的信号
        List<String> names = new ArrayList<>();
        for (SolarSignalDigital signal : device.fSignal02.values())
            if (!signal.isReserve && !signal.isAlert)
                names.add(signal.name);
        // One empty string per name, so the rows show names with blank values until the first
        // refresh, 1.5 seconds after onStart.
        mStateValue = new ArrayList<>(Collections.nCopies(names.size(), ""));
        mStateAdapter = initList(R.id.fragment_state, R.string.fragment_quantity, mStateValue,
                names.toArray(new String[names.size()]));

        // onCreateView can run again on the same fragment instance when its view is recreated.
        // Clearing first keeps the new lists at index 0 to 4; appending would leave mValues.get(i)
        // pointing at the old, detached lists.
        mValues.clear();
        mAdapters.clear();
        for (int i = 0; i < KEYS.length; i++) {
            String[] rowNames = new String[KEYS[i].length];
            for (int j = 0; j < rowNames.length; j++) {
                // Every KEYS address must be present in fSignal04, because .name is read with no
                // null check. For example, the battery list's rows are the names at addresses 3,
                // 4, 5, 19, 16 and 17.
                rowNames[j] = device.fSignal04.get(KEYS[i][j]).name;
            }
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

            //状态：与名称相同的遍历顺序
            int row = 0;
            // This walk must use the same iteration order and the same filter as setupView, so
            // that row n gets the value of the signal named at row n. Using set rather than add
            // keeps the list length unchanged.
            for (SolarSignalDigital signal : device.fSignal02.values())
                if (!signal.isReserve && !signal.isAlert)
                    mStateValue.set(row++, signal.val);
            mStateAdapter.notifyDataSetChanged();

            Map<Integer, SolarSignalAnalog> fSignal04 = device.fSignal04;
            for (int i = 0; i < KEYS.length; i++) {
                List<String> values = mValues.get(i);
                values.clear();
                for (int key : KEYS[i]) {
                    // Each row shows the value, a space and the unit; for example, val "230.5"
                    // with unit "V" gives "230.5 V".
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
