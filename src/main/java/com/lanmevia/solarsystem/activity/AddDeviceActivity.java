/*
 * Binds a collector, identified by an 8-character serial, to a station unit. onCreate reads the
 * station id and asks the server for that station's units. The reply fills parallel name and id
 * lists, plus an extra entry for a new unit. The popup lets the user pick one of these, which sets
 * mUnitMode and mUnitId. The serial is typed in or comes back from the scanner screen through
 * onActivityResult. The submit menu item checks both fields, then sends the station id, mode, unit
 * id, name and serial, and the screen closes once the server accepts.
 */
package com.lanmevia.solarsystem.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.dtr.zxing.activity.CaptureActivity;
import com.lanmevia.solarsystem.R;
import com.lanmevia.solarsystem.api.SolarAPI;
import com.lanmevia.solarsystem.app.BaseActivity;
import com.lanmevia.solarsystem.bean.JsonBase;
import com.lanmevia.solarsystem.bean.JsonUnits;
import com.lanmevia.solarsystem.util.GsonUtils;
import com.lanmevia.solarsystem.util.LanguageUtil;
import com.lanmevia.solarsystem.view.SpinnerPopupWindow;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 添加采集器界面
 */
public class AddDeviceActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = AddDeviceActivity.class.getSimpleName();

    /**
     * Sent as mUnitMode: 0 when an existing unit is chosen, 1 when the name is typed for a new
     * one.
     */
    private static final int MODE_USE_OWNED_UNIT = 0;
    private static final int MODE_USE_NEW_UNIT = 1;

    /**
     * The id paired with the new-unit entry and sent in new-unit mode.
     */
    private static final int DEFAULT_NEW_UNIT_ID = 0;

    private static final int REQUEST_CODE = 1889;

    private int mStationId;

    private EditText mEdtUnitName;
    private EditText mEdtCollectorSn;
    private SpinnerPopupWindow mPopupWindow;

    /**
     * The two lists are kept parallel: index i of the names matches index i of the ids, and once
     * fillData has run the last index is always the new-unit entry.
     */
    private List<String> mUnitNameList;
    private List<Integer> mUnitIdList;
    private int mUnitId;

    private ImageView mImageView;

    private int mUnitMode;

    /**
     * 获得电站单元列表的request callback
     */
    private final StringCallback mCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            // A network failure only logs and shows a toast; onAfter still closes the progress
            // dialog.
            Log.d(TAG, "onResponse e:" + e.toString());
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            // Units are decoded only when handleResponseStatus accepts the parsed result.
            JsonUnits result = GsonUtils.toBean(JsonUnits.class, response);
            if (handleResponseStatus(AddDeviceActivity.this, result)) {
                decodeData(result.data.units);
            }
        }

        @Override
        public void onAfter(int id) {
            // Runs after success or error, closing the dialog opened in requestStationUnits.
            super.onAfter(id);
            dismissPDialog();
        }
    };

    /**
     * 弹出框的点击事件监听器
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mPopupWindow.dismiss();
            // The last position is the new-unit entry appended by fillData. For example, with
            // units A and B, positions 0 and 1 pick those units, and position 2 opens the field
            // for a new name with id 0.
            if (position == mUnitNameList.size() - 1) {
                // 最后一项为新建电站单元
                inputUnitName();
                mUnitMode = MODE_USE_NEW_UNIT;
                mUnitId = DEFAULT_NEW_UNIT_ID;
                showSoftInputFromWindow();
            } else {
                // Selecting an existing unit disables the field again, so its name stays exactly
                // as the server sent it.
                hideSoftInputFromWindow();
                mEdtUnitName.setText(mUnitNameList.get(position));
                mUnitMode = MODE_USE_OWNED_UNIT;
                mUnitId = mUnitIdList.get(position);
            }
        }
    };

    /**
     * 绑定采集器的请求
     */
    private final StringCallback mBindCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            // Success closes the screen; on failure the user stays on the screen with the entered
            // values.
            JsonBase result = GsonUtils.toBean(JsonBase.class, response);
            if (handleResponseStatus(AddDeviceActivity.this, result)) {
                showToastLong(R.string.submit_success);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        initView();
        initData();
    }

    private void initView() {
        initToolBar();
        initEditText();
        initImageview();
        initClickView();
    }

    private void initEditText() {
        mEdtUnitName = (EditText) findViewById(R.id.unit_name);
        mEdtCollectorSn = (EditText) findViewById(R.id.text_sn);
    }

    private void initImageview() {
        mImageView = (ImageView) findViewById(R.id.popup_view);
    }

    private void initClickView() {
        findViewById(R.id.collector_scan).setOnClickListener(this);
        //点击选择电站单元名称
        findViewById(R.id.popup_view).setOnClickListener(this);
    }

    /**
     * Order matters: the lists must exist before the request's callback can fill them, and the
     * station id must be read before the request uses it.
     */
    private void initData() {
        getIntentExtraData();
        initList();
        requestStationUnits();
    }

    /**
     * 获取上一个页面传过来的数据
     */
    private void getIntentExtraData() {
        // finish does not stop initData, so requestStationUnits checks for -1 itself and sends no
        // request without a station.
        mStationId = getIntent().getExtras().getInt("station_id", -1);
        if (mStationId == -1) {
            showToastLong(R.string.parameters_error);
            finish();
        }
    }

    private void initList() {
        mUnitNameList = new ArrayList<>();
        mUnitIdList = new ArrayList<>();
    }

    /**
     * 获取电站单元
     */
    private void requestStationUnits() {
        if (mStationId != -1) {
            showPDialog(getString(R.string.getting_data));
            String lang = LanguageUtil.getLangName();
            mRequest = SolarAPI.getStationUnits(mStationId, lang, mCallBack);
        }
    }

    /**
     * 解析从服务器请求到的电站单元数据
     *
     * @param units
     */
    private void decodeData(List<JsonUnits.PlantUnits.Unit> units) {
        // With no units, the name field is opened for typing a new unit.
        if (units.size() > 0) {
            // Clearing first keeps repeated responses from stacking duplicate entries.
            clearListData();
            fillData(units);
            setDefaultUnitName();
        } else {
            // mUnitId is not touched here and keeps its current value, which is 0 unless a unit
            // was chosen earlier.
            inputUnitName();
            mUnitMode = MODE_USE_NEW_UNIT;
        }
    }

    /**
     * 清除列表中的数据
     */
    private void clearListData() {
        mUnitNameList.clear();
        mUnitIdList.clear();
    }

    /**
     * 将数据填充到列表中，最后追加新建电站单元一项
     *
     * @param units
     */
    private void fillData(List<JsonUnits.PlantUnits.Unit> units) {
        int length = units.size();
        for (int i = 0; i < length; i++) {
            mUnitNameList.add(units.get(i).stationUnitName);
            mUnitIdList.add(units.get(i).id);
        }
        // Appended after the server units, which is what lets the click handler treat the last
        // position as the new-unit entry.
        mUnitNameList.add(getString(R.string.new_station_unit));
        mUnitIdList.add(DEFAULT_NEW_UNIT_ID);
    }

    /**
     * 设置默认显示电站单元名称
     */
    private void setDefaultUnitName() {
        // Preselects the first server unit and locks the field so its text matches mUnitId.
        mEdtUnitName.setText(mUnitNameList.get(0));
        mEdtUnitName.setEnabled(false);
        mUnitMode = MODE_USE_OWNED_UNIT;
        mUnitId = mUnitIdList.get(0);
    }

    /**
     * 设置手动输入电站单元名称
     */
    private void inputUnitName() {
        mEdtUnitName.setText("");
        mEdtUnitName.setEnabled(true);
        mEdtUnitName.setHint(R.string.hint_input_new_unit_name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collector_scan:
                gotoScanActivity();
                break;
            case R.id.popup_view:
                showSpinnerPopupWindow();
                break;
        }
    }

    /**
     * 跳转到扫描二维码界面
     */
    private void gotoScanActivity() {
        Intent intent = new Intent(AddDeviceActivity.this, CaptureActivity.class);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * 显示电站单元选择框
     */
    private void showSpinnerPopupWindow() {
        // A new popup is built on each click from the current name list; its width covers the name
        // field plus the image view.
        mPopupWindow = new SpinnerPopupWindow(AddDeviceActivity.this, mUnitNameList, itemClickListener);
        mPopupWindow.setWidth(mEdtUnitName.getWidth() + mImageView.getWidth());
        mPopupWindow.showAsDropDown(mEdtUnitName);
    }

    /**
     * 显示软键盘
     */
    private void showSoftInputFromWindow() {
        mEdtUnitName.setFocusable(true);
        mEdtUnitName.setFocusableInTouchMode(true);
        mEdtUnitName.requestFocus();
        // Focus is requested before the keyboard is forced visible, so typing goes to the unit
        // name field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInputFromWindow() {
        // Disabling the field also stops further typing once an existing unit has been chosen.
        mEdtUnitName.setEnabled(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * 处理回调过来的结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1221 为扫描界面返回的结果码
        if (requestCode == REQUEST_CODE && resultCode == 1221) {
            // A missing extra leaves any serial already in the field unchanged.
            String snString = data.getStringExtra("sn");
            if (snString != null) {
                mEdtCollectorSn.setText(snString);
            }
        }
    }

    /**
     * 创建Menu
     *
     * @param menu
     * @return
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_submit, menu);
        return true;
    }

    /**
     * 处理menu点击事件
     *
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.submit) {

            // The submit item is handled here, so true is returned below without the superclass
            // seeing it.
            bindCollectorSn();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * 提交采集器编号
     */
    private void bindCollectorSn() {
        String unitName = mEdtUnitName.getText().toString().trim();
        String collectorSn = mEdtCollectorSn.getText().toString().trim();
        // No progress dialog is shown for this request; the result arrives in mBindCallBack.
        if (checkInput(unitName, collectorSn)) {
            SolarAPI.bindCollector(mStationId, mUnitMode, mUnitId, unitName, collectorSn,
                    mBindCallBack);
        }
    }

    /**
     * 提交前先检查有效性
     *
     * @param unitName 电站单元名称
     * @param sn       采集器编号
     * @return
     */
    private boolean checkInput(String unitName, String sn) {
        // Short-circuits, so an empty unit name produces one toast and the serial is not checked.
        return checkUnitName(unitName) && checkSn(sn);
    }

    /**
     * 检查电站单元的名称有效性
     *
     * @param unitName 电站单元名称
     * @return
     */
    private boolean checkUnitName(String unitName) {
        if ("".equals(unitName)) {
            showToastLong(getString(R.string.hint_input_new_unit_name));
            return false;
        } else {
            return true;
        }
    }

    /**
     * 检查采集器编号的有效性，编号须为8位
     *
     * @param sn 采集器编号
     * @return
     */
    private boolean checkSn(String sn) {
        // Counts characters after trimming: "1234567" fails, "12345678" passes, and letters are
        // accepted as well.
        if (!"".equals(sn) && sn.length() == 8) {
            return true;
        } else {
            showToastLong(getString(R.string.hint_collector_sn_edit));
            return false;
        }
    }
}
