/*
 * Collects a new station's name, capacity, energy price, currency, country and address, and moves
 * on only when the Next menu item's checks pass. onCreate builds the widgets, then initData
 * creates the Station, applies any incoming location and starts a background load of country names
 * for the country dialog. The map button can replace the location later, through onActivityResult,
 * which reuses decodeLocationData. The check methods store the parsed name, capacity, country,
 * price and address in fields, and gotoAddStationUnits copies them into the station only once
 * checkInput has returned true.
 */
package com.lanmevia.solarsystem.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmevia.solarsystem.R;
import com.lanmevia.solarsystem.app.BaseActivity;
import com.lanmevia.solarsystem.bean.Country;
import com.lanmevia.solarsystem.bean.Station;
import com.lanmevia.solarsystem.model.Location;
import com.lanmevia.solarsystem.util.CheckInputUtil;
import com.lanmevia.solarsystem.util.GsonUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Form for a new station, between the map picker and the units screen. It takes the picked
 * location (if any) from "location_information", checks the fields as the station edit screen
 * does, and hands the filled Station on to AddStationUnitsActivity under "station_data".
 */
public class AddStationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code of the map picker, checked again in onActivityResult.
     */
    private static final int REQUEST_CODE = 8896;

    // 新建的电站，location names start as "" (INITIALIZE_BY_CREATE_STATION)
    private Station mStation;

    /**
     * These widgets are read only at check time; what the user types reaches mStation only when
     * Next passes every check.
     */
    private EditText mEdtStationName, mEdtStationCapacity, mEdtEnergyPrice,
            mEdtCurrencySymbol, mEdtStationAddress;

    private TextView mTexCountryName;

    private LinearLayout mCountryLayout;

    /**
     * Filled by the checks as a side effect; valid only right after checkInput returned true.
     */
    private String name, country, address;
    private int capacity;
    private double price;

    // 国家名列表
    private String[] aCountryNames;

    private CountryNameTask mCountryNameTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_station);
        // initView must run first, because initData and decodeLocationData write into the country
        // label and the address field.
        initView();
        initData();
    }

    private void initView() {
        initToolBar();
        mEdtStationName = (EditText) findViewById(R.id.station_name);
        mEdtStationCapacity = (EditText) findViewById(R.id.station_capacity);
        mEdtEnergyPrice = (EditText) findViewById(R.id.energy_price);
        mEdtCurrencySymbol = (EditText) findViewById(R.id.currency_symbol);
        mEdtStationAddress = (EditText) findViewById(R.id.installation_site);
        mTexCountryName = (TextView) findViewById(R.id.country_name);
        findViewById(R.id.map).setOnClickListener(this);
        mCountryLayout = (LinearLayout) findViewById(R.id.country_name_layout);
        mCountryLayout.setOnClickListener(this);
    }

    private void initData() {
        mStation = new Station(Station.INITIALIZE_BY_CREATE_STATION);
        // Shows the new station's default country; a location from the map replaces it right
        // after.
        mTexCountryName.setText(mStation.getCountryName(this));
        // Absent when the user skipped the map.
        Location location = getIntent().getParcelableExtra(MapActivity.LOCATION_INFORMATION);
        decodeLocationData(location);
        // A new task is made each time the screen is created; onDestroy cancels it if it is still
        // running.
        mCountryNameTask = new CountryNameTask();
        mCountryNameTask.execute();
    }

    /**
     * Coordinates, province and city go straight into the station. Address and country go into the
     * widgets and reach the station through the input checks.
     */
    private void decodeLocationData(Location location) {
        // A null location leaves the station's default position and the widgets unchanged.
        if (location != null) {
            mStation.provinceName = location.province;
            mStation.cityName = location.city;
            mStation.longitude = location.longitude;
            mStation.latitude = location.latitude;
            // Address and country go into the widgets rather than the station, so the user can
            // still edit them before the checks copy them.
            mEdtStationAddress.setText(location.address);
            mTexCountryName.setText(location.country);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_station, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Home closes the form without keeping anything entered.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.next) {
            gotoAddStationUnits();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * 检查后进入添加电站单元界面
     */
    private void gotoAddStationUnits() {
        // On a failed check a toast has already been shown, and the station keeps its earlier
        // values.
        if (checkInput()) {
            mStation.name = name;
            mStation.capacity = capacity;
            mStation.energyPrice = price;
            // The currency symbol is not checked; an empty field is stored as "".
            mStation.currencySymbol = mEdtCurrencySymbol.getText().toString().trim();
            mStation.countryName = country;
            mStation.address = address;
            Intent intent = new Intent(this, AddStationUnitsActivity.class);
            intent.putExtra("station_data", mStation);
            startActivity(intent);
        }
    }

    /**
     * Same checks and order as the station edit screen; only the first failing field shows a toast.
     */
    private boolean checkInput() {
        name = mEdtStationName.getText().toString().trim();
        // Because && stops at the first failure, later fields are parsed only when earlier ones
        // pass: if capacity fails, country, price and address keep the values from an earlier
        // attempt.
        return CheckInputUtil.checkStationName(this, name, 2, 50, R.string.input_2_to_50_station_name)
                && checkCapacity() && checkCountryName() && checkPrice() && checkStationAddress();
    }

    private boolean checkCapacity() {
        boolean result = false;
        String data = mEdtStationCapacity.getText().toString().trim();
        if ("".equals(data)) {
            showToastLong(R.string.enter_capacity);
        } else {
            try {
                // Only whole numbers within int range parse; e.g. "12.5" throws
                // NumberFormatException and shows the correction toast.
                capacity = Integer.valueOf(data);
                result = true;
            } catch (Exception e) {
                showToastLong(R.string.enter_correct_capacity);
            }
        }
        return result;
    }

    private boolean checkCountryName() {
        boolean result;
        country = mTexCountryName.getText().toString().trim();
        // The placeholder of an unset country counts as empty.
        if ("".equals(country) || getString(R.string.empty).equals(country)) {
            showToastLong(R.string.input_country_name);
            result = false;
        } else {
            // The 50-character limit applies to the trimmed country name.
            result = checkMaxLength(country, 50, R.string.country_name_less_than_50);
        }
        return result;
    }

    private boolean checkPrice() {
        boolean result = false;
        String data = mEdtEnergyPrice.getText().toString().trim();
        if ("".equals(data)) {
            showToastLong(R.string.enter_energy_price);
        } else {
            try {
                // Double.valueOf accepts forms such as "0.5" or "1e-3"; text such as "abc" throws
                // and shows the correction toast.
                price = Double.valueOf(data);
                result = true;
            } catch (Exception e) {
                showToastLong(R.string.enter_correct_energy_price);
            }
        }
        return result;
    }

    /**
     * As on the edit screen, an empty address only shows a hint and passes.
     */
    private boolean checkStationAddress() {
        boolean result = true;
        // Unlike the other fields, the address is not trimmed, so it is checked and stored exactly
        // as typed.
        address = mEdtStationAddress.getText().toString();
        if ("".equals(address)) {
            showToastLong(R.string.enter_plant_address);
        } else {
            result = checkMaxLength(address, 100, R.string.address_less_than_100);
        }
        return result;
    }

    private boolean checkMaxLength(String checked, int maxLength, @StringRes int tipContextRes) {
        // length() counts UTF-16 code units, so a character outside the Basic Multilingual Plane
        // counts as two.
        if (checked.length() > maxLength) {
            showToastLong(tipContextRes);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.map) {
            Intent intent = new Intent(this, MapActivity.class);
            // Marks the map screen as started for a result; its pick comes back in
            // onActivityResult under REQUEST_CODE.
            intent.putExtra(MapActivity.START_FOR_RESULT, true);
            startActivityForResult(intent, REQUEST_CODE);
        } else if (v.getId() == R.id.country_name_layout) {
            selectCountryName();
        }
    }

    private void selectCountryName() {
        // Does nothing until the country list has loaded.
        if (aCountryNames != null) {
            String countryName = mTexCountryName.getText().toString();
            // Index 0 is preselected when the label matches no name, e.g. the placeholder or a
            // country from the map spelled differently.
            int index = 0;
            for (int i = 0; i < aCountryNames.length; i++) {
                if (countryName.equals(aCountryNames[i])) {
                    index = i;
                    break;
                }
            }
            new AlertDialog.Builder(this)
                    .setSingleChoiceItems(aCountryNames, index, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the label changes; the station gets the country when
                            // checkCountryName reads the label at Next.
                            mTexCountryName.setText(aCountryNames[which]);
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled map pick, or any other request code, leaves the form unchanged.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            Location location = data.getParcelableExtra(MapActivity.LOCATION_INFORMATION);
            decodeLocationData(location);
        }
    }

    @Override
    protected void onDestroy() {
        if (!mCountryNameTask.isCancelled()) {
            // cancel(true) may interrupt the read; a cancelled AsyncTask does not run
            // onPostExecute.
            mCountryNameTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Reads the country names from the bundled GBK asset into aCountryNames, off the main thread.
     * The country row stays unclickable until it has finished.
     */
    private class CountryNameTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Together with the null check in selectCountryName, this keeps the dialog from
            // opening before the list exists.
            mCountryLayout.setClickable(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(getAssets().open("country_name.json"), "GBK"));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Line breaks are dropped; the JSON parser does not need them.
                    builder.append(line);
                }
                reader.close();
                Country countries = GsonUtils.toBean(Country.class, builder.toString());
                String[] names = new String[countries.data.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = countries.data.get(i).countryName;
                }
                // The field is set only after the whole array is built, so it holds either null or
                // a complete list.
                aCountryNames = names;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs after a successful load and after a failed one.
            mCountryLayout.setClickable(true);
        }
    }
}
