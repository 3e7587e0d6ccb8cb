/*
 * Shows the device's RS485 settings in a list. setupData reads 6 units starting at address 84
 * through a SolarTask, copies the reply into a 12-byte buffer shared with EAKMTCBRS485Adapter, and
 * has the adapter decode and redraw. Edits go through the adapter, which is given
 * setSuccessCallback so a successful write triggers a fresh read, and a failed read shows a retry
 * Snackbar.
 */
package com.lanmevia.solarassist.device.device.eakmtcb.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.eakmtcb.adapter.EAKMTCBRS485Adapter;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

/**
 * (工程师)RS485 设置
 */
public class KMTCBRS485Activity extends EBaseActivity {

    private Context mContext;
    private EAKMTCBRS485Adapter mAdapter;
    /**
     * Allocated once and passed to the adapter at construction. Its 12 bytes match the 6-unit read
     * at 84, so it is refilled in place rather than replaced.
     */
    private byte[] mData84_to_89 = new byte[12];



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea20_40k_rs485);
        setupView();
        setupData();
    }

    private void setupView() {

        mContext = this;

        setupToolBar();

        ListView mListView = (ListView) findViewById(R.id.listview);

        // Built before the first read, so the adapter starts with the buffer not yet filled by
        // decode84_to_89.
        mAdapter = new EAKMTCBRS485Adapter(mContext, setSuccessCallback, mData84_to_89);

        if (mListView != null) {
            mListView.setAdapter(mAdapter);
        }
    }


    /**
     * Also rerun by refresh, by the Snackbar retry and by setSuccessCallback.
     */
    private void setupData() {

        new SolarTask(mContext, null, readFailedCallback)
                .add(3, 84, 6, decode84_to_89)
                .execute();
    }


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

    private void showReadFailed() {
        Snackbar.make(mToolbar, mContext.getResources().getString(R.string.activity_read_failed), Snackbar.LENGTH_INDEFINITE)
                .setAction(mContext.getResources().getString(R.string.activity_retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setupData();
                    }
                })
                .show();
    }

    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            setupData();
        }
    };

    private Runnable readFailedCallback = new Runnable() {
        @Override
        public void run() {
            showReadFailed();
        }
    };

    private SolarTask.OnDataCallback decode84_to_89 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Copies into the existing array so the object handed to the adapter receives the new
            // bytes. The data must hold at least 12 bytes or arraycopy throws, and decode runs
            // before notifyDataSetChanged so the list redraws from the new values.
            System.arraycopy(data, 0, mData84_to_89, 0, mData84_to_89.length);
            mAdapter.decode();
            mAdapter.notifyDataSetChanged();
        }
    };
}
