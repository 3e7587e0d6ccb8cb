/*
 * Shows and edits an inverter's grid settings: a country code plus a voltage list and a frequency
 * list. setupData queues three reads in one SolarTask: register 16, then eight values from 64 and
 * eight from 72. Each reply callback copies or decodes its bytes and refreshes the matching view.
 * Writes happen in the adapters or in the country-code dialog, and all of them receive
 * setSuccessCallback, so a successful write runs setupData again and the screen shows what the
 * device now holds. A failed read shows a Snackbar whose retry action also calls setupData.
 */
package com.lanmevia.solarassist.device.device.ea1_5ktlsi.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.ea1_5ktlsi.adapter.EA1_5KElectricFAdapter;
import com.lanmevia.solarassist.device.device.ea1_5ktlsi.adapter.EA1_5KElectricVAdapter;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.device.view.HeaderView;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;
import com.lanmevia.solarassist.resoure.util.view.ListViewExpanded;

/**
 * 电网参数设置页
 */
public class EA1_5KElectricSetActivity extends EBaseActivity implements View.OnClickListener {
    private EA1_5KElectricVAdapter mVAdapter;
    private EA1_5KElectricFAdapter mFAdapter;
    private Context mContext;

    /**
     * Index into the country-code string array, as last read from the device. displayTextA39
     * resets it to 0 when it falls outside the array, and the dialog uses it as the preselected
     * item.
     */
    private int mCountryCode;

    /**
     * Raw reply bytes for the voltage list, handed to mVAdapter at construction. It is sized 16
     * bytes, which is exactly what decode64_to_71 copies from each reply, and it is overwritten in
     * place so the array given to the adapter stays the same object.
     */
    private byte[] mData64_to_71 = new byte[16];
    /**
     * Same arrangement as mData64_to_71, but for the frequency list and the read starting at 72.
     */
    private byte[] mData72_to_79 = new byte[16];
    private TextView mTexCountryCode;
    private Snackbar snackbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea1_5k_setting_electric);
        // Assigned before setupView because the list header views are built from mContext.
        mContext = this;
        setupView();
        setupData();
    }

    private void setupView() {
        setupToolBar();

        /*
         * 国家码
         */
        mTexCountryCode = (TextView) findViewById(R.id.countryCode);
        // The whole country-code row is the click target; onClick opens the picker for it.
        findViewById(R.id.layout_0x03_16).setOnClickListener(this);

        /*
         * 电压
         */
        ListViewExpanded voltageListView = (ListViewExpanded) findViewById(R.id.fragment_setting_voltage);
        if (voltageListView != null) {
            voltageListView.addHeaderView(
                    HeaderView.listHeaderView(mContext,
                            voltageListView,
                            getResources().getString(R.string.activity_electric_grid_voltage)
                    )
            );
            // setSuccessCallback is a field initializer, so it already exists here even though it
            // is declared further down; field initializers run before onCreate.
            mVAdapter = new EA1_5KElectricVAdapter(this, setSuccessCallback, mData64_to_71);
            voltageListView.setAdapter(mVAdapter);
        }

        /*
         * 频率
         */
        ListViewExpanded frequencyListView = (ListViewExpanded) findViewById(R.id.fragment_setting_frequency);
        if (frequencyListView != null) {
            frequencyListView.addHeaderView(
                    HeaderView.listHeaderView(mContext,
                            frequencyListView,
                            getResources().getString(R.string.activity_electric_grid_frequency)
                    )
            );
            mFAdapter = new EA1_5KElectricFAdapter(this, setSuccessCallback, mData72_to_79);
            frequencyListView.setAdapter(mFAdapter);
        }

        // Built once and reused by showReadFailed; its retry action repeats the full three-part
        // read.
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
        // Unlike the other screens, no success callback is passed, so only failures are reported,
        // through readFailedCallback. Each add gives a function code, a start register and a
        // count, and its reply arrives through the matching decode callback.
        new SolarTask(this, null, readFailedCallback)
                .add(3, 16, 1, decode16)
                .add(3, 64, 8, decode64_to_71)
                .add(3, 72, 8, decode72_to_79)
                .execute();
    }

    private void displayTextA39() {
        String[] countryCode = getResources().getStringArray(R.array.ea1_5ktlsi_electric_country_code);

        // Guards the array lookup below. A code outside the array, for example 9 when only five
        // names exist, is stored and shown as 0, the first entry, and the voltage adapter receives
        // that clamped value.
        if (mCountryCode < 0 || mCountryCode >= countryCode.length) {
            mCountryCode = 0;
        }
        mVAdapter.setCountryCode(mCountryCode);
        mTexCountryCode.setText(countryCode[mCountryCode]);
    }

    @Override
    public void onClick(View v) {
        String[] countryCode = getResources().getStringArray(R.array.ea1_5ktlsi_electric_country_code);
        if (v.getId() == R.id.layout_0x03_16) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.country_code)
                    .setNegativeButton(R.string.cancel, null)
                    .setSingleChoiceItems(countryCode, mCountryCode, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Picking the already-selected entry only closes the dialog. Otherwise
                            // the chosen index is written to register 16. mCountryCode is not
                            // changed here; it is refreshed by the re-read that setSuccessCallback
                            // triggers.
                            if (which != mCountryCode) {
                                new SolarRequest(EA1_5KElectricSetActivity.this, setSuccessCallback).sendData(16, (short) which);
                            }
                        }
                    })
                    .create().show();
        }
    }

    private SolarTask.OnDataCallback decode16 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // The value at offset 0 of the single-register reply is taken as the country index.
            mCountryCode = SolarByteHelper.getIntFromByte2Big(data, 0);
            displayTextA39();
        }
    };

    private Runnable readFailedCallback = new Runnable() {
        @Override
        public void run() {
            showReadFailed();
        }
    };

    private SolarTask.OnDataCallback decode64_to_71 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // The reply must hold at least 16 bytes, or arraycopy throws. Copying in place rather
            // than reassigning keeps the array given to mVAdapter valid. decode is called first,
            // then the list is redrawn.
            System.arraycopy(data, 0, mData64_to_71, 0, mData64_to_71.length);
            mVAdapter.decode();
            mVAdapter.notifyDataSetChanged();
        }
    };

    private SolarTask.OnDataCallback decode72_to_79 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Same in-place copy and decode-then-redraw order as the voltage block, for the
            // frequency adapter.
            System.arraycopy(data, 0, mData72_to_79, 0, mData72_to_79.length);
            mFAdapter.decode();
            mFAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Passed to both adapters and to SolarRequest. After any successful write it reloads all three
     * blocks, so the screen matches the device.
     */
    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            setupData();
        }
    };

    /**
     * 读取失败
     */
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
        final int itemId = item.getItemId();
        // Both branches still fall through to the superclass handler.
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.item_refresh) {
            setupData();
        }
        return super.onOptionsItemSelected(item);
    }

}
