/*
 * Reads four items starting at address 0x10 into an 8-byte buffer shared with
 * EA3KHDCommunicateAdapter, then asks the adapter to decode the buffer and refresh the list. The
 * read runs on creation, from the menu's refresh item, and from the Snackbar's Retry action after
 * a failure. It also runs whenever the success callback handed to the adapter is run.
 */
package com.lanmevia.solarassist.device.device.ea3khd.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.ea3khd.adapter.EA3KHDCommunicateAdapter;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

public class EA3KHDCommunicateActivity extends EBaseActivity {

    private Context mContext;
    private Snackbar snackbar;//读取失败对话框
    private EA3KHDCommunicateAdapter mAdapter;
    /**
     * The same array instance is passed to the adapter's constructor. The read callback overwrites
     * it in place and never reassigns the field, so that instance is the one that receives each
     * new read.
     */
    private byte[] mData16_to_19 = new byte[8];//0x10 - 0x13

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea3khd_communication);
        //init
        initView();
        initData();
    }

    /*
	 * init
	 */
    private void initView() {
        //base class
        mContext = this;
        //ActionBar
        setupToolBar();
        //function
        initListView();

        initSnackBar();
    }

    /**
     * set up listView
     */
    private void initListView() {
        ListView mListView = (ListView) findViewById(R.id.listview);
        //创建listView自定义类的对象
        mAdapter = new EA3KHDCommunicateAdapter(mContext, setSuccessCallback, mData16_to_19);
        //给listView对象适配器
        if (mListView != null) {
            mListView.setAdapter(mAdapter);
        }
    }

    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            initData();
        }
    };

    /**
     * set up snackbar
     */
    private void initSnackBar() {
        snackbar = Snackbar.make(mToolbar,
                getResources().getString(R.string.activity_read_failed),
                Snackbar.LENGTH_LONG
        ).setAction(getResources().getString(R.string.activity_retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
    }

    /**
     * init data
     */
    private void initData() {
        //跳新线程司求数据
        Runnable trigger = null;
        // Only a failure callback is given, so a successful read leaves the Snackbar as it is.
        new SolarTask(mContext, trigger, readFailedCallback)
                .add(3, 0x10, 4, decode3_to_8)//decode 0x10 - 0x13
                .execute();
    }

    private Runnable readFailedCallback = new Runnable() {
        @Override
        public void run() {
            showReadFailed();
        }
    };

    private void showReadFailed() {
        //show read fail
        snackbar.show();
    }

    /**
     * 0x10 - 0x13
     */
    private SolarTask.OnDataCallback decode3_to_8 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {//decode 0x10 - 0x13数据进行decode
            //system byte copy
            System.arraycopy(data, 0, mData16_to_19, 0, mData16_to_19.length);

            //decode
            mAdapter.decode();
            //refresh
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //inflat menu file
        getMenuInflater().inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both branches still fall through to the superclass handler.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.item_refresh) {
            //data refresh
            initData();
        }
        return super.onOptionsItemSelected(item);
    }

}
