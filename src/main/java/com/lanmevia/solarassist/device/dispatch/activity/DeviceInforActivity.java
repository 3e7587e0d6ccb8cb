/*
 * Shows two lists for the current device, one of status values and one of version values. onCreate
 * inflates the layout, finds both ListViews, then asks DeviceInforImpl for a DeviceInfor that
 * matches the device type reported by DeviceManager. The DeviceInfor builds the two adapters in
 * its initData. The activity attaches those adapters and sizes the lists, then has the DeviceInfor
 * fill in values. The toolbar refresh item repeats only the value refresh.
 */
package com.lanmevia.solarassist.device.dispatch.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.dispatch.model.DeviceInfor;
import com.lanmevia.solarassist.device.dispatch.model.DeviceInforDispense;
import com.lanmevia.solarassist.device.dispatch.model.DeviceInforImpl;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;
import com.lanmevia.solarassist.resoure.util.view.ListViewUtil;

public class DeviceInforActivity extends EBaseActivity {
    private DeviceInfor mDeviceInfor;

    private ListView mDeviceListView;
    private ListView mVersionListView;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_device_infor);
        initView();
        initData();
    }

    private void initView() {
        setupToolBar();
        initListView();
    }

    private void initListView() {
        mDeviceListView = (ListView) findViewById(R.id.activity_device_message);
        mVersionListView = (ListView) findViewById(R.id.activity_device_version);
    }

    /**
     * Order matters: the adapters exist only after initDeviceInfor, the lists are sized only after
     * the adapters are attached, and sizing happens once here, so a later refresh does not
     * re-measure.
     */
    private void initData() {
        initDeviceInfor();

        matchAdapter();

        measureListViewHeight();

        refreshData();
    }

    private void initDeviceInfor() {
        String mCurrentType = DeviceManager.getInstance().getDeviceType();
        DeviceInforDispense deviceInforDispense = new DeviceInforImpl();
        // An unknown type string falls back to the EA50K implementation inside deviceDispense, so
        // a DeviceInfor is returned for any non-null type.
        mDeviceInfor = deviceInforDispense.deviceDispense(mCurrentType);
        mDeviceInfor.initData(mContext);
    }

    private void matchAdapter() {
        // Both adapters must be present; if either is null, neither list gets an adapter and both
        // stay empty.
        if (mDeviceInfor.getDeviceAdapter() != null && mDeviceInfor.getVersionAdapter() != null) {
            mDeviceListView.setAdapter(mDeviceInfor.getDeviceAdapter());
            mVersionListView.setAdapter(mDeviceInfor.getVersionAdapter());
        }
    }

    private void measureListViewHeight() {
        ListViewUtil.setListViewHeightBasedOnChildren(mDeviceListView);
        ListViewUtil.setListViewHeightBasedOnChildren(mVersionListView);
    }

    /**
     * 刷新设备信息
     */
    private void refreshData() {
        // Delegates to the type-specific DeviceInfor, which writes into the value lists its
        // adapters already hold.
        mDeviceInfor.refreshData(mContext);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Both branches still fall through to super, so the base class also sees the item.
        if (itemId == android.R.id.home) { //返回键事件
            finish();
        } else if (itemId == R.id.item_refresh) {
            refreshData();
        }
        return super.onOptionsItemSelected(item);
    }
}
