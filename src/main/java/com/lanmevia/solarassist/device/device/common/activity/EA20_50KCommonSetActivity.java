/*
 * Shows and edits a 14-byte block of common settings read from registers starting at 0x601c,
 * through a list adapter built over the activity's byte array. setupData queues reads on a
 * SolarTask. Its callbacks copy the bytes in, refresh the list, and dismiss or show a retry
 * snackbar. For the ea20_40ktlsi type they also warn when the reported version is 22 or lower. The
 * retry action, the refresh menu item and the adapter's set callback all call setupData again.
 */
package com.lanmevia.solarassist.device.device.common.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.device.common.adapter.EA20_50KCommonSetAdapter;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

public class EA20_50KCommonSetActivity extends EBaseActivity implements View.OnClickListener{

    private Context mContext;
    // Common settings, registers 0x601c - 0x6022
    private byte[] mData601c_to_6022 = new byte[14];
    private EA20_50KCommonSetAdapter mAdapter;
    private Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea20_50k_common_setting);
        // setupView must run first: it creates mAdapter and snackbar, which decode601c_to_6022 and
        // showReadFailed use without a null check.
        setupView();
        setupData();
    }

    private void setupView() {
        mContext = this;
        setupToolBar();
        ListView mListView = (ListView) findViewById(R.id.fragment_common_setting);
        mAdapter = new EA20_50KCommonSetAdapter(mContext, setSuccessCallback, mData601c_to_6022);
        if (mListView != null) {
            mListView.setAdapter(mAdapter);
        }
        snackbar = Snackbar.make(mToolbar, mContext.getResources().getString(R.string.activity_read_failed), Snackbar.LENGTH_LONG)
                .setAction(mContext.getResources().getString(R.string.activity_retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setupData();
                    }
                });
    }

    private void setupData() {
        if (DeviceManager.getInstance().getDeviceType().equals("ea20_40ktlsi")) {
            // Only this type also reads the value at 32796 for the version warning. Both types
            // read 7 registers from 0x601c, which fill the 14-byte array at two bytes each.
            new SolarTask(mContext, successCallback, readFailedCallback)
                    .add(4, 32796, 2, decode_32796_to_32797)
                    .add(3, 0x601c, 7, decode601c_to_6022)
                    .execute();
        } else {
            new SolarTask(mContext, successCallback, readFailedCallback)
                    .add(3, 0x601c, 7, decode601c_to_6022)
                    .execute();
        }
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
     * Handed to the adapter; running it repeats the full read, version check included.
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
            showReadFailed();
        }
    };

    private SolarTask.OnDataCallback decode601c_to_6022 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {

            // Copies into the array given to the adapter's constructor instead of replacing the
            // field; data must hold at least 14 bytes or arraycopy throws.
            System.arraycopy(data, 0, mData601c_to_6022, 0, mData601c_to_6022.length);
            mAdapter.decode();
            mAdapter.notifyDataSetChanged();
        }
    };

    private SolarTask.OnDataCallback decode_32796_to_32797 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Worked case: a value of 22 shows the warning toast, 23 does not.
            int versionNumber = SolarByteHelper.getIntFromByte2Big(data, 0);
            if (versionNumber <= 22){
                Toast.makeText(mContext, mContext.getResources().getString(R.string.activity_version_check), Toast.LENGTH_LONG).show();
            }
        }
    };

    private void showReadFailed() {
        snackbar.show();
    }

    @Override
    public void onClick(View v) {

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
        // Menu events still pass to the base class after home or refresh is handled.
        return super.onOptionsItemSelected(item);
    }
}
