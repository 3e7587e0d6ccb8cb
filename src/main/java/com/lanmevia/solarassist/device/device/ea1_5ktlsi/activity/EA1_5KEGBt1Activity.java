/*
 * Builds an engineer parameter page with a grid of group names and eight ListViews, all showing
 * values decoded from one shared 44-byte buffer. Tapping a grid cell scrolls a ScrollView to that
 * group's section title. setupView wires the grid, the lists and the titles, then clicks the first
 * grid cell. setupData queues one SolarTask read whose decoder fills the buffer in place and
 * refreshes every list. A failed read shows a Snackbar whose Retry repeats the read, and the
 * adapters' callback re-reads and hides that Snackbar.
 */
package com.lanmevia.solarassist.device.device.ea1_5ktlsi.activity;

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
import com.lanmevia.solarassist.device.device.ea1_5ktlsi.adapter.EA1_5KEGListAdapter;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.view.ListViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 工程师模式 参数设定页面。
 * <p>
 * 使用 {@link SolarTask} 发送请求。
 * 特征：网格导航+ScrollView+ListView。
 * </p>
 */
public class EA1_5KEGBt1Activity extends EBaseActivity {

    private Context mContext;
    /**
     * Sized to 44 in setupView; the decoder overwrites it in place, so it stays the same array
     * object that was passed to every adapter constructor.
     */
    private byte[] mData; // 用于存放ListView中需要同步显示的数据
    private EA1_5KEGListAdapter[] mAdapters = new EA1_5KEGListAdapter[11]; // ListView适配器，用于应用数据，不存放数据
    /**
     * Parallel to mListIds and mListItemTitleIds: index i is the title above list i, and a grid
     * position is used directly as this index.
     */
    private int[] mListTitleIds = {R.id.t1, R.id.t2, R.id.t3, R.id.t4, R.id.t5, R.id.t6, R.id.t7, R.id.t8}; // 用于锁定View所在位置，实现导航
    private int[] mListIds = {R.id.listview1, R.id.listview2, R.id.listview3, R.id.listview4, R.id.listview5, R.id.listview6, R.id.listview7, R.id.listview8};
    private int[] mListItemTitleIds = {
            R.array.ea1_5ktlsi_engineer_parameter_setting_base,
            R.array.ea1_5ktlsi_engineer_parameter_address18,
            R.array.ea1_5ktlsi_enginner_parameter_factor,
            R.array.ea1_5ktlsi_enginner_parameter_factor,
            R.array.ea1_5ktlsi_enginner_parameter_factor,
            R.array.ea1_5ktlsi_enginner_parameter_factor,
            R.array.ea1_5ktlsi_enginner_parameter_factor,
            R.array.ea1_5ktlsi_enginner_parameter_factor};

    // Views
    private ScrollView mScrollView; // 滑动控制，完成锁定位置（导航）
    /**
     * Filled in mListTitleIds order, so a grid click at position p scrolls to the title of list p;
     * a grid with more than eight cells would make get(p) throw.
     */
    private List<TextView> mViewList; // ListView标记所在位置，使用ScrollView滑动同步
    private Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea1_5k_engineer_bt1);
        setupView();
        setupData();
    }

    /**
     * <em>装载视图</em>
     */
    private void setupView() {
        mContext = this;
        setupToolBar();

        // 需要保存于本地的数据（用于和设备进行读写同步）
        mData = new byte[44];

        GridView mGrid = (GridView) findViewById(R.id.gridview);
        final EA20_50KEGGridAdapter gridAdapter = new EA20_50KEGGridAdapter(this, getResources().getStringArray(R.array.ea1_5ktlsi_engineer_parameter));
        if (mGrid != null) {
            mGrid.setAdapter(gridAdapter);
            mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    gridAdapter.setSelection(position);
                    gridAdapter.notifyDataSetChanged();
                    mScrollView.scrollTo(0, mViewList.get(position).getTop()); // ScrollView滚动到所选分组的标题
                }
            });
        }

        // Each list gets its own adapter carrying its group index i and its item-title array,
        // while all of them share mData and setSuccessCallback.
        for (int i = 0; i < mListIds.length; i++) {
            ListView lv = (ListView) findViewById(mListIds[i]);
            mAdapters[i] = new EA1_5KEGListAdapter(this, setSuccessCallback, getResources().getStringArray(mListItemTitleIds[i]), mData, i);
            if (lv != null) {
                lv.setAdapter(mAdapters[i]);
                ListViewUtil.setListViewHeightBasedOnChildren(lv);
            }
        }

        // 各分组标题，用于导航定位
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        // Must be built before the automatic grid click at the end of this method, because the
        // grid listener reads mScrollView and mViewList and would hit null fields if that click
        // came earlier.
        mViewList = new ArrayList<>();
        for (int i = 0; i < mListTitleIds.length; i++) {
            TextView t = (TextView) findViewById(mListTitleIds[i]);
            mViewList.add(t);
        }

        // Auto Click
        if (mGrid != null)
            mGrid.performItemClick(mGrid.getChildAt(0), 0, mGrid.getItemIdAtPosition(0));
    }

    /**
     * <em>下载远程数据</em>
     */
    private void setupData() {
        // A new Snackbar is made on every read, before the task starts, so failedCallback always
        // finds one; Retry calls setupData again, which makes another.
        snackbar = Snackbar.make(mToolbar, R.string.activity_read_failed, Snackbar.LENGTH_LONG)
                .setAction(R.string.activity_retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setupData();
                    }
                });
        // No success callback is given, so the list refresh happens only in the decoder; the
        // arguments 3, 17 and 22 go to SolarTask as they stand.
        new SolarTask(mContext, null, failedCallback)
                .add(3, 17, 22, decode17_to_38)
                .execute();
    }

    // 申明解码器（MSGCODE，decode17_38）
    private SolarTask.OnDataCallback decode17_to_38 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Copies exactly 44 bytes, so a reply shorter than that makes System.arraycopy throw
            // IndexOutOfBoundsException; extra bytes are ignored.
            System.arraycopy(data, 0, mData, 0, mData.length);
            for (int i = 0; i < mListIds.length; i++) mAdapters[i].notifyDataSetChanged();
        }
    };

    /**
     * Handed to all eight adapters; when run, it re-reads the whole buffer and hides any
     * read-failed Snackbar still showing.
     */
    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            setupData();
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
        // Home closes the page and refresh repeats the read; both cases still pass on to the
        // superclass.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.item_refresh) {
            setupData();
        }
        return super.onOptionsItemSelected(item);
    }

}
