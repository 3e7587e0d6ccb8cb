/*
 * Debug page with two lists: one shows and edits debug addresses from a first buffer, the other
 * shows read-only values from a second. setupData queues both reads on one SolarTask. Each decoder
 * copies its reply into its own 8-byte buffer and refreshes its own adapter. A failed read shows a
 * Snackbar whose Retry repeats both reads, and the adapters' shared callback re-reads and hides
 * it.
 */
package com.lanmevia.solarassist.device.device.ea1_5ktlsi.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.ea1_5ktlsi.adapter.EA1_5KEGDebugAdapter;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.device.view.HeaderView;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

/**
 * 工程师调试页面
 * <p>
 * 使用 {@link SolarTask} 发送请求。
 * 特征：两个简单展示类型的ListView组件，显示调试地址及返回的数据内容。
 * </p>
 */
public class EA1_5KEGDebugActivity extends EBaseActivity {

    /**
     * Passed as the last constructor argument of the value adapter, as DEBUG_ADDRESS is for the
     * address adapter; both are used as they stand.
     */
    private final static int DEBUG_VALUE = 0xFBC;
    public final static int DEBUG_ADDRESS = 0xC21;

    private Context mContext;
    private Snackbar snackbar;

    private EA1_5KEGDebugAdapter mAddressAdapter;
    /**
     * The decoders fill these buffers in place, keeping the same arrays that were handed to the
     * adapters at construction.
     */
    private byte[] mData105_to_108; // ListView中需要同步显示的数据
    private EA1_5KEGDebugAdapter mValueAdapter;
    private byte[] mData28_to_31; // ListView中需要同步显示的数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea1_5k_debug);
        setupView();
        setupData();
    }

    /**
     * <em>向布局中装载ListView及其适配器</em>
     * <p>
     * 地址ListView和值ListView绑定
     * </p>
     */
    private void setupView() {
        mContext = this;
        setupToolBar();

        // ListView
        ListView mAddressListView = (ListView) findViewById(R.id.address);
        ListView mValueListView = (ListView) findViewById(R.id.values);

        // 需要保存于本地的数据（用于和设备进行读写同步）
        mData105_to_108 = new byte[8];
        mData28_to_31 = new byte[8];

        // ListView的适配器有状态，需要和数据结果同步
        mAddressAdapter = new EA1_5KEGDebugAdapter(mContext, setSuccessCallback, getResources().getStringArray(R.array.ea1_5ktlsi_engineer_debug_address), mData105_to_108, DEBUG_ADDRESS);
        mValueAdapter = new EA1_5KEGDebugAdapter(mContext, setSuccessCallback, getResources().getStringArray(R.array.ea1_5ktlsi_engineer_debug_value), mData28_to_31, DEBUG_VALUE);

        // If either ListView is missing, neither adapter is attached, though the decoders still
        // refresh them.
        if (mAddressListView != null && mValueListView != null) {
            // Headers are added before setAdapter because older Android versions throw
            // IllegalStateException when addHeaderView follows setAdapter.
            mAddressListView.addHeaderView(HeaderView.listHeaderView(mContext, mAddressListView, getString(R.string.debug_value_address)));
            mValueListView.addHeaderView(HeaderView.listHeaderView(mContext, mValueListView, getString(R.string.debug_data)));
            mAddressListView.setAdapter(mAddressAdapter);
            mValueListView.setAdapter(mValueAdapter);

            mValueListView.setEnabled(false); // 由于值只能从电站读取
        }

        // Made once here, and onCreate calls setupView before setupData, so failedCallback always
        // finds it; every retry reuses this same instance.
        snackbar = Snackbar.make(mToolbar, "数据读取失败！", Snackbar.LENGTH_LONG)
                .setAction("重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setupData();
                    }
                });

    }

    /**
     * 按顺序读取地址和值，并回写到保存数据，{@link #decode105_to_108} , {@link #decode28_to_31}
     */
    private void setupData() {
        //@formatter:off
        new SolarTask(mContext, null, failedCallback)
                .add(3, 105, 4, decode105_to_108)   // 读取调试地址
                .add(4, 28, 4, decode28_to_31) // 读取调试值
                .execute();
        //@formatter:on
    }

    /**
     * 读取地址响应
     */
    private SolarTask.OnDataCallback decode105_to_108 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Copies exactly 8 bytes, so a shorter reply makes arraycopy throw
            // IndexOutOfBoundsException.
            System.arraycopy(data, 0, mData105_to_108, 0, mData105_to_108.length);
            mAddressAdapter.notifyDataSetChanged();
        }
    };

    /**
     * 读取值响应
     */
    private SolarTask.OnDataCallback decode28_to_31 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            System.arraycopy(data, 0, mData28_to_31, 0, mData28_to_31.length);
            mValueAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Shared by both adapters, so whichever one runs it, both the address read and the value read
     * are repeated.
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
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.item_refresh) {
            setupData();
        }
        return super.onOptionsItemSelected(item);
    }

}
