/*
 * Mode selection screen, opened from the welcome screen and again after a language restart. Remote
 * monitoring hands the app language to LanguageUtil and opens either the login screen or the
 * station screen, depending on AppContext.isNeedLogin. Local monitoring needs Wi-Fi to be on or
 * turning on; otherwise it offers to open the system Wi-Fi settings. When Wi-Fi is ready it passes
 * the language to DeviceManager before opening HomeActivity. The menu leads to ActivityAbout, an
 * update check runs on every creation, and the back key needs two presses within two seconds to
 * close.
 */
package com.lanmevia.solarassist.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmevia.solarassist.AppContext;
import com.lanmevia.solarassist.R;
import com.lanmevia.solarassist.connect.activity.HomeActivity;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.util.UpdateManager;
import com.lanmevia.solarsystem.activity.LoginActivity;
import com.lanmevia.solarsystem.activity.StationActivity;
import com.lanmevia.solarsystem.util.LanguageUtil;

public class ActivityModelChoose extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = ActivityModelChoose.class.getSimpleName();

    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long mExitTime = 0;

    protected Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_choose);
        initView();
        initData();
    }

    private void initView() {
        initToolBar();

        findViewById(R.id.layout_remote).setOnClickListener(this);
        findViewById(R.id.layout_local).setOnClickListener(this);
    }

    protected void initToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mTitleText = (TextView) findViewById(R.id.toolbar_title);
        if (mTitleText != null) {
            mTitleText.setText(getTitle().toString());
        }
        // The toolbar's own title is blanked so that the activity title appears only in the
        // toolbar_title view.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
    }

    private void initData() {
        // Runs each time this activity is created, including after the restart triggered from
        // ActivityAbout.
        UpdateManager manager = new UpdateManager(this, false);
        manager.checkUpdate();
    }

    @Override
    public void onClick(View v) {
        Log.e(TAG, "onClick: " + v.getId());
        switch (v.getId()) {
            case R.id.layout_remote:

                clickRemoteMode();
                break;

            case R.id.layout_local:
                clickLocalMode();
                break;

            default:
                break;
        }
    }

    private void clickRemoteMode() {
        //设置远程监控使用的语言
        String language = AppContext.getInstance().getLanguage(this);
        LanguageUtil.setLanguage(language);

        if (AppContext.getInstance().isNeedLogin(this)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, StationActivity.class);
            startActivity(intent);
        }
    }

    private void clickLocalMode() {
        if (checkWiFiState()) {
            jumpToLocalMonitor();
        } else {
            openSystemWifi();
        }
    }

    /**
     * 检查wifi是否已打开或正在打开
     *
     * @return 手机wifi已经打开或正在打开
     */
    private boolean checkWiFiState() {
        WifiManager mWifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int wifi = mWifiMgr.getWifiState();
        // Counting WIFI_STATE_ENABLING as on lets the user continue while Wi-Fi is still switching
        // on; the disabled, disabling and unknown states lead to the settings prompt.
        return (wifi == WifiManager.WIFI_STATE_ENABLED) || (wifi == WifiManager.WIFI_STATE_ENABLING);
    }

    /**
     * WI-FI未打开，跳转到系统的WI-FI设置界面
     */
    private void openSystemWifi() {
        new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.activity_home_wifi_open))
                .setNegativeButton(R.string.no, null).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.WIFI_SETTINGS");
                    // NO_HISTORY keeps the settings screen out of the back stack once the user
                    // leaves it; the catch covers devices that have no activity for this action.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }).show();
    }

    /**
     * 跳转到本地监控
     */
    private void jumpToLocalMonitor() {
        DeviceManager.getInstance().setCurrentVersion(1);

        // 将APP设置的语言传给设备管理
        String language = AppContext.getInstance().getLanguage(this);
        // The language is passed before HomeActivity is started, so it is already set when that
        // screen opens.
        DeviceManager.getInstance().setLanguage(language);
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
    }

    private void applicationSet() {
        Intent intent = new Intent(this, ActivityAbout.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_application_set, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.application_set) {
            applicationSet();
        } else {
            b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = true;
        // Returning true for the back key consumes it, so the default back handling never runs and
        // exit() alone decides whether to finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    private void exit() {
        // A press at time t shows the hint; a second press at t+1500 ms finishes, while one at
        // t+2500 ms shows the hint again and restarts the window.
        if ((System.currentTimeMillis() - mExitTime) > 2000) { // System.currentTimeMillis()无论何时调用，肯定大于2000
            Toast.makeText(this, getString(R.string.activity_home_click_again), Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
