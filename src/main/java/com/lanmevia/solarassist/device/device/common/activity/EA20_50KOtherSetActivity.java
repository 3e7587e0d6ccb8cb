/*
 * Shows a list of other settings backed by a 96-byte array read from 48 registers starting at
 * 0x6023. A spinner above it jumps the list to the row matching the chosen entry. setupData
 * rebuilds the spinner and list adapters, chosen by device type, then queues reads on a SolarTask.
 * For ea20_40ktlsi it also checks a version value and reads a rated-power text at 0x013b, which is
 * passed to the adapter. loadData repeats only the register reads and serves the refresh menu item
 * and the adapter's set callback, while the snackbar retry calls setupData.
 */
package com.lanmevia.solarassist.device.device.common.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.device.common.adapter.EA20_50KOtherSetAdapter;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

public class EA20_50KOtherSetActivity extends EBaseActivity implements View.OnClickListener{

    private Context mContext;

    // Other settings, registers 0x6023 - 0x6052
    private byte[] mData6023_to_6052 = new byte[96];
    private EA20_50KOtherSetAdapter mAdapter;
    private Snackbar snackbar;
    private ListView mListView;
    private Spinner mSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea20_50k_other_set);
        // setupView must come first because setupData uses mSpinner and mListView, and the
        // read-failure path shows snackbar without a null check.
        setupView();
        setupData();
    }

    private void setupView() {
        mContext = this;
        setupToolBar();
        mListView = (ListView) findViewById(R.id.listview);
        mSpinner = (Spinner) findViewById(R.id.spinner);
        snackbar = Snackbar.make(mToolbar, mContext.getResources().getString(R.string.activity_read_failed), Snackbar.LENGTH_LONG)
                .setAction(mContext.getResources().getString(R.string.activity_retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setupData();
                    }
                });
    }

    private void setupData() {
        final String mDeviceType = DeviceManager.getInstance().getDeviceType();
        ArrayAdapter<String> adapter;
        // The two types use different spinner label arrays; any type other than "ea20_40ktlsi"
        // gets the ea50ktlsi list.
        if (mDeviceType.equals("ea20_40ktlsi")) {
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.ea20_40ktlsi_other_set));
        } else {
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.ea50ktlsi_other_set));
        }

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position is used directly as the list row, so the label order must
                // follow the adapter's rows; the selected label is recoloured black on each
                // selection.
                TextView selectedView = (TextView) mSpinner.getSelectedView();
                selectedView.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                mListView.smoothScrollToPositionFromTop(position, 0, 100);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // A new adapter is built over the same byte array on every setupData call, so a retry
        // replaces the previous one.
        mAdapter = new EA20_50KOtherSetAdapter(mContext, setSuccessCallback, mData6023_to_6052);
        mListView.setAdapter(mAdapter);

        if (mDeviceType.equals("ea20_40ktlsi")) {
            // This type gets three reads: the version at 32796, the 0x6023 block, and 3 registers
            // at 0x013b (decimal 315) that hold the rated power as text.
            new SolarTask(mContext, successCallback, readFailedCallback)
                    .add(4, 32796, 2, decode_32796_to_32797)
                    .add(3, 0x6023, 48, decode6023_to_6052)
                    .add(3, 0x013b, 3, decode315_to_317)
                    .execute();
        } else {
            new SolarTask(mContext, successCallback, readFailedCallback)
                    .add(3, 0x6023, 48, decode6023_to_6052)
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

    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            // Re-reads without rebuilding the spinner or adapter. It also skips the version check
            // and reads 0x013b only for ea20_40ktlsi.
            loadData();
        }
    };

    private Runnable readFailedCallback = new Runnable() {
        @Override
        public void run() {
            showReadFailed();
        }
    };

    private SolarTask.OnDataCallback decode_32796_to_32797 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            int versionNumber = SolarByteHelper.getIntFromByte2Big(data, 0);
            if (versionNumber <= 22){
                Toast.makeText(mContext, mContext.getResources().getString(R.string.activity_version_check), Toast.LENGTH_LONG).show();
            }
        }
    };

    private SolarTask.OnDataCallback decode6023_to_6052 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {

            // Fills the array shared with the adapter in place; data shorter than 96 bytes makes
            // arraycopy throw.
            System.arraycopy(data, 0, mData6023_to_6052, 0, mData6023_to_6052.length);
            mAdapter.notifyDataSetChanged();
        }
    };

    private SolarTask.OnDataCallback decode315_to_317 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {

            // 35 is the fallback whenever the read cannot be turned into one of the accepted
            // ratings.
            int power = 35;
            try {
                // The 6 bytes are three UTF-16 characters; without a byte-order mark, Java's
                // UTF-16 decoder reads them big-endian.
                String powerTemp = new String(data, 0, 6, "utf-16");
                power = Integer.parseInt(powerTemp);
                // Only 10, 15, 20, 30, 33, 35 and 40 are kept: text "033" parses to 33 and is
                // kept, while "100" becomes 35.
                if (power != 10 && power != 15 && power != 20 && power != 30 && power != 33 && power != 35 && power != 40) {
                    power = 35;
                }
            } catch (Exception e) {
                power = 35;
                e.printStackTrace();
            }

            mAdapter.setRatedPower(power);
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
            loadData();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reuses the adapter that setupData built, so it relies on onCreate having run setupData; new
     * bytes show through decode6023_to_6052's notifyDataSetChanged.
     */
    private void loadData() {
        SolarTask task = new SolarTask(mContext, successCallback, readFailedCallback)
                .add(3, 0x6023, 48, decode6023_to_6052);
        if (DeviceManager.getInstance().getDeviceType().equals("ea20_40ktlsi")) {
            task.add(3, 0x013b, 3, decode315_to_317);
        }
        task.execute();
    }
}
