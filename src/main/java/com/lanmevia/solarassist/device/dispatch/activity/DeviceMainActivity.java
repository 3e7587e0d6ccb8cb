/*
 * Main screen for the currently selected device, with the toolbar titled by the device's port
 * name. A ViewPager of three fragment pages from DeviceListAdapter is kept in step with three
 * radio tabs in both directions: a swipe checks a tab, and a tab click moves the pager. The
 * device's life is tied to the screen: start on resume, stop on pause, close on destroy. The
 * device is also disconnected when the screen turns off, through a receiver registered in onCreate
 * and unregistered in onDestroy. The toolbar home item and the back key both finish the screen,
 * and a menu item opens DeviceInforActivity.
 */
package com.lanmevia.solarassist.device.dispatch.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.dispatch.adapter.DeviceListAdapter;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

public class DeviceMainActivity extends EBaseActivity implements View.OnClickListener {

    private static final String TAG = DeviceMainActivity.class.getSimpleName();

    /**
     * Page indexes must match the order of fragments returned by the type's creater and the three
     * tab ids used in onPageSelected and onClick.
     */
    private static final int PAGE_SUMMARY = 0;
    private static final int PAGE_PRESENT_DATA = 1;
    private static final int PAGE_SET = 2;

    private ViewPager mPager;
    private RadioGroup mRadioGroup;

    private DeviceListAdapter mAdapter;

    /**
     * Registered in initData for ACTION_SCREEN_OFF only, so every screen-off while this activity
     * exists disconnects the current device.
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                DeviceManager.getInstance().getDevice().disconnect();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_main);
        initView();
        initData();
    }

    /**
     * 初始化标题栏
     */
    private void initToolBar() {
        // The title comes from the device held by DeviceManager, so a device must already be set
        // when this screen is created.
        setToolbarTitle(DeviceManager.getInstance().getDevice().getPortName());
        setupToolBar();
    }

    /**
     * 初始化tab
     */
    private void initRadioGroup() {
        mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup_tab);
    }

    /**
     * 初始化 DeviceListAdapter
     */
    private void initDeviceListAdapter() {
        // DeviceListAdapter indexes this array by page position, so it needs at least as many
        // entries as there are fragments.
        final String[] mTabTitles = getResources().getStringArray(R.array.device_main_tab);
        mAdapter = new DeviceListAdapter(getSupportFragmentManager(), getApplicationContext(), mTabTitles);
    }

    /**
     * 初始化ViewPaper
     */
    private void initViewPaper() {
        mPager = (ViewPager) findViewById(R.id.viewpager);
        if (mPager != null) {
            mPager.setAdapter(mAdapter);
            // A limit of PAGE_SET (2) keeps two pages on each side alive; with three pages, all of
            // them stay created, e.g. on page 0 both pages 1 and 2 are retained.
            mPager.setOffscreenPageLimit(PAGE_SET);
            setPageChangeClick();
        }
    }

    /**
     * 设置滑动效果
     */
    private void setPageChangeClick() {
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int page) {
                // Keeps the tab row in step with swipes; page indexes outside 0 to 2 leave the
                // tabs unchanged.
                if (page == PAGE_SUMMARY) {
                    mRadioGroup.check(R.id.tab_item_left);
                } else if (page == PAGE_PRESENT_DATA) {
                    mRadioGroup.check(R.id.tab_item_middle);
                } else if (page == PAGE_SET) {
                    mRadioGroup.check(R.id.tab_item_right);
                }
            }
        });
    }

    /**
     * 控制界面的切换
     */
    private void initOnClickView() {
        // A click moves the pager with smooth scrolling, and the page listener then checks the
        // matching tab, so both inputs end in the same state.
        findViewById(R.id.tab_item_left).setOnClickListener(this);
        findViewById(R.id.tab_item_middle).setOnClickListener(this);
        findViewById(R.id.tab_item_right).setOnClickListener(this);

    }

    /**
     * The adapter must be built before initViewPaper sets it on the pager, and the RadioGroup must
     * be found before any page change can call check on it.
     */
    private void initView() {
        initToolBar();
        initRadioGroup();
        initDeviceListAdapter();
        initViewPaper();
        initOnClickView();
    }

    private void initData() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mBatInfoReceiver, intentFilter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.device_main, menu);
        // Returning true without calling super makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home item and the back key share closeThisDevice, so any extra close logic added
            // there applies to both.
            closeThisDevice();
        } else if (item.getItemId() == R.id.device_rate_info) {
            jumpActivity(DeviceInforActivity.class);
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    private void closeThisDevice() {
        Log.d(TAG, "closeThisDevice");
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //监控/拦截/屏蔽返回键
            closeThisDevice();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stop in onPause; both skip the call when DeviceManager has no device.
        SolarDevice device = DeviceManager.getInstance().getDevice();
        if (device != null) {
            Log.d(TAG, "onResume: device start");
            device.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SolarDevice device = DeviceManager.getInstance().getDevice();
        if (device != null) {
            Log.d(TAG, "onPause: device stop");
            device.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initData; an unregister without that registration would
        // throw IllegalArgumentException.
        unregisterReceiver(this.mBatInfoReceiver);
        SolarDevice device = DeviceManager.getInstance().getDevice();
        if (device != null) {
            Log.d(TAG, "onDestroy: device close");
            // onPause runs before onDestroy, so by this point the device has already been stopped.
            device.close();
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tab_item_left) {
            mPager.setCurrentItem(PAGE_SUMMARY, true);
        } else if (v.getId() == R.id.tab_item_middle) {
            mPager.setCurrentItem(PAGE_PRESENT_DATA, true);
        } else if (v.getId() == R.id.tab_item_right) {
            mPager.setCurrentItem(PAGE_SET, true);
        }
    }
}
