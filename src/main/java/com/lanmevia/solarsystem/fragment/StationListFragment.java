/*
 * Shows the stations returned by SolarAPI.GetPlantList in a pull-to-refresh list. The first load,
 * a swipe, a tap on the empty view and one specific activity result all send the same request and
 * share mCallback. A successful response merges the user's own stations and then the shared
 * stations, with shared ones flagged isCollect, into mData in place, and the adapter then redraws.
 * If both lists are empty, an empty view inflated from a ViewStub replaces the swipe layout.
 * Tapping a row opens PlantActivity for a result with that station's id, name and shared flag.
 */
package com.lanmevia.solarsystem.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanmevia.solarsystem.R;
import com.lanmevia.solarsystem.activity.PlantActivity;
import com.lanmevia.solarsystem.adapter.StationListAdapter;
import com.lanmevia.solarsystem.api.SolarAPI;
import com.lanmevia.solarsystem.app.BaseFragment;
import com.lanmevia.solarsystem.bean.JsonStation;
import com.lanmevia.solarsystem.bean.Station;
import com.lanmevia.solarsystem.util.GsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class StationListFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = StationListFragment.class.getSimpleName();
    /**
     * Passed to startActivityForResult and checked in onActivityResult, so only results from the
     * PlantActivity started here can trigger a reload.
     */
    private static final int PLANT_INFOR_REQUEST_CODE = 0x100;

    /**
     * Backing list given to mAdapter once in setupView; later loads clear and refill this same
     * object so the adapter keeps seeing it.
     */
    private List<Station> mData;
    private StationListAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRL;

    private Context mContext;
    private View mView;

    /**
     * Stays null until the first empty response inflates the stub, and is reused after that.
     */
    private View mEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_station_list, container, false);
        mContext = getActivity();
        // setupView must run before setupData because the response callback uses mData, mAdapter
        // and mSwipeRL.
        setupView();
        setupData();
        return mView;
    }

    private void setupView() {
        mData = new ArrayList<>();
        mAdapter = new StationListAdapter(mContext, mData);

        mSwipeRL = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefresh);
        mSwipeRL.setColorSchemeResources(R.color.theme_color);
        ListView mListView = (ListView) mView.findViewById(R.id.plant_list);
        mListView.setAdapter(mAdapter);

        mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe skips the progress dialog because SwipeRefreshLayout shows its own
                // spinner, and onAfter stops that spinner.
                mRequest = SolarAPI.GetPlantList(mCallback);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("StationListAdapter", "onClick: position" + position);
                Intent intent = new Intent(mContext, PlantActivity.class);
                // position indexes mData directly, with own stations first. For example, with 3
                // own and 2 shared stations, position 4 is the second shared station and passes
                // share_station true.
                intent.putExtra("station_id", mData.get(position).id);
                intent.putExtra("station_name", mData.get(position).stationName);
                intent.putExtra("share_station", mData.get(position).isCollect);
                startActivityForResult(intent, PLANT_INFOR_REQUEST_CODE);
            }
        });

    }

    public void setupData() {
        showPDialog(mContext, getString(R.string.get_stations_data));
        mRequest = SolarAPI.GetPlantList(mCallback);
    }

    private void setViewStub() {
        // After inflation the stub is replaced in the hierarchy, so this lookup returns null and
        // the check keeps it from being inflated twice.
        ViewStub stub = (ViewStub) mView.findViewById(R.id.station_list_empty);
        if (stub != null) {
            mEmptyView = stub.inflate();
            mEmptyView.findViewById(R.id.empty).setOnClickListener(this);
        }
    }

    private void showEmptyView() {
        if (mEmptyView == null) {
            setViewStub();
        }
        mEmptyView.setVisibility(View.VISIBLE);
        mSwipeRL.setVisibility(View.GONE);
    }

    private void goneEmptyView() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
            mSwipeRL.setVisibility(View.VISIBLE);
        } else {
            mSwipeRL.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only for a non-null list with at least one element, so null and empty lists are
     * treated the same.
     */
    private boolean checkListHaveData(List<Station> stations) {
        return stations != null && stations.size()>0;
    }

    private final StringCallback mCallback = new StringCallback() {

        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            showToastShort(mContext, R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonStation stations = GsonUtils.toBean(JsonStation.class, response);
            if (handleResponseStatus(mContext, stations)) {
                // The empty view appears only when both lists are null or empty; mData is not
                // cleared in that case, only hidden.
                if (!checkListHaveData(stations.data.stations) && !checkListHaveData(stations.data.sharedStations)) {
                    showEmptyView();
                } else {
                    goneEmptyView();
                    // Clearing first makes a refresh replace the rows instead of appending to
                    // them.
                    mData.clear();
                    if (checkListHaveData(stations.data.stations)) {
                        mData.addAll(stations.data.stations);
                    }
                    if (checkListHaveData(stations.data.sharedStations)) {
                        int length = stations.data.sharedStations.size();
                        for (int i = 0; i < length; i++) {
                            // Only shared stations are forced to isCollect true; own stations keep
                            // the value parsed from the response.
                            stations.data.sharedStations.get(i).isCollect = true;
                            mData.add(stations.data.sharedStations.get(i));
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            dismissPDialog();
            mSwipeRL.setRefreshing(false);
        }

    };

    @Override
    public void onClick(View v) {
        // Only the empty view's button registers this listener, so this acts as a retry.
        if (v.getId() == R.id.empty) {
            setupData();
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // 156: result code sent back by PlantActivity when the station list needs reloading
        if (reqCode == PLANT_INFOR_REQUEST_CODE && resCode == 156) {
            setupData();
        }
    }
}
