/*
 * Edits an existing solar station. The station id comes from the launching intent, and the current
 * record is fetched from the server and copied both into a ModifyStationInfor object and into the
 * form fields. Saving validates the fields, writes them back into that object and posts it as
 * JSON. The country picker and the map screen's result also write into that same object, so
 * coordinates, province and city reach the server only through it. A background task loads the
 * country list from an asset file while the country row stays unclickable, and pull-to-refresh
 * re-fetches the station.
 */
package com.lanmevia.solarsystem.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanmevia.solarsystem.R;
import com.lanmevia.solarsystem.api.SolarAPI;
import com.lanmevia.solarsystem.app.BaseActivity;
import com.lanmevia.solarsystem.bean.Country;
import com.lanmevia.solarsystem.bean.JsonBase;
import com.lanmevia.solarsystem.bean.JsonPlant;
import com.lanmevia.solarsystem.bean.ModifyStationInfor;
import com.lanmevia.solarsystem.bean.Station;
import com.lanmevia.solarsystem.model.Location;
import com.lanmevia.solarsystem.util.GsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import okhttp3.Call;

public class ModifyStationActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ModifyStationActivity.class.getSimpleName();

    // 数值转换失败时的返回值
    private static final int CONVERT_ERROR_DEFAULT_VALUE = -1;

    /**
     * Request code for the map screen; onActivityResult reads a location only when this code comes
     * back together with RESULT_OK.
     */
    private static final int REQUEST_CODE = 8895;

    private SwipeRefreshLayout mSwipeRL;
    private ScrollView mScrollView;

    // 修改的电站参数
    private ModifyStationInfor mStationInfor;

    private EditText mEdtStationName, mEdtStationCapacity,
            mEdtEnergyPrice, mEdtStationAddress;

    private TextView mTexCountryName, mTexSymbol;

    private int mStationId;

    private LinearLayout mCountryLayout;

    /**
     * Validated form values, set as a side effect by the check methods and copied into
     * mStationInfor by getTextData, so checkInput must run before getTextData.
     */
    private String name, country, address;
    private int capacity;
    private double price;

    // 国家名列表
    private String[] aCountryNames;

    // 读取国家名称的异步任务
    private CountryNameTask mCountryNameTask;

    /**
     * 获取电站信息的请求 信息填充数据
     */
    private final StringCallback mInforCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            // The reply is parsed first, and the form is filled only when handleResponseStatus
            // accepts the server status.
            JsonPlant jsonPlant = GsonUtils.toBean(JsonPlant.class, response);
            if (handleResponseStatus(ModifyStationActivity.this, jsonPlant)) {
                fillData(jsonPlant.data);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Stops the spinner started by initData or by a pull once the request is over,
            // whatever its outcome.
            mSwipeRL.setRefreshing(false);
        }
    };

    /**
     * 修改电站信息后的请求 关闭页面
     */
    private final StringCallback mCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            // A plain JsonBase is enough here because only the status of the save reply is used.
            JsonBase base = GsonUtils.toBean(JsonBase.class, response);
            if (handleResponseStatus(ModifyStationActivity.this, base)) {
                showToastShort(R.string.modify_success);
                // The screen closes only when the server confirms the change; otherwise it stays
                // open with the user's edits.
                finish();
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Hides the progress dialog once the save request is over, whatever its outcome.
            dismissPDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_staiton_infor);
        // initView must run first, because it reads the station id and binds mSwipeRL, and
        // initData uses both.
        initView();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        getIntentExtraData();

        initToolBar();
        initEditText();
        initTextView();
        initSwipeRefreshLayout();
        initScrollView();
        initClickView();
    }

    private void getIntentExtraData() {
        // -1 is both the default for a missing extra and the "no station" marker; initData checks
        // it again, so no request is sent for a missing id.
        mStationId = getIntent().getExtras().getInt("station_id", -1);
        // 没有该id return
        if (mStationId == -1) {
            showToastLong(R.string.parameters_error);
            finish();
        }
    }

    private void initEditText() {
        mEdtStationName = (EditText) findViewById(R.id.station_name);
        mEdtStationCapacity = (EditText) findViewById(R.id.station_capacity);
        mEdtEnergyPrice = (EditText) findViewById(R.id.energy_price);
        mEdtStationAddress = (EditText) findViewById(R.id.installation_site);
    }

    private void initTextView() {
        mTexCountryName = (TextView) findViewById(R.id.country_name);
        mTexSymbol = (TextView) findViewById(R.id.currency_symbol);
    }

    private void initSwipeRefreshLayout() {
        mSwipeRL = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh_station_infor);
        mSwipeRL.setColorSchemeResources(R.color.theme_color);
        mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull re-fetches the station and fillData rewrites both the form and
                // mStationInfor, discarding unsaved edits and any location taken from the map.
                mRequest = SolarAPI.GetPlantInfor(mStationId, mInforCallBack);
            }
        });
    }

    private void initScrollView() {
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        if (mScrollView != null) {
            mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (mSwipeRL != null) {
                        // Pull-to-refresh is enabled only while the scroll view sits at its very
                        // top, so an upward swipe inside the form scrolls it instead of
                        // refreshing.
                        mSwipeRL.setEnabled(mScrollView.getScrollY() == 0);
                    }
                }
            });
        }
    }

    private void initClickView() {
        findViewById(R.id.map).setOnClickListener(this);
        mCountryLayout = (LinearLayout) findViewById(R.id.country_name_layout);
        mCountryLayout.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The country list loads in parallel with the station request; mStationInfor must exist
        // before either the fetch callback or the picker writes into it.
        startCountryNameTask();
        mStationInfor = new ModifyStationInfor();
        if (mStationId != -1) {
            mSwipeRL.setRefreshing(true);
            mRequest = SolarAPI.GetPlantInfor(mStationId, mInforCallBack);
        }
    }

    /**
     * 开启国家名称任务
     */
    private void startCountryNameTask() {
        mCountryNameTask = new CountryNameTask();
        mCountryNameTask.execute();
    }

    /**
     * 填充数据，获取要修改的电站信息
     *
     * @param station
     */
    private void fillData(Station station) {
        if (station != null) {
            // The id returned by the server replaces the intent's id and is the one the save
            // request uses.
            mStationId = station.id;
            // Copies every field, including the coordinates, province and city that have no text
            // field, so they go back unchanged unless the map screen replaces them.
            fillModifyStationInformation(station);
            setTextData(station);
        } else {
            finish();
            showToastLong(R.string.parameters_error);
        }
    }

    private void fillModifyStationInformation(Station station) {
        mStationInfor.name = station.stationName;
        mStationInfor.capacity = station.capacity;
        mStationInfor.currencySymbol = station.currencySymbol;
        mStationInfor.energyPrice = station.energyPrice;
        mStationInfor.latitude = station.latitude;
        mStationInfor.longitude = station.longitude;
        mStationInfor.countryName = station.countryName;
        mStationInfor.provinceName = station.provinceName;
        mStationInfor.cityName = station.cityName;
        mStationInfor.address = station.address;
    }

    private void setTextData(Station station) {
        mEdtStationName.setText(station.stationName);
        mEdtStationCapacity.setText(station.getCapacity(""));
        mEdtEnergyPrice.setText(station.getEnergyPrice());
        mTexCountryName.setText(station.getCountryName(this));
        mEdtStationAddress.setText(station.address);
        mTexSymbol.setText(station.currencySymbol);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.save) {
            submitData();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * 提交数据
     */
    private void submitData() {
        if (checkInput()) {
            // getTextData reads the values that checkInput has just stored, so this order matters.
            getTextData();
            String data = objectToJson(mStationInfor);
            // The whole object, mixing fields from the fetch, the map and the form, is sent as one
            // JSON string.
            SolarAPI.modifyStationInfor(mStationId, data, mCallBack);
        }

    }

    private void getTextData() {
        mStationInfor.name = name;
        mStationInfor.capacity = capacity;
        mStationInfor.energyPrice = price;
        mStationInfor.countryName = country;
        mStationInfor.address = address;
    }

    /**
     * 检查输入的值
     *
     * @return
     */
    private boolean checkInput() {
        // The checks run left to right and stop at the first failure, so at most one hint toast
        // appears per save attempt.
        return checkStationName() && checkCapacity() && checkCountryName() && checkPrice() && checkStationAddress();
    }

    private String objectToJson(ModifyStationInfor object) {
        Gson gson = new Gson();
        Log.e(TAG, "objectToJson: context  " + gson.toJson(object));
        return gson.toJson(object);
    }

    /**
     * 检查电站名字
     *
     * @return
     */
    private boolean checkStationName() {
        name = mEdtStationName.getText().toString().trim();
        // The trimmed name must be 2 to 50 characters long; for example, "A" fails and shows the 2
        // to 50 hint.
        int nameMixLength = 2, nameMaxLength = 50;
        return check(name, nameMixLength, nameMaxLength, R.string.input_2_to_50_station_name);
    }

    /**
     * 检查国家名字
     *
     * @return
     */
    private boolean checkCountryName() {
        boolean result;
        country = mTexCountryName.getText().toString().trim();
        // Rejects a blank label and a label equal to the app's "empty" placeholder string, then
        // applies only the 50-character upper limit.
        if ("".equals(country) || getString(R.string.empty).equals(country)) {
            showToastLong(R.string.input_country_name);
            result = false;
        } else {
            int maxLength = 50;
            result = check(country, maxLength, R.string.country_name_less_than_50);
        }
        return result;
    }

    /**
     * 检查电站容量
     *
     * @return
     */
    private boolean checkCapacity() {
        boolean result = false;
        String data = mEdtStationCapacity.getText().toString().trim();
        if ("".equals(data)) {
            showToastLong(R.string.enter_capacity);
        } else {
            // For example, "12" gives 12, while "12.5" or "abc" throws inside
            // checkDataConvertToInt, which shows this hint and returns -1.
            capacity = checkDataConvertToInt(data, R.string.enter_correct_capacity);
            if (capacity != CONVERT_ERROR_DEFAULT_VALUE) {
                result = true;
            }
        }
        return result;
    }

    private int checkDataConvertToInt(String data, @StringRes int tipContextStringId) {
        int result = CONVERT_ERROR_DEFAULT_VALUE;
        // A parse failure is caught, the hint is shown and the -1 sentinel is returned in place of
        // a value.
        try {
            result = Integer.valueOf(data);
        } catch (Exception e) {
            showToastLong(tipContextStringId);
        }
        return result;
    }

    /**
     * 检查价格
     *
     * @return
     */
    private boolean checkPrice() {
        boolean result = false;
        String data = mEdtEnergyPrice.getText().toString().trim();
        if ("".equals(data)) {
            showToastLong(R.string.enter_energy_price);
        } else {
            // For example, "0.85" parses to 0.85; a non-number shows the hint and comes back as
            // -1, which the comparison below treats as failure.
            price = checkDataConvertToDouble(data, R.string.enter_correct_energy_price);
            if (price != CONVERT_ERROR_DEFAULT_VALUE) {
                result = true;
            }
        }
        return result;
    }

    private double checkDataConvertToDouble(String data, @StringRes int tipContextStringId) {
        double result = CONVERT_ERROR_DEFAULT_VALUE;
        try {
            result = Double.valueOf(data);
        } catch (Exception e) {
            showToastLong(tipContextStringId);
        }
        return result;
    }

    /**
     * 检查电站地址
     *
     * @return
     */
    private boolean checkStationAddress() {
        boolean result = false;
        address = mEdtStationAddress.getText().toString();
        if ("".equals(address)) {
            showToastLong(R.string.enter_plant_address);
            result = false;
        } else {
            int maxLength = 100;
            // The address must be non-empty and at most 100 characters long.
            result = check(address, maxLength, R.string.address_less_than_100);
        }
        return result;
    }

    /**
     * 检查字段长度是否不满足
     *
     * @param checked
     * @param mixLength
     * @param maxLength
     * @param tipContextRes
     * @return
     */
    private boolean check(String checked, int mixLength, int maxLength, @StringRes int tipContextRes) {
        boolean result;
        // Fails when the text is empty, shorter than mixLength or longer than maxLength; with
        // limits 2 and 50, a 51-character string fails.
        if ("".equals(checked) || checked.length() < mixLength || checked.length() > maxLength) {
            showToastLong(tipContextRes);
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    private boolean check(String checked, int maxLength, @StringRes int tipContextRes) {
        boolean result;
        // Checks only the upper bound, so empty text passes this overload.
        if (checked.length() > maxLength) {
            showToastLong(tipContextRes);
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        if (!mCountryNameTask.isCancelled()) {
            // Passing true may interrupt the asset read if the activity is destroyed while the
            // task is still running.
            mCountryNameTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.map) {
            Intent intent = new Intent(this, MapActivity.class);
            // Flag read by MapActivity; the chosen place comes back through onActivityResult under
            // REQUEST_CODE.
            intent.putExtra("start_for_result", true);
            startActivityForResult(intent, REQUEST_CODE);
        } else if (v.getId() == R.id.country_name_layout) {
            selectCountryName();
        }
    }

    private void selectCountryName() {
        String countryName = mTexCountryName.getText().toString();
        // The picker opens only once the background task has built the list; if loading failed,
        // the array stays null and a tap does nothing.
        if (aCountryNames != null && aCountryNames.length >= 0) {
            int index = findIndex(countryName);
            showCountryNameSingleChoiceDialog(index);
        }
    }

    private int findIndex(String tag) {
        int index = 0;
        int countryCount = aCountryNames.length;
        // Falls back to index 0 when the current label is not in the list, so the first country is
        // preselected.
        for (int i = 0; i < countryCount; i++) {
            if (tag.equals(aCountryNames[i])) {
                index = i;
                break;
            }
        }
        return index;
    }

    private void showCountryNameSingleChoiceDialog(int index) {
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(aCountryNames, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String countryName = aCountryNames[which];
                        // The choice goes both into mStationInfor and into the label; on save,
                        // checkCountryName reads the label and getTextData copies it into
                        // countryName again.
                        mStationInfor.countryName = countryName;
                        mTexCountryName.setText(countryName);
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // The location arrives as a Parcelable under the key "location_information".
            Location mLocation = data.getParcelableExtra("location_information");
            decodeLocationData(mLocation);
        }
    }

    private void decodeLocationData(Location location) {
        if (location != null) {
            // Province, city and coordinates exist only in mStationInfor, while the address and
            // country go into the visible fields and are re-read and validated on save.
            mStationInfor.provinceName = location.province;
            mStationInfor.cityName = location.city;
            mStationInfor.longitude = location.longitude;
            mStationInfor.latitude = location.latitude;
            mEdtStationAddress.setText(location.address);
            mTexCountryName.setText(location.country);
        }
    }

    private class CountryNameTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // The country row stays unclickable until loading ends, so the picker cannot open
            // while the array is still being built.
            mCountryLayout.setClickable(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Reads the bundled country_name.json as GBK text line by line; the line breaks
                // are dropped, which does not matter for parsing JSON.
                InputStreamReader inputStreamReader = new InputStreamReader(getAssets().open("country_name.json"), "GBK");
                BufferedReader buggeredReader = new BufferedReader(inputStreamReader);
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = buggeredReader.readLine()) != null) {
                    builder.append(line);
                }
                buggeredReader.close();
                inputStreamReader.close();
                Class clazz = Country.class;
                String jsonData = builder.toString();
                Country countries = (Country) GsonUtils.toBean(clazz, jsonData);
                int count = countries.data.size();
                // The array is filled on the background thread, and the UI reaches it only through
                // the row that onPostExecute re-enables.
                aCountryNames = new String[count];
                for (int i = 0; i < count; i++) {
                    aCountryNames[i] = countries.data.get(i).countryName;
                }
            } catch (Exception e) {
                // Any read or parse failure leaves aCountryNames null, and the country row is
                // still re-enabled afterwards.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mCountryLayout.setClickable(true);
        }
    }

}
