/*
 * Shows an engineer parameter page: a grid of section headings above a scroll view that holds
 * eleven titled list views. setupView builds the grid, one adapter per list, and the title views
 * that the grid scrolls to, then simulates a tap on the first grid cell. setupData reads two
 * register blocks with SolarTask. The decode callbacks copy the raw bytes into one shared 50-byte
 * buffer and refresh every adapter. Each adapter gets setSuccessCallback, so a successful write
 * from any list triggers a full re-read.
 */
package com.lanmevia.solarassist.device.device.ea50ktlsi.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.common.adapter.EA20_50KEGGridAdapter;
import com.lanmevia.solarassist.device.device.ea50ktlsi.adapter.EA50KEGListAdapter;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.view.ListViewUtil;

import java.util.ArrayList;
import java.util.List;

public class EA50KEGBt1Activity extends EBaseActivity {
    private Context mContext;
    private byte[] mData;
    private Snackbar snackbar;
    private ScrollView mScrollView;
    private List<TextView> mViewList;
    /**
     * Title views are indexed by grid position, so the grid cell at position p scrolls to
     * mListTitleIds[p].
     */
    private int[] mListTitleIds = new int[]{
            R.id.t1, R.id.t2, R.id.t3, R.id.t4, R.id.t5,
            R.id.t6, R.id.t7, R.id.t8, R.id.t9, R.id.t10,
            R.id.t11};

    private int[] mListIds = new int[]{
            R.id.listview1, R.id.listview2, R.id.listview3, R.id.listview4, R.id.listview5, R.id.listview6,
            R.id.listview7, R.id.listview8, R.id.listview9, R.id.listview10, R.id.listview11};

    /**
     * One string array per list, in the same order as mListIds; several lists share the same
     * array.
     */
    private int[] mListItemTitleIds = new int[]{
            R.array.ea50ktlsi_enginner_parameter_group1,
            R.array.ea50ktlsi_enginner_parameter_address39,
            R.array.ea50ktlsi_enginner_parameter_address230,
            R.array.enginner_parameter_group3,  // Just a common array.
            R.array.enginner_parameter_group3,
            R.array.enginner_parameter_group4,
            R.array.enginner_parameter_group3,
            R.array.enginner_parameter_group3,
            R.array.enginner_parameter_group3,
            R.array.enginner_parameter_group3,
            R.array.enginner_parameter_group6};
    /**
     * Slot i holds the adapter for mListIds[i]; each adapter is given its index i and the same
     * mData reference.
     */
    private EA50KEGListAdapter[] mAdapters = new EA50KEGListAdapter[11];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea50ktlsi_engineer_bt1);

        setupView();
        setupData();
    }

    private void setupView() {
        mContext = this;
        setupToolBar();
        // Must exist before the adapters are built because they keep this reference; 50 bytes is
        // the 26 plus 24 written by the two decode callbacks.
        mData = new byte[50];
        GridView mGrid = (GridView) findViewById(R.id.gridview);
        final EA20_50KEGGridAdapter gridAdapter = new EA20_50KEGGridAdapter(this, getResources().getStringArray(R.array.ea50ktlsi_enginner_parameter_setting));
        if (mGrid != null) {
            mGrid.setAdapter(gridAdapter);
            mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    gridAdapter.setSelection(position);
                    gridAdapter.notifyDataSetChanged();
                    // mScrollView and mViewList are assigned further down, so this listener only
                    // works once setup has reached them.
                    mScrollView.scrollTo(0, mViewList.get(position).getTop());
                }
            });
        }
        for (int i = 0; i < mListIds.length; i++) {
            ListView listView = (ListView) findViewById(mListIds[i]);
            mAdapters[i] = new EA50KEGListAdapter(this, setSuccessCallback,
                    getResources().getStringArray(mListItemTitleIds[i]), mData, i);
            if (listView != null) {
                listView.setAdapter(mAdapters[i]);
            }
            // Sizes each list to its full content so all rows show inside the outer ScrollView.
            ListViewUtil.setListViewHeightBasedOnChildren(listView);
        }
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        mViewList = new ArrayList<>();
        for (int i = 0; i < mListTitleIds.length; i++) {
            TextView titleView = (TextView) findViewById(mListTitleIds[i]);
            mViewList.add(titleView);
        }
        // Must be last of setup.
        if (mGrid != null) {
            // The simulated tap runs the listener above, which dereferences mScrollView and
            // mViewList; firing it before they are assigned would throw.
            mGrid.performItemClick(mGrid.getChildAt(0), 0, mGrid.getItemIdAtPosition(0));
        }
    }

    private void setupData() {
        // Rebuilt on every call, and the retry action calls setupData again, so each retry issues
        // a fresh read.
        snackbar = Snackbar.make(mScrollView, getResources().getString(R.string.activity_read_failed), Snackbar.LENGTH_LONG)
                .setAction(getResources().getString(R.string.activity_retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setupData();
                    }
                });
        // The first block (13 at 38) fills bytes 0–25 and the second (12 at 220) fills bytes
        // 26–49; each count doubles to the byte length copied.
        new SolarTask(mContext, successCallback, failedCallback)
                .add(3, 38, 13, decode38_to_50)
                .add(3, 220, 12, decode220_to_231)
                .execute();
    }

    private void showReadFailed() {
        snackbar.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.item_refresh) {
            setupData();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides any pending read-failed snackbar once the task reports success.
     */
    private Runnable successCallback = new Runnable() {
        @Override
        public void run() {
            if (snackbar != null)
                snackbar.dismiss();
        }
    };
    private Runnable failedCallback = new Runnable() {
        @Override
        public void run() {
            showReadFailed();
        }
    };

    private SolarTask.OnDataCallback decode38_to_50 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Fills the first 26 bytes, then refreshes all eleven lists because any of them may
            // show these bytes.
            System.arraycopy(data, 0, mData, 0, 26);
            for (int i = 0; i < mListIds.length; i++) {
                mAdapters[i].notifyDataSetChanged();
            }
        }
    };
    private SolarTask.OnDataCallback decode220_to_231 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Writes 24 bytes starting at offset 26, ending exactly at index 49 of the 50-byte
            // buffer.
            System.arraycopy(data, 0, mData, 26, 24);
            for (int i = 0; i < mListIds.length; i++) {
                mAdapters[i].notifyDataSetChanged();
            }
        }
    };
    /**
     * Passed to every adapter; after a write succeeds it re-reads both blocks so the lists show
     * the device's new values.
     */
    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            setupData();
        }
    };
}
