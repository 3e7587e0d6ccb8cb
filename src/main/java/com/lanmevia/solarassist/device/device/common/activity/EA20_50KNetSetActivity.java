/*
 * Reads the twelve network registers from 0x6000 into a 24-byte array that it shares with
 * EA20_50KNetSetAdapter, which draws and edits them. setupData sends the read; on success
 * decode6000_to_600b copies the reply into that array and refreshes the list, and successCallback
 * hides any read-failed Snackbar, whose retry action reads again. A successful write from the
 * adapter starts another read, as does the refresh menu item.
 */
package com.lanmevia.solarassist.device.device.common.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.common.adapter.EA20_50KNetSetAdapter;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

/**
 * Network settings of ea20_40ktlsi and ea50ktlsi (settings row textview_net): DHCP, the
 * addresses and the server port, registers 0x6000 - 0x600B, just before the common settings
 * block (0x601C).
 */
public class EA20_50KNetSetActivity extends EBaseActivity {

    private Context mContext;
    // Network settings, registers 0x6000 - 0x600b
    private byte[] mData6000_to_600b = new byte[24];
    private EA20_50KNetSetAdapter mAdapter;
    private Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea20_50k_net_set);
        // setupView must run first: it sets mContext and mAdapter, which setupData and the decode
        // callback use.
        setupView();
        setupData();
    }

    private void setupView() {
        mContext = this;
        setupToolBar();
        ListView mListView = (ListView) findViewById(R.id.listview);
        // The adapter keeps this same array, and decode6000_to_600b fills it in place.
        mAdapter = new EA20_50KNetSetAdapter(mContext, setSuccessCallback, mData6000_to_600b);
        mListView.setAdapter(mAdapter);
        // Built once and reused on each failure; it is made on mToolbar only after setupToolBar
        // has run.
        snackbar = Snackbar.make(mToolbar, mContext.getResources().getString(R.string.activity_read_failed), Snackbar.LENGTH_LONG)
                .setAction(mContext.getResources().getString(R.string.activity_retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setupData();
                    }
                });
    }

    private void setupData() {
        // Each call starts a new SolarTask, so refresh, retry and the after-write read each send
        // their own request.
        new SolarTask(mContext, successCallback, readFailedCallback)
                .add(3, 0x6000, 12, decode6000_to_600b)
                .execute();
    }

    private Runnable successCallback = new Runnable() {
        @Override
        public void run() {
            if (snackbar != null) {
                snackbar.dismiss();
            }
        }
    };

    /**
     * Called by the adapter after a successful write, so the list shows what the device now holds.
     */
    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            setupData();
        }
    };

    private Runnable readFailedCallback = new Runnable() {
        @Override
        public void run() {
            snackbar.show();
        }
    };

    private SolarTask.OnDataCallback decode6000_to_600b = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Only the first 24 bytes are taken; a reply shorter than that makes arraycopy throw.
            System.arraycopy(data, 0, mData6000_to_600b, 0, mData6000_to_600b.length);
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            finish();
        } else if (i == R.id.item_refresh) {
            setupData();
        }
        return super.onOptionsItemSelected(item);
    }
}
