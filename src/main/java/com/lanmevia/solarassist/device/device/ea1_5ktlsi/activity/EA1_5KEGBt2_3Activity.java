/*
 * Shows the engineer bt2 or bt3 settings, chosen by the "index" intent extra. A Spinner lists the
 * entry names, and picking one scrolls a ListView to the same row. setupData picks the name array
 * and buffer size for that index, builds the adapter over the buffer, then calls loadData.
 * loadData's SolarTask decoder copies the reply into the buffer and refreshes the list. Read
 * failures show a Snackbar whose Retry calls loadData again; the adapter's callback does the same
 * and also hides the Snackbar.
 */
package com.lanmevia.solarassist.device.device.ea1_5ktlsi.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.device.ea1_5ktlsi.adapter.EA1_5KEG2_3Adapter;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

/**
 * 工程师模式 bt2/bt3 页面。
 * <p>
 * 使用 {@link SolarTask} 发送请求。
 * 特征：Spinner+ListView。
 * </p>
 */
public class EA1_5KEGBt2_3Activity extends EBaseActivity {

    private Context mContext;
    private ListView mListView;
    /**
     * Read from the "index" extra with a default of 2; values other than 2 and 3 get the bt2
     * layout for the base device but no toolbar title.
     */
    private int mSettingIndex; // bt2还是bt3
    private EA1_5KEG2_3Adapter mAdapter;
    private Spinner mSpinner;
    private Snackbar snackbar;
    /**
     * Allocated in setupData as 28 bytes for index 2 and the fallback, or 24 for index 3; the
     * decoder fills it in place, so it stays the array given to the adapter.
     */
    private byte[] mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea1_5k_engineer_bt2_3);
        setupView();
        setupData();
    }

    private void setupView() {
        mContext = this;
        mSettingIndex = getIntent().getIntExtra("index", 2);

        if (mSettingIndex == 2) setToolbarTitle(getResources().getString(R.string.activity_series_engineer_bt2));
        else if (mSettingIndex == 3)
            setToolbarTitle(getResources().getString(R.string.activity_series_engineer_bt3));

        setupToolBar();

        mListView = (ListView) findViewById(R.id.listview);
        mSpinner = (Spinner) findViewById(R.id.spinner);
    }

    private void setupData() {
        ArrayAdapter<String> arrayAdapters;
        if (mSettingIndex == 2) {
            // Throws NullPointerException if DeviceManager returns no device type; any type other
            // than "ea1_5ktlsi" gets the _II calibration names.
            if (DeviceManager.getInstance().getDeviceType().equals("ea1_5ktlsi")) {
                arrayAdapters = new ArrayAdapter<>(this,
                        android.R.layout.simple_spinner_item,
                        getResources().getStringArray(R.array.ea1_5ktlsi_enginner_calibration));
            } else {
                arrayAdapters = new ArrayAdapter<>(this,
                        android.R.layout.simple_spinner_item,
                        getResources().getStringArray(R.array.ea1_5ktlsi_II_enginner_calibration));
            }
            mData = new byte[28];
        } else if (mSettingIndex == 3) {
            arrayAdapters = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item,
                    getResources().getStringArray(R.array.ea1_5ktlsi_enginner_malfunction));
            mData = new byte[24];
        } else {
            arrayAdapters = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item,
                    getResources().getStringArray(R.array.ea1_5ktlsi_enginner_calibration));
            mData = new byte[28];
        }
        // Spinner
        arrayAdapters.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(arrayAdapters);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) mSpinner.getSelectedView()).setTextColor(ContextCompat.getColor(mContext, R.color.black));
                // Assumes Spinner entry i and list row i describe the same item; the row is
                // scrolled to the top over 100 ms.
                mListView.smoothScrollToPositionFromTop(position, 0, 100);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Must exist before loadData runs, since both the decoder and successCallback call
        // notifyDataSetChanged on it.
        mAdapter = new EA1_5KEG2_3Adapter(this, setSuccessCallback, mSettingIndex, mData);
        mListView.setAdapter(mAdapter);

        snackbar = Snackbar.make(mListView, "数据读取失败！", Snackbar.LENGTH_LONG)
                .setAction("重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry calls loadData rather than setupData, so the buffer, Spinner and
                        // adapter are kept and only the read repeats.
                        loadData();
                    }
                });

        loadData();
    }

    private void loadData() {
        // Each branch pairs with the buffer size chosen in setupData: the third argument is half
        // the byte count (14 for 28, 12 for 24), and the fallback repeats the index-2 request.
        if (mSettingIndex == 2) {
            new SolarTask(mContext, successCallback, failedCallback)
                    .add(3, 48, 14, decodeXx_Xx)
                    .execute();
        } else if (mSettingIndex == 3) {
            new SolarTask(mContext, successCallback, failedCallback)
                    .add(3, 80, 12, decodeXx_Xx)
                    .execute();
        } else {
            new SolarTask(mContext, successCallback, failedCallback)
                    .add(3, 48, 14, decodeXx_Xx)
                    .execute();
        }
    }

    // 申明解码器（MSGCODE，decodeXx_Xx）
    private SolarTask.OnDataCallback decodeXx_Xx = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // A reply shorter than mData makes arraycopy throw IndexOutOfBoundsException; extra
            // bytes are dropped.
            System.arraycopy(data, 0, mData, 0, mData.length); // 存放ListView需要读取的结果，在Adapter中解析
            mAdapter.notifyDataSetChanged(); // 响应结果更新
        }
    };

    private Runnable successCallback = new Runnable() {
        @Override
        public void run() {
            // Refreshes the list once more after the task reports success, on top of the refresh
            // the decoder has already done.
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Given to the adapter; it repeats the read without rebuilding anything and hides a
     * read-failed Snackbar if one is showing.
     */
    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            loadData();
            if (snackbar != null) snackbar.dismiss();
        }
    };

    private Runnable failedCallback = new Runnable() {
        @Override
        public void run() {
            showReadFailed();
        }
    };

    private void showReadFailed() {
        snackbar.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.item_refresh) {
            loadData();
        }
        return super.onOptionsItemSelected(item);
    }
}
