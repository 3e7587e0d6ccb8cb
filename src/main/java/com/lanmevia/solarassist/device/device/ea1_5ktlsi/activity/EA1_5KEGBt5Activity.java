/*
 * Offers one-tap engineer commands. Five buttons each send the value 0x55 to a fixed address
 * through SolarRequestUtil, one opens the debug page, and one edits total energy. For that edit,
 * setTotalPower shows a blocking progress dialog, reads from the device and decodes four bytes
 * into a reading. It then opens an edit dialog showing either the reading or a read-failed text,
 * and pressing Cancel opens the same dialog with the failure text.
 */
package com.lanmevia.solarassist.device.device.ea1_5ktlsi.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.device.request.SolarRequestUtil;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

import java.util.Locale;

/**
 * <code>Button Event.</code>
 * <p>
 * Button5事件，所有Button事件响应，基于{@link SolarRequestUtil}。
 * </p>
 */
public class EA1_5KEGBt5Activity extends EBaseActivity implements View.OnClickListener {

    /**
     * Addresses passed to SolarRequestUtil.sendSolarRequest; 101, used by openPowerEditDialog,
     * sits between these values and is written inline.
     */
    private final static int ADDRESS_RESTORE_THE_FACTORY_SETTING = 98;
    private final static int ADDRESS_CLEAR_HISTORY = 99;
    private final static int ADDRESS_POWER_RESET = 100;
    private final static int ADDRESS_MASTER_SOFTWARE_UPGRADE = 103;
    private final static int ADDRESS_DESKTOP_DEBUG_ENABLED = 104;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea1_5k_engineer_bt5);
        setupView();
    }

    private void setupView() {
        mContext = this;
        setupToolBar();
        // Click Event
        findViewById(R.id.bt1).setOnClickListener(this);
        findViewById(R.id.bt2).setOnClickListener(this);
        findViewById(R.id.bt3).setOnClickListener(this);
        findViewById(R.id.bt4).setOnClickListener(this);
        findViewById(R.id.bt5).setOnClickListener(this);
        findViewById(R.id.bt6).setOnClickListener(this);
        findViewById(R.id.bt7).setOnClickListener(this);
    }

    /**
     * Replaced on each setTotalPower call; dismissProgress checks for null because the field is
     * unset until the first call.
     */
    private ProgressDialog mProgress;

    private void dismissProgress() {
        if (mProgress != null)
            mProgress.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt1) {
            // Each of these branches sends 0x55 together with the button's own string resource;
            // the write itself is left to SolarRequestUtil.
            SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_RESTORE_THE_FACTORY_SETTING, (short) 0x55, R.string.activity_series_engineer_recovery_bt1);
        } else if (v.getId() == R.id.bt2) {
            SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_CLEAR_HISTORY, (short) 0x55, R.string.activity_series_engineer_recovery_bt8);
        } else if (v.getId() == R.id.bt3) {
            SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_POWER_RESET, (short) 0x55, R.string.activity_series_engineer_recovery_bt3);
        } else if (v.getId() == R.id.bt4) {
            setTotalPower();
        } else if (v.getId() == R.id.bt5) {
            SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_MASTER_SOFTWARE_UPGRADE, (short) 0x55, R.string.Master_software_upgrade);
        } else if (v.getId() == R.id.bt6) {
            SolarRequestUtil.sendSolarRequest(mContext, ADDRESS_DESKTOP_DEBUG_ENABLED, (short) 0x55, R.string.Desktop_debug_enabled);
        } else if (v.getId() == R.id.bt7) {
            Intent intent = new Intent(this, EA1_5KEGDebugActivity.class);
            startActivity(intent);
        }
    }

    private void setTotalPower() {
        mProgress = new ProgressDialog(mContext);
        // Back cannot close it, so it ends only through the Cancel button, which opens the editor
        // with the failure text, or through the reply.
        mProgress.setCancelable(false);
        mProgress.setMessage(mContext.getResources().getString(R.string.activity_loading));
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                openPowerEditDialog(getString(R.string.electric_energy_read_failed));
            }
        });
        mProgress.show();
        // Kept in a final local so the reply checks this particular dialog, not whatever mProgress
        // holds by the time the reply arrives.
        final ProgressDialog progress = mProgress;
        DeviceManager.getInstance().getDevice().readDataFromSlave(4, 17, 2, new SolarDevice.OnReadDataFromSlaveListener() {
            @Override
            public void onDataRecieve(boolean isSuccess, int error, byte[] RtuCode) {
                // A reply that arrives after Cancel has already opened the editor is ignored.
                if (!progress.isShowing())
                    return;
                dismissProgress();
                if (isSuccess) {
                    // Joins the first four bytes big-endian into an unsigned 32-bit value held in
                    // a long; bytes 00 01 86 A0 give 100000, shown as 1000.0 after dividing by
                    // 100. The reply needs at least four bytes.
                    long i = ((long) (RtuCode[0] & 0xFF)) << 24 | ((long) (RtuCode[1] & 0xFF)) << 16 | ((long) (RtuCode[2] & 0xFF)) << 8 | ((long) (RtuCode[3] & 0xFF));
                    String doc = String.format(Locale.CHINA, getString(R.string.total_electric_energy), i / 100f);
                    openPowerEditDialog(doc);
                } else {
                    openPowerEditDialog(getString(R.string.electric_energy_read_failed));
                }
            }
        });
    }

    private void openPowerEditDialog(String doc) {
        // Passes 101, the text to show, the numbers 999999999 and 0, and false to SolarRequest as
        // they stand.
        new SolarRequest(mContext).sendDataWithEdit4Power(101, doc, 999999999L, 0L, false);
    }
}
