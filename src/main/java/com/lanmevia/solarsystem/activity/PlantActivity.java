/*
 * Shows one station in four swipeable pages (overview, history chart, devices, alarms) under a row
 * of tab buttons, with a toolbar menu for station actions. setView reads the station id, name and
 * share flag from the launching intent's extras. It passes the id and flag to every page fragment
 * in one Bundle, and routes both tab taps and page swipes through clickChange so the highlighted
 * tab follows the visible page. The share flag also picks which options menu is inflated.
 * Confirming the cancel-share action calls the server and, on success, returns
 * STATION_LIST_RESULT_CODE to the caller and closes.
 */
package com.lanmevia.solarsystem.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lanmevia.solarsystem.R;
import com.lanmevia.solarsystem.adapter.FragmentAdapter;
import com.lanmevia.solarsystem.api.SolarAPI;
import com.lanmevia.solarsystem.app.BaseActivity;
import com.lanmevia.solarsystem.bean.JsonBase;
import com.lanmevia.solarsystem.bean.Station;
import com.lanmevia.solarsystem.fragment.PlantAlterFragment;
import com.lanmevia.solarsystem.fragment.PlantChartFragment;
import com.lanmevia.solarsystem.fragment.PlantDeviceFragment;
import com.lanmevia.solarsystem.fragment.PlantOverviewFragment;
import com.lanmevia.solarsystem.util.GsonUtils;
import com.lanmevia.solarsystem.view.MultipleViewPager;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class PlantActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = PlantActivity.class.getSimpleName();

    private boolean mIsCollect;//是否是共享电站
    private String mStationName;//电站名
    private int mId;//电站id
    /**
     * Index of the tab currently drawn as active. It starts at 0, so the overview tab counts as
     * already highlighted when the screen opens and clickChange(0) does nothing then.
     */
    private int mLastChecked = 0;
    /**
     * Tab labels, normal icons and active icons are parallel arrays indexed by the SELECT_TAB_*
     * constants 0 to 3, and clickChange relies on one index meaning the same tab in all three.
     */
    private TextView[] mTexts;
    private Drawable[] mDrawableNormal;
    private Drawable[] mDrawableActive;
    private static final int SELECT_TAB_OVERVIEW = 0;
    private static final int SELECT_TAB_CHART = 1;
    private static final int SELECT_TAB_DEVICE = 2;
    private static final int SELECT_TAB_ALTER = 3;
    private MultipleViewPager mPager;
    /**
     * Result code sent back through setResult after sharing is cancelled successfully, so the
     * starting screen can tell this outcome apart.
     */
    public static final int STATION_LIST_RESULT_CODE = 156;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plant);
        setView();

    }

    private void setView() {

        // getExtras() is used without a null check, so this activity must be started with an
        // intent carrying station_name, share_station and station_id.
        mStationName = getIntent().getExtras().getString("station_name");
        mIsCollect = getIntent().getExtras().getBoolean("share_station");
        setToolbarTitle(mStationName);
        initToolBar();
        mToolbar.setPopupTheme(R.style.ToolbarPopupTheme);
        mId = getIntent().getExtras().getInt("station_id");
        mTexts = new TextView[4];
        mTexts[0] = (TextView) findViewById(R.id.textview_overview);
        mTexts[1] = (TextView) findViewById(R.id.textview_chart);
        mTexts[2] = (TextView) findViewById(R.id.textview_device);
        mTexts[3] = (TextView) findViewById(R.id.textview_alter);

        // The order must match mTexts and the fragment list below, so index n means the same tab
        // everywhere.
        mDrawableNormal = new Drawable[]{
                ContextCompat.getDrawable(this, R.mipmap.ico_tabbar_overview_normal)//概况
                , ContextCompat.getDrawable(this, R.mipmap.ico_tabbar_history_normal)//历史
                , ContextCompat.getDrawable(this, R.mipmap.ico_tabbar_device_normal)//设备
                , ContextCompat.getDrawable(this, R.mipmap.ico_tabbar_warning_normal)//告警
        };
        mDrawableActive = new Drawable[]{
                ContextCompat.getDrawable(this, R.mipmap.ico_tabbar_overview_active)//概况
                , ContextCompat.getDrawable(this, R.mipmap.ico_tabbar_history_active)//历史
                , ContextCompat.getDrawable(this, R.mipmap.ico_tabbar_device_active)//设备
                , ContextCompat.getDrawable(this, R.mipmap.ico_tabbar_warning_active)//告警
        };

        findViewById(R.id.tab_overview).setOnClickListener(this);
        findViewById(R.id.tab_chart).setOnClickListener(this);
        findViewById(R.id.tab_device).setOnClickListener(this);
        findViewById(R.id.tab_alter).setOnClickListener(this);

        PlantOverviewFragment mFOverview = new PlantOverviewFragment();
        PlantChartFragment mFChart = new PlantChartFragment();
        PlantDeviceFragment mFDevice = new PlantDeviceFragment();
        PlantAlterFragment mFAlter = new PlantAlterFragment();
        // Adapter position equals list position, so the add order here fixes which page each
        // SELECT_TAB_* index shows.
        List<Fragment> mFragmentList = new ArrayList<Fragment>();
        //新建一个Fragment集合，准备用来放入上面建立好的Fragment
        mFragmentList.add(mFOverview);
        mFragmentList.add(mFChart);
        mFragmentList.add(mFDevice);
        mFragmentList.add(mFAlter);

        // All four fragments receive this same Bundle instance, and each one reads station_id and
        // share_station from it.
        Bundle bundle = new Bundle();
        //通过Bundle传递电站id和是否共享
        bundle.putInt("station_id", mId);
        bundle.putBoolean("share_station", mIsCollect);
        mFOverview.setArguments(bundle);
        mFChart.setArguments(bundle);
        mFDevice.setArguments(bundle);
        mFAlter.setArguments(bundle);
        FragmentManager manager = this.getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        //开启一个事务
        transaction.commit();
        mPager = (MultipleViewPager) findViewById(R.id.viewpager);
        // The pager uses the support fragment manager, which matches the support Fragment type of
        // the pages.
        FragmentAdapter mF = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
        mPager.setAdapter(mF);
        // A limit of 5 covers all four pages, so the pager keeps every page alive instead of
        // rebuilding pages while swiping.
        mPager.setOffscreenPageLimit(5);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    mPager.setCurrentItem(0, true);
                    clickChange(0);
                } else if (position == 1) {
                    mPager.setCurrentItem(1, true);
                    clickChange(1);
                } else if (position == 2) {
                    mPager.setCurrentItem(2, true);
                    clickChange(2);
                } else if (position == 3) {
                    mPager.setCurrentItem(3, true);
                    clickChange(3);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Moves the highlight from mLastChecked to currentCheck: the new tab gets the theme colour and
     * active top icon, the old one the normal colour and icon. Example: on tab 0, clickChange(2)
     * activates the device tab, resets the overview tab and stores 2. Selecting the current tab
     * again does nothing.
     */
    private void clickChange(int currentCheck) {
        if (currentCheck != mLastChecked) {
            mTexts[currentCheck].setTextColor(ContextCompat.getColor(this, R.color.theme_color));
            mTexts[currentCheck].setCompoundDrawablesWithIntrinsicBounds(null, mDrawableActive[currentCheck], null, null);
            mTexts[mLastChecked].setTextColor(ContextCompat.getColor(this, R.color.station_button_item_normal));
            mTexts[mLastChecked].setCompoundDrawablesWithIntrinsicBounds(null, mDrawableNormal[mLastChecked], null, null);
            mLastChecked = currentCheck;
        }
    }

    @Override
    public void onClick(View view) {
        // Each branch updates the highlight first and then animates the pager; other view ids fall
        // through with no effect.
        int i = view.getId();
        if (i == R.id.tab_overview) {
            clickChange(SELECT_TAB_OVERVIEW);
            mPager.setCurrentItem(SELECT_TAB_OVERVIEW, true);

        } else if (i == R.id.tab_chart) {
            clickChange(SELECT_TAB_CHART);
            mPager.setCurrentItem(SELECT_TAB_CHART, true);

        } else if (i == R.id.tab_device) {
            clickChange(SELECT_TAB_DEVICE);
            mPager.setCurrentItem(SELECT_TAB_DEVICE, true);

        } else if (i == R.id.tab_alter) {
            clickChange(SELECT_TAB_ALTER);
            mPager.setCurrentItem(SELECT_TAB_ALTER, true);

        }
    }

    /**
     * 实现菜单显示图标
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Overflow menus hide item icons by default. When the menu is the framework's MenuBuilder,
        // its non-public setOptionalIconsVisible(true) is called through reflection so the icons
        // show. Any failure, such as the method not existing, is printed and the menu opens
        // without icons.
        if (menu != null) {
            if ("MenuBuilder".equalsIgnoreCase(menu.getClass().getSimpleName())) {
                try {
                    Method method = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", Boolean.TYPE);

                    method.setAccessible(true);

                    method.invoke(menu, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A station flagged as shared gets the cancel-collection menu; any other station gets the
        // share-plant menu.
        if (mIsCollect) {
            getMenuInflater().inflate(R.menu.menu_cancel_collection, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_share_plant, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true to consume the event; anything else goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.cancel_collect) {
            confirmCancelSharePlant();
        } else if (item.getItemId() == R.id.share_plant) {
            gotoSharePlantSet();
        } else if (item.getItemId() == R.id.edit_station_infor) {
            EditStationInfor();
        } else if (item.getItemId() == R.id.new_device) {
            createNewDevice();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void EditStationInfor() {
        Intent intent = new Intent(this, ModifyStationActivity.class);
        intent.putExtra("station_id", mId);
        startActivity(intent);
    }

    private void createNewDevice() {
        Intent intent = new Intent(this, AddDeviceActivity.class);
        intent.putExtra("station_id", mId);
        startActivity(intent);
    }


    private void confirmCancelSharePlant() {
        // be_sure_to_do is a format string with one placeholder, filled with the
        // cancel-shared-station text, and the result is rendered as HTML in the dialog.
        String tipStr = String.format(getString(R.string.be_sure_to_do), getString(R.string.cancel_shared_station));
        // Back presses and outside taps cannot close the dialog, so the user must pick a button.
        // The negative button has no listener and only closes it.
        new AlertDialog.Builder(this)
                .setMessage(Html.fromHtml(tipStr))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // mCallBack.onAfter dismisses this progress dialog once the request ends.
                        showPDialog(getString(R.string.submit_data));
                        SolarAPI.deleteShareStation(mId, mCallBack);
                    }
                })
                .create()
                .show();
    }

    /**
     * Errors are logged and shown in a toast. onAfter dismisses the progress dialog after success
     * or error alike.
     */
    private final StringCallback mCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonBase result = GsonUtils.toBean(JsonBase.class, response);
            // Only a response that handleResponseStatus accepts counts as success; any other
            // status leaves the screen open.
            if (handleResponseStatus(PlantActivity.this, result)) {
                showToastLong(getString(R.string.setting_success));
                // The result is set before finish so it reaches the starting activity's
                // onActivityResult with STATION_LIST_RESULT_CODE.
                Intent intent = new Intent(PlantActivity.this, Station.class);
                setResult(STATION_LIST_RESULT_CODE, intent);
                finish();
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            dismissPDialog();
        }
    };

    private void gotoSharePlantSet() {
        Intent intent = new Intent(this, SharePlantSetActivity.class);
        // The share settings screen receives both the station name and the id.
        intent.putExtra("station_name", mStationName);
        intent.putExtra("station_id", mId);
        startActivity(intent);
    }


}
