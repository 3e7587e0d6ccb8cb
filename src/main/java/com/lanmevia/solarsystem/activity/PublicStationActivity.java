/*
 * Lists public stations. On open it shows a progress dialog and requests page 1 with 10 entries,
 * and pull-to-refresh repeats the same request. One callback fills mData for StationListAdapter
 * when the result has stations; otherwise it swaps the list for a lazily inflated empty view, and
 * tapping that view reloads. onAfter clears both the dialog and the refresh spinner, whichever one
 * started the request.
 */
package com.lanmevia.solarsystem.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;

import com.lanmevia.solarsystem.R;
import com.lanmevia.solarsystem.adapter.StationListAdapter;
import com.lanmevia.solarsystem.api.SolarAPI;
import com.lanmevia.solarsystem.app.BaseActivity;
import com.lanmevia.solarsystem.bean.JsonStation;
import com.lanmevia.solarsystem.bean.Station;
import com.lanmevia.solarsystem.fragment.StationListFragment;
import com.lanmevia.solarsystem.util.GsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class PublicStationActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = StationListFragment.class.getSimpleName();

    /**
     * The adapter holds this same list instance, so the list is cleared and refilled in place
     * rather than replaced.
     */
    private List<Station> mData;
    private StationListAdapter mAdapter;
    private View mEmptyView;
    private SwipeRefreshLayout mSwipeRL;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_station);
        mContext = this;
        initView();
        initData();
    }

    private void initView() {
        initToolBar();
        initListView();
        initSwipeRefreshLayout();
    }

    private void initListView() {
        mData = new ArrayList<>();
        mAdapter = new StationListAdapter(mContext, mData);
        ListView mListView = (ListView) findViewById(R.id.station_list);
        mListView.setAdapter(mAdapter);
    }

    private void initSwipeRefreshLayout() {
        mSwipeRL = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        mSwipeRL.setColorSchemeResources(R.color.theme_color);
        mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always reloads the first page of 10 and shows no progress dialog,
                // because the swipe spinner already shows progress.
                mRequest = SolarAPI.getPublicStation(1,
                        10, mCallback);
            }
        });
    }


    private void initData() {
        showPDialog(getString(R.string.getting_data));
        mRequest = SolarAPI.getPublicStation(1,
                10, mCallback);
    }

    private final StringCallback mCallback = new StringCallback() {

        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonStation stations = GsonUtils.toBean(JsonStation.class, response);
            if (handleResponseStatus(mContext, stations)) {
                // An empty or null station list leaves the previous mData unchanged and only shows
                // the empty view.
                if (checkListHaveData(stations.data.stations)) {
                    goneEmptyView();
                    mData.clear();
                    mData.addAll(stations.data.stations);
                    mAdapter.notifyDataSetChanged();
                } else {
                    showEmptyView();
                }
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            dismissPDialog();
            // Stops the pull-to-refresh spinner after success or error alike.
            mSwipeRL.setRefreshing(false);
        }

    };

    private void setViewStub() {
        // Once inflated, the stub is replaced in the view tree and this lookup returns null, so
        // the stub is inflated only once and mEmptyView keeps the result.
        ViewStub stub = (ViewStub) findViewById(R.id.station_list_empty);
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
        // The swipe layout is hidden while the list is empty, so in that state tapping the empty
        // view is the only way to reload.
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

    private boolean checkListHaveData(List<Station> stations) {
        return stations != null && stations.size() > 0;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.empty) {
            initData();
        }
    }
}
