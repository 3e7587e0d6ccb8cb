/*
 * Shows and edits a short list of settings held in three registers starting at 8, read with
 * function code 3, in a layout whose tip text is hidden here. setupData reads them into
 * mData8_to_10, which the adapter also holds, and decode8_to_10 copies the reply in and has the
 * adapter decode and redraw. The adapter gets setSuccessCallback, so a successful write reloads
 * the block. successCallback and readFailedCallback hide or show the retry Snackbar.
 */
package com.lanmevia.solarassist.device.device.ea1_5ktlsi.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.ea1_5ktlsi.adapter.EA1_5kSCIAdapter;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

public class EA1_5KSCISetActivity extends EBaseActivity {
    private EA1_5kSCIAdapter mAdapter;
    private Context mContext;
    private Snackbar snackbar;

    /**
     * Six bytes, exactly what decode8_to_10 copies for the three-register read. It is overwritten
     * in place so the adapter's array stays the same object.
     */
    private byte[] mData8_to_10 = new byte[6];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea20_40k_rs485);
        setupView();
        setupData();
    }

    private void setupView() {
        // Set first because both the adapter below and setupData use mContext.
        mContext = this;
        setupToolBar();
        TextView mTexTip = (TextView) findViewById(R.id.tip);
        if (mTexTip != null) {
            mTexTip.setVisibility(View.GONE);
        }

        ListView mListView = (ListView) findViewById(R.id.listview);
        mAdapter = new EA1_5kSCIAdapter(mContext, setSuccessCallback, mData8_to_10);
        if (mListView != null) {
            mListView.setAdapter(mAdapter);
        }
        snackbar = Snackbar.make(mToolbar,
                getResources().getString(R.string.activity_read_failed),
                Snackbar.LENGTH_LONG
        ).setAction(getResources().getString(R.string.activity_retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupData();
            }
        });
    }

    private void setupData() {
        new SolarTask(mContext, successCallback, readFailedCallback)
                .add(3, 8, 3, decode8_to_10)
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

    private Runnable readFailedCallback = new Runnable() {
        @Override
        public void run() {
            showReadFailed();
        }
    };

    private SolarTask.OnDataCallback decode8_to_10 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // The reply must hold at least six bytes for this copy. The adapter decodes from the
            // shared array before the list is redrawn.
            System.arraycopy(data, 0, mData8_to_10, 0, mData8_to_10.length);
            mAdapter.decode();
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Given to the adapter so that after a successful write it re-reads registers 8 to 10 and
     * shows the values now stored.
     */
    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            setupData();
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // Refresh repeats the read; both paths still reach the superclass.
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.item_refresh) {
            setupData();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 读取失败
     */
    private void showReadFailed() {
        snackbar.show();
    }


}
