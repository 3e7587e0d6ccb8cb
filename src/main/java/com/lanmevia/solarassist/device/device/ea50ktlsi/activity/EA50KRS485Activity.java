/*
 * Reads one block from the device through SolarTask and shows it in a list. setupData starts the
 * read. On a reply, decode3_to_8 copies it into the 12-byte buffer, has the adapter decode it and
 * refreshes the list. A failed read shows a snackbar, and its retry action, the toolbar refresh
 * item and the callback handed to the adapter all run setupData again.
 */
package com.lanmevia.solarassist.device.device.ea50ktlsi.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.ea50ktlsi.adapter.EA50KRS485Adapter;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

public class EA50KRS485Activity extends EBaseActivity {
    private EA50KRS485Adapter mAdapter;
    /**
     * Sized 3 * 4 = 12 bytes. It is handed to the adapter at construction and is only ever filled
     * in place, never reassigned.
     */
    private byte[] mData3_to_8 = new byte[3 * 4];
    private Snackbar snackbar;
    private Context mContext;
    private Runnable readFailedCallback = new Runnable() {
        @Override
        public void run() {
            showReadFailed();
        }
    };
    private SolarTask.OnDataCallback decode3_to_8 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // The reply must hold at least 12 bytes or arraycopy throws; only the first 12 are
            // kept.
            System.arraycopy(data, 0, mData3_to_8, 0, mData3_to_8.length);
            mAdapter.decode();
            mAdapter.notifyDataSetChanged();
        }
    };
    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            setupData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea20_50k_rs485);
        // setupView must run first because it sets mToolbar, which the snackbar anchors on, and
        // creates the adapter that the read callback uses.
        setupView();
        setupData();
    }

    private void setupView() {
        mContext = this;
        setupToolBar();
        ListView mListView = (ListView) findViewById(R.id.listview);
        // Passing setSuccessCallback lets the adapter start a fresh read through setupData.
        mAdapter = new EA50KRS485Adapter(mContext, setSuccessCallback, mData3_to_8);
        if (mListView != null) {
            mListView.setAdapter(mAdapter);
        }
    }

    private void setupData() {
        // Rebuilt on every read so that its retry action calls setupData anew.
        snackbar = Snackbar.make(mToolbar, getResources().getString(R.string.activity_read_failed), Snackbar.LENGTH_LONG).setAction(getResources().getString(R.string.activity_retry), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setupData();
            }
        });
        new SolarTask(mContext, null, readFailedCallback)
                .add(3, 3, 6, decode3_to_8).execute();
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
    private void showReadFailed() {
        snackbar.show();
    }
}
