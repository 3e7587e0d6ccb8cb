/*
 * Recovery page whose eight buttons send device commands through SolarRequestUtil and SolarRequest
 * to fixed addresses. On open and on refresh it reads the single register at 290 and formats that
 * value into the fifth button's label. The fifth button opens an edit dialog bounded to 1–100 that
 * writes 0x0122, which is the same address as 290, then re-reads it so the label shows the new
 * value. The monitor-restart button passes a callback that closes the activity.
 */
package com.lanmevia.solarassist.device.device.ea50ktlsi.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.model.PowerDerate;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.device.request.SolarRequestUtil;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.util.Locale;

/**
 * 故障恢复
 */
public class EA50KEGBt5Activity extends EBaseActivity implements View.OnClickListener {

    private Context mContext;
    private Button mButton5;

    /**
     * Addresses are in hex; 0x0122 equals decimal 290, the address read in setupData.
     */
    private static final int ADDRESS_POWER_RESET = 0x011F;
    private static final int ADDRESS_GET_TOTAL_POWER = 0x0028;
    private static final int ADDRESS_RESTORE_THE_FACTORY_SETTING = 0x011E;
    private static final int ADDRESS_MONITOR_RESTART = 0x0123;
    private static final int ADDRESS_CLEAR_HISTORY = 0x0126;
    private static final int ADDRESS_POWER_DERATING_PERCENTAGE = 0x0122;
    private static final int ADDRESS_CALIBRE_TOTAL_POWER = 0x0120;
    private static final int ADDRESS_COMMUNICATIONS_MODULE_TYPE = 0x0124;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea20_50k_engineer_bt5);
        setupView();
        setupData();
    }

    private void setupView() {
        mContext = this;
        setupToolBar();
        findViewById(R.id.bt1).setOnClickListener(this);
        findViewById(R.id.bt2).setOnClickListener(this);
        findViewById(R.id.bt3).setOnClickListener(this);
        findViewById(R.id.bt4).setOnClickListener(this);
        mButton5 = (Button) findViewById(R.id.bt5);
        mButton5.setOnClickListener(this);
        findViewById(R.id.bt6).setOnClickListener(this);
        findViewById(R.id.bt7).setOnClickListener(this);
        findViewById(R.id.bt8).setOnClickListener(this);
    }

    private void setupData() {
        // The snackbar field is declared further down; it must be built here before
        // readFailedCallback can show it.
        snackbar = Snackbar.make(mButton5, getResources().getString(R.string.activity_read_failed), Snackbar.LENGTH_LONG)
                .setAction(getResources().getString(R.string.activity_retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setupData();
                    }
                });
        // Reads one register; decode290 puts its value on mButton5.
        new SolarTask(mContext, successCallback, readFailedCallback)
                .add(3, 290, 1, decode290)
                .execute();
    }

    private void showReadFailed() {
        snackbar.show();
    }

    private Snackbar snackbar;
    private Runnable successCallback = new Runnable() {
        @Override
        public void run() {
            if (snackbar != null)
                snackbar.dismiss();
        }
    };
    private Runnable readFailedCallback = new Runnable() {
        @Override
        public void run() {
            showReadFailed();
        }
    };

    private SolarTask.OnDataCallback decode290 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            int braking = SolarByteHelper.getIntFromByte2Big(data, 0);
            String format = getString(R.string.activity_series_engineer_recovery_bt5);
            // A fixed locale keeps number formatting the same whatever the device locale is.
            String bt5Title = String.format(Locale.CHINA, format, braking);
            mButton5.setText(bt5Title);
        }
    };

    private Runnable setSuccessCallback = new Runnable() {
        @Override
        public void run() {
            setupData();
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt1) {
            // bt1 and bt2 write the same address and differ only in the value, 0xAA versus 0x55.
            SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_RESTORE_THE_FACTORY_SETTING, (short) 0xAA,
                    R.string.activity_series_engineer_recovery_bt1);
        } else if (v.getId() == R.id.bt2) {
            SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_RESTORE_THE_FACTORY_SETTING, (short) 0x55,
                    R.string.activity_series_engineer_recovery_bt2);
        } else if (v.getId() == R.id.bt3) {
            SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_POWER_RESET, (short) 0xAA,
                    R.string.activity_series_engineer_recovery_bt3);
        } else if (v.getId() == R.id.bt4) {
            // Sends 0x55AA; callback finishes this activity when it runs.
            SolarRequestUtil.restartDeviceMonitor(mContext, ADDRESS_MONITOR_RESTART, (short) 0x55AA, callback);
        } else if (v.getId() == R.id.bt5) {
            int min = 1, max = 100;
            // The upper bound is passed before the lower one, so 100 and 1 here bound the entered
            // percentage.
            new SolarRequest(mContext, setSuccessCallback).sendDataWithEditDialog(ADDRESS_POWER_DERATING_PERCENTAGE,
                    null, max, min, 0);
        } else if (v.getId() == R.id.bt6) {
            // bt6 passes the same address 0x0124 in both address slots, whereas bt7 pairs 0x0028
            // with 0x0120.
            PowerDerate powerDerate = new PowerDerate(3, ADDRESS_COMMUNICATIONS_MODULE_TYPE, 1,
                    ADDRESS_COMMUNICATIONS_MODULE_TYPE);
            SolarRequestUtil.setSolarDeviceExtraModule(mContext, powerDerate);
        } else if (v.getId() == R.id.bt7) {
            PowerDerate powerDerate = new PowerDerate(4, ADDRESS_GET_TOTAL_POWER, 2,
                    ADDRESS_CALIBRE_TOTAL_POWER);
            SolarRequestUtil.calibrateTotalPower(mContext, powerDerate);
        } else if (v.getId() == R.id.bt8) {
            // Same 0x55AA value as the monitor restart, but sent to the history address with a
            // confirmation text resource.
            SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_CLEAR_HISTORY, (short) 0x55AA,
                    R.string.activity_series_engineer_recovery_bt8);
        }
    }

    /**
     * Package-visible and final; used only by the bt4 restart request to close the page.
     */
    final Runnable callback = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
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
