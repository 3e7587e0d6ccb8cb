/*
 * Reads a block of device values through SolarTask, copies the reply into a shared 10-byte buffer,
 * and has GF10_120KRS485Adapter decode it and redraw its rows. onCreate builds the view first and
 * then starts the read. The snackbar's retry action, the toolbar refresh item and the adapter's
 * success callback all restart the same read through setupData.
 */
package com.lanmevia.solarassist.device.device.gf10_120k.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.gf10_120k.adapter.GF10_120KRS485Adapter;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

public class GF10_120KRS485Activity extends EBaseActivity {

    private Context mContext;
    private GF10_120KRS485Adapter mAdapter;
    /**
     * The buffer is handed to the adapter when it is built. Each reply is copied into it in place,
     * so this same array object keeps holding the latest values.
     */
    private byte[] mData13_to_17 = new byte[10];
    private Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gf10_120k_rs485);
        setupView();
        // Must follow setupView, which sets the mContext and mAdapter that the read and its decode
        // callback use.
        setupData();
    }

    private void setupView() {
        mContext = this;
        setupToolBar();
        ListView mListView = (ListView) findViewById(R.id.listview);
        mAdapter = new GF10_120KRS485Adapter(mContext, setSuccessCallback, mData13_to_17);
        if (mListView != null) {
            mListView.setAdapter(mAdapter);
        }
    }

    private void setupData() {
        // A fresh snackbar is built on every read, so showReadFailed always has one. Its retry
        // action calls setupData again, which queues another read.
        snackbar = Snackbar.make(mToolbar, getResources().getString(R.string.activity_read_failed), Snackbar.LENGTH_LONG)
                .setAction(getResources().getString(R.string.activity_retry), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        setupData();
                    }
                });
        //更新 13-17
        new SolarTask(mContext, null, readFailedCallback).add(3, 13, 17, decode13_to_17).execute();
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


    private Runnable readFailedCallback = new Runnable() {
        @Override
        public void run() {
            //读取失败
            showReadFailed();
        }
    };

    private SolarTask.OnDataCallback decode13_to_17 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Copies exactly 10 bytes, so a reply shorter than that throws and extra bytes are
            // ignored. decode runs before notifyDataSetChanged so the rows redraw from the updated
            // values.
            System.arraycopy(data, 0, mData13_to_17, 0, mData13_to_17.length);
            mAdapter.decode();
            mAdapter.notifyDataSetChanged();
        }
    };

    private void showReadFailed() {
        snackbar.show();
    }

    /**
     * Given to the adapter. Whenever it runs, the block is read again through setupData and the
     * list refreshes.
     */
    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            setupData();
        }
    };
}
