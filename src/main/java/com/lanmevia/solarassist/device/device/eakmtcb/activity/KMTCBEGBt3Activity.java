/*
 * Offers one-tap maintenance commands and the choice of communication extension module. Buttons
 * 1–6 each ask for confirmation, then write a fixed code to one register. Button 7 reads register
 * 429 behind a spinner and opens a choice dialog preselected from the reply. Two flags shared
 * between the spinner's cancel button and the read callback make sure only one choice dialog
 * opens. They also let a choice that matches a confirmed current value be skipped.
 */
package com.lanmevia.solarassist.device.device.eakmtcb.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.request.SolarRequest;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

public class KMTCBEGBt3Activity extends EBaseActivity implements View.OnClickListener {

    private Context mContext;
    private ProgressDialog mProgress;
    /**
     * Set when the user cancels the spinner, so a read reply that arrives later does not open a
     * second dialog.
     */
    private boolean mIsEditDialogShowed = false;
    /**
     * True only when the read succeeded and returned 0 or 1; otherwise the current module type
     * counts as unknown.
     */
    private boolean mExtraModuleRead = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_box_engineer_bt3);
        setupView();
    }

    private void setupView() {
        mContext = this;
        setupToolBar();

        findViewById(R.id.bt1).setOnClickListener(this);
        findViewById(R.id.bt2).setOnClickListener(this);
        findViewById(R.id.bt3).setOnClickListener(this);
        findViewById(R.id.bt4).setOnClickListener(this);
        findViewById(R.id.bt5).setOnClickListener(this);
        findViewById(R.id.bt6).setOnClickListener(this);
        findViewById(R.id.bt7).setOnClickListener(this);
    }

    /**
     * mProgress stays null until button 7 is used for the first time.
     */
    private void dismissProgress() {
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Each button sends a fixed code to its own register only after confirmation; for example,
        // button 1 writes 0xAA to 409.
        if (v.getId() == R.id.bt1) {
            sendSolarRequest(409, (short) 0xAA, "恢复出厂设置");
        }

        if (v.getId() == R.id.bt2) {
            sendSolarRequest(408, (short) 0x55, "还原通讯参数");
        }

        if (v.getId() == R.id.bt3) {
            sendSolarRequest(416, (short) 0x55AA, "重启监控");
        }

        if (v.getId() == R.id.bt4) {
            sendSolarRequest(439, (short) 0xAA, "清除历史记录");
        }

        if (v.getId() == R.id.bt5) {
            sendSolarRequest(418, (short) 0x55AA, "重启监控");
        }

        if (v.getId() == R.id.bt6) {
            sendSolarRequest(417, (short) 0x55AA, "重启监控");
        }

        if (v.getId() == R.id.bt7) {
            setSolarDeviceExtraModule();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 【设置参数】确认后写入
     */
    private void sendSolarRequest(final int address, final short code, String title) {
        // The action title is inserted in red, which is why the message is passed through
        // Html.fromHtml.
        String msg = String.format("你确定要 <font color=\"red\">%s</font> 吗？", title);
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(Html.fromHtml(msg))
                .setCancelable(false)
                .setNegativeButton("取消", null)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The one-argument constructor passes no success Runnable, so nothing on
                        // this screen is refreshed after the write.
                        new SolarRequest(mContext).sendData(address, code);
                    }
                })
                .create().show();
    }

    /**
     * 【设置参数】通讯拓展模块类型
     */
    private void setSolarDeviceExtraModule() {
        // Both flags are reset on each run so that a cancel or read result from an earlier attempt
        // does not carry over.
        mIsEditDialogShowed = false;
        mExtraModuleRead = false;
        mProgress = new ProgressDialog(mContext);
        mProgress.setCancelable(false);
        mProgress.setMessage("正在读取...");
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The flag is set before the dialog opens so the read reply is ignored;
                // mExtraModuleRead stays false, so whatever the user picks is written.
                mIsEditDialogShowed = true;
                openSolarDeviceExtraModuleDialog(0);
            }
        });
        mProgress.show();

        SolarDevice device = DeviceManager.getInstance().getDevice();
        // Reads one register at address 429 with function code 3; the reply is handled only if the
        // user has not already cancelled.
        device.readDataFromSlave(3, 429, 1, new SolarDevice.OnReadDataFromSlaveListener() {
            @Override
            public void onDataRecieve(boolean success, int msgCode, byte[] data) {
                if (!mIsEditDialogShowed) {
                    dismissProgress();
                    if (success) {
                        // The second byte is taken as the index. Because Java bytes are signed,
                        // values above 0x7F come out negative. Anything outside 0–1 falls back to
                        // 0 and marks the read invalid, while a byte of 1 preselects "BLE".
                        int index = data[1];
                        mExtraModuleRead = index >= 0 && index <= 1;
                        if (!mExtraModuleRead) index = 0;
                        openSolarDeviceExtraModuleDialog(index);
                    } else {
                        // After a failed read, WiFi is preselected and mExtraModuleRead stays
                        // false, so any choice is written.
                        openSolarDeviceExtraModuleDialog(0);
                    }
                }
            }
        });
    }

    /**
     * 打开拓展模块类型选择框，选择后写入 429
     *
     * @param defIndex 当前index的数据，由 429 读取
     */
    private void openSolarDeviceExtraModuleDialog(final int defIndex) {
        // The list position is the value written to 429: WiFi is 0 and BLE is 1.
        String[] items = new String[]{"WiFi", "蓝牙（BLE）"};
        new AlertDialog.Builder(this)
                .setTitle("通讯拓展模块类型")
                .setNegativeButton(R.string.cancel, null)
                .setSingleChoiceItems(items, defIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Picking the item that is already selected writes nothing. After a failed
                        // read or a cancel, the current value is unknown, so any choice is written.
                        if (!mExtraModuleRead || which != defIndex) {
                            new SolarRequest(mContext).sendData(429, (short) which);
                        }
                    }
                })
                .create().show();
    }
}
