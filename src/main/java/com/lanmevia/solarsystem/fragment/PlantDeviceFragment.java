/*
 * Lists the devices of one plant, fetched through SolarAPI, and lets a spinner filter them by
 * state. The full response is kept in mReserveData, while mData, the list the adapter draws, is
 * rebuilt from it on each filter change, so filtering never needs a new request. onCreateView runs
 * initView, which reads the station id and wires the views, and then initData, which sets the
 * spinner to show all and starts the request. mCallback fills both lists on success, or swaps in a
 * lazily inflated empty view whose text offers a retry when there is no data or an error.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanmevia.solarsystem.R;
import com.lanmevia.solarsystem.activity.DeviceCommonRealTimeActivity;
import com.lanmevia.solarsystem.adapter.DeviceListAdapter;
import com.lanmevia.solarsystem.api.SolarAPI;
import com.lanmevia.solarsystem.app.BaseFragment;
import com.lanmevia.solarsystem.bean.JsonDevice;
import com.lanmevia.solarsystem.util.GsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class PlantDeviceFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = PlantDeviceFragment.class.getSimpleName();

    private Context mContext;
    private View mView;
    /**
     * Station id from the arguments, with -1 marking a missing id; initData skips its request
     * while it is -1.
     */
    private int mId;
    private boolean mIsCollect;
    /**
     * This is the same list handed to DeviceListAdapter, so it is only cleared and refilled in
     * place; assigning a new list here would leave the adapter drawing the old one.
     */
    private List<JsonDevice.DeviceData.Device> mData;

    /**
     * Unfiltered devices from the last successful response, and the source every filter reads
     * from.
     */
    private List<JsonDevice.DeviceData.Device> mReserveData;
    private DeviceListAdapter mAdapter;

    private TextView mDeviceNum;
    private ListView mListView;
    private View mEmptyView;
    private TextView mTexNetworkError;
    private Spinner mFilterSpinner;

    private SwipeRefreshLayout mSwipeRL;

    public static final String DEVICE_ID = "device_id";
    public static final String DEVICE_NAME = "device_name";

    /**
     * These are the spinner positions of R.array.device_state_filter. The first four are also
     * compared directly with each device's deviceState, while position 4 shows every device.
     */
    private static final int SHOW_STATE_NORMAL = 0;
    private static final int SHOW_STATE_OFFLINE = 1;
    private static final int SHOW_STATE_GENERAL_ALERT = 2;
    private static final int SHOW_STATE_SERIOUS_ALERT = 3;
    private static final int SHOW_STATE_ALL = 4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_plant_device, container, false);
        mContext = getActivity();
        initView();
        initData();
        return mView;
    }

    private void initView() {
        initIntentExtraData();
        initTextView();
        initSpinner();
        initSwipeRefreshLayout();
        initListView();
    }

    private void initIntentExtraData() {
        // On a missing id the activity is finished, but the rest of setup still runs, so the mId
        // check in initData is what keeps the request from being sent.
        mId = getArguments().getInt("station_id", -1);
        if (mId == -1) {
            showToastShort(mContext, R.string.plant_device_parameters_error);
            getActivity().finish();
        }
        // Passed on unchanged as the share_station extra when a device is opened.
        mIsCollect = getArguments().getBoolean("share_station");
    }

    private void initTextView() {
        mDeviceNum = (TextView) mView.findViewById(R.id.device_num);
    }

    private void initSpinner(){
        mFilterSpinner = (Spinner) mView.findViewById(R.id.spinner_state_filter);
        mFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                deviceStateFilter(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void deviceStateFilter(int position) {
        switch (position){
            case SHOW_STATE_NORMAL:
                showState(SHOW_STATE_NORMAL);
                break;
            case SHOW_STATE_OFFLINE:
                showState(SHOW_STATE_OFFLINE);
                break;
            case SHOW_STATE_GENERAL_ALERT:
                showState(SHOW_STATE_GENERAL_ALERT);
                break;
            case SHOW_STATE_SERIOUS_ALERT:
                showState(SHOW_STATE_SERIOUS_ALERT);
                break;
            case SHOW_STATE_ALL:
                showAllState();
                break;
        }
    }

    /**
     * Rebuilds mData from mReserveData, keeping the devices whose deviceState equals state; e.g.
     * state 1 over states [0,1,1,3] leaves two rows. Before any response arrives mReserveData is
     * empty, so the list is empty too.
     */
    private void showState(int state){
        mData.clear();
        int length = mReserveData.size();
        for(int i=0; i<length; i++){
            if(mReserveData.get(i).deviceState == state){
                mData.add(mReserveData.get(i));
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void showAllState(){
        mData.clear();
        mData.addAll(mReserveData);
        mAdapter.notifyDataSetChanged();
    }

    private void initSwipeRefreshLayout() {
        mSwipeRL = (SwipeRefreshLayout) mView.findViewById(R.id.swipRefresh);
        mSwipeRL.setColorSchemeResources(R.color.theme_color);
        mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets the filter to all so the refreshed list isn't shown through a stale
                // filter. No progress dialog is shown, because the swipe indicator shows progress
                // and onAfter stops it.
                mFilterSpinner.setSelection(SHOW_STATE_ALL);
                mRequest = SolarAPI.GetDeviceList(mId, mCallback);
            }
        });
    }

    private void initListView() {
        initListViewAdapter();
        initListViewOnItemClickListener();
    }

    private void initListViewAdapter() {
        mData = new ArrayList<>();
        mReserveData = new ArrayList<>();

        mListView = (ListView) mView.findViewById(R.id.listview_device);

        mAdapter = new DeviceListAdapter(mContext, mData);
        mListView.setAdapter(mAdapter);
    }

    private void initListViewOnItemClickListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, DeviceCommonRealTimeActivity.class);
                // position indexes mData, the filtered list on screen, not mReserveData.
                intent.putExtra(DEVICE_ID, mData.get(position).id);
                intent.putExtra(DEVICE_NAME, mData.get(position).deviceName);
                intent.putExtra("share_station", mIsCollect);
                mContext.startActivity(intent);
            }
        });
    }

    private void initData() {
        setSpinnerStyleAndData();
        // Selects the last spinner entry, so every device is shown once data arrives.
        mFilterSpinner.setSelection(SHOW_STATE_ALL);
        if (mId != -1) {
            showPDialog(getActivity(), getString(R.string.getting_plant_device));
            mRequest = SolarAPI.GetDeviceList(mId, mCallback);
        }
    }

    private void setSpinnerStyleAndData(){
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mContext,
                R.array.device_state_filter,
                R.layout.item_spinner_textview);
        adapter.setDropDownViewResource(R.layout.item_spinner_dropdown_textview);
        mFilterSpinner.setAdapter(adapter);
    }

    private void setViewStub() {
        // After the first inflate the stub is replaced in the hierarchy and this lookup returns
        // null, so the check keeps a later call from inflating twice.
        ViewStub stub = (ViewStub) mView.findViewById(R.id.plant_device_empty);
        if (stub != null) {
            mEmptyView = stub.inflate();
            mTexNetworkError = (TextView) mEmptyView.findViewById(R.id.empty);
            // The same text serves as both the no-data and the network-error message, and tapping
            // it retries through onClick.
            mTexNetworkError.setOnClickListener(this);
        }
    }

    private void showEmptyView() {
        if (mEmptyView == null) {
            setViewStub();
        }
        mEmptyView.setVisibility(View.VISIBLE);
        mTexNetworkError.setText(R.string.not_data);
        mSwipeRL.setVisibility(View.GONE);
    }

    private void showNetworkErrorView() {
        if (mEmptyView == null) {
            setViewStub();
        }
        mEmptyView.setVisibility(View.VISIBLE);
        mTexNetworkError.setText(R.string.network_error_click_refresh);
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
     * Clears the old reserve list, then points mReserveData at the response's list and copies its
     * items into mData, so every device is shown until the spinner picks a filter.
     */
    private void fillData(List<JsonDevice.DeviceData.Device> devices) {
        mData.clear();
        mReserveData.clear();
        mReserveData = devices;
        mData.addAll(mReserveData);
        mAdapter.notifyDataSetChanged();
    }

    private final StringCallback mCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            showToastShort(mContext, R.string.network_error);
            showNetworkErrorView();
        }

        @Override
        public void onResponse(String response, int id) {
            JsonDevice devices = GsonUtils.toBean(JsonDevice.class, response);
            if (handleResponseStatus(mContext, devices)) {
                // The total is set before the emptiness check, so the count appears even when the
                // list is empty.
                mDeviceNum.setText(devices.data.getTotal(mContext));
                // A null or empty list shows the no-data view. Otherwise the list is brought back,
                // which also hides an earlier error view.
                if (devices.data.devices == null || devices.data.devices.size() == 0) {
                    showEmptyView();
                } else {
                    goneEmptyView();
                    fillData(devices.data.devices);
                }
            }
        }

        @Override
        public void onAfter(int id) {
            // Runs after either onResponse or onError, so both the progress dialog and the swipe
            // indicator stop on success and failure alike.
            super.onAfter(id);
            dismissPDialog();
            mSwipeRL.setRefreshing(false);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty:
                // Retrying runs the full initData again: the filter goes back to all, the progress
                // dialog shows and a new request starts. The empty view stays until a response
                // with devices hides it.
                initData();
                break;
        }
    }
}
