/*
 * Lets the user build the units of a station passed in through the intent, where each unit has a
 * name field and any number of collector serial rows, and then submits the whole station as JSON.
 * Each unit and serial row is an inflated layout. Its widgets are kept in parallel linked lists
 * indexed by unit position, and in nested lists indexed by row position, so every add or delete
 * must change all lists and the layout at the same index. Click handlers find their unit or row by
 * comparing the clicked button by identity against these lists. A scan button records the target
 * row, starts a capture activity, and the scan result is written back into that row.
 */
package com.lanmevia.solarsystem.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dtr.zxing.activity.CaptureActivity;
import com.google.gson.Gson;
import com.lanmevia.solarsystem.R;
import com.lanmevia.solarsystem.api.SolarAPI;
import com.lanmevia.solarsystem.app.BaseActivity;
import com.lanmevia.solarsystem.bean.JsonBase;
import com.lanmevia.solarsystem.bean.JsonCollectorSnError;
import com.lanmevia.solarsystem.bean.JsonLogin;
import com.lanmevia.solarsystem.bean.Station;
import com.lanmevia.solarsystem.bean.StationUnits;
import com.lanmevia.solarsystem.util.GsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

public class AddStationUnitsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = AddStationUnitsActivity.class.getSimpleName();

    /**
     * Passed to startActivityForResult so onActivityResult can tell the scanner's result apart
     * from other results.
     */
    private static final int REQUEST_CODE = 0X628;

    private TextView mEmptyTextView;
    private LinearLayout mMainLinearLayout;
    private LayoutInflater mInflater;
    private LinearLayout.LayoutParams mLayoutParams;
    private Context mContext;
    private Station mStation;
    /**
     * Number of unit views shown, which is also the layout index for the next unit, so new units
     * go right after the last existing one and ahead of any other child of the layout.
     */
    private int mUnitsCount;

    /**
     * Cleared by getUnitList or getSnListForUnit on the first invalid field, and set back to true
     * by submitData after a failed attempt so the next submit is checked from scratch.
     */
    private boolean mIsStationInforCorrect;
    private LinkedList<EditText> mUnitNameEdtList;
    private LinkedList<Button> mUnitDeleteBtnList;
    private LinkedList<LinearLayout> mCollectorSnLayoutList;
    private LinkedList<Button> mAddCollectorSnBtnList;
    /**
     * Serial rows per unit; the value is also the list and layout index for that unit's next row.
     */
    private List<Integer> mUnitCollectorCountList;
    /**
     * Outer index is the unit position and inner index is the serial row within that unit; the two
     * lists below use the same layout.
     */
    private LinkedList<LinkedList<EditText>> mInputSnEdtList;
    private LinkedList<LinkedList<Button>> mDeleteSnBtnList;
    private LinkedList<LinkedList<Button>> mScanSnBtnList;
    /**
     * Unit and row positions of the scan button last pressed, read back when the scanner returns.
     */
    private int mScanStationNum;
    private int mScanCollectorNum;

    /**
     * Handles the add-station request: success returns to StationActivity, and two specific result
     * codes report which serial numbers were rejected.
     */
    private final StringCallback mCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            Log.e(TAG, "onResponse: response" + response);
            // Parsed as JsonLogin only to read the base result, which handleResponseStatus uses to
            // decide success.
            JsonBase result = GsonUtils.toBean(JsonLogin.class, response);
            if (handleResponseStatus(AddStationUnitsActivity.this, result)) {
                showToastLong(R.string.add_new_plant_success);
                Intent intent = new Intent(AddStationUnitsActivity.this, StationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);/* 清空上面的activity */
                startActivity(intent);
            } else if (result.result == 20013 || result.result == 20014) {
                JsonCollectorSnError error = GsonUtils.toBean(JsonCollectorSnError.class, response);
                String tip = "";
                int length = error.data.errors.size();
                for (int i = 0; i < length; i++) {
                    int unitNum = error.data.errors.get(i).get(0);
                    int snNum = error.data.errors.get(i).get(1);
                    tip += getString(R.string.sentence_in) + mUnitNameEdtList.get(unitNum).getText() +
                            getString(R.string.sentence_unit_in) + mInputSnEdtList.get(unitNum).get(snNum).getText() +
                            getString(R.string.collector_sn_error);
                }
                showToastLong(tip);
            }
        }

        @Override
        public void onAfter(int id) {
            Log.e(TAG, "onResponse: onAfter");
            super.onAfter(id);
            dismissPDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_units);
        mContext = this;
        setView();
        setData();
    }

    private void setView() {
        initToolBar();
        initIntentExtraData();
        initWidgetView();
        initList();
        initOnClickView();
    }

    private void initIntentExtraData() {
        mStation = getIntent().getParcelableExtra("station_data");
        if (null == mStation) {
            showToastLong(R.string.parameters_error);
            finish();
        }
    }

    private void initWidgetView() {
        mMainLinearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        mEmptyTextView = (TextView) findViewById(R.id.textView);
        mInflater = LayoutInflater.from(mContext);
        // This one params object, full width and height with a 20 pixel top margin, is shared by
        // every unit view and every serial row view.
        mLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mLayoutParams.setMargins(0, 20, 0, 0);
    }

    private void initList() {
        mUnitNameEdtList = new LinkedList<>();
        mUnitDeleteBtnList = new LinkedList<>();
        mCollectorSnLayoutList = new LinkedList<>();
        mAddCollectorSnBtnList = new LinkedList<>();
        mUnitCollectorCountList = new LinkedList<>();
        mInputSnEdtList = new LinkedList<>();
        mDeleteSnBtnList = new LinkedList<>();
        mScanSnBtnList = new LinkedList<>();
    }

    private void initOnClickView() {
        findViewById(R.id.new_units).setOnClickListener(this);
    }

    private void setData() {
        // Starts valid with no units, then adds one empty unit so the form is never blank at
        // first.
        mIsStationInforCorrect = true;
        mUnitsCount = 0;
        createUnitView();
    }

    private void createUnitView() {
        mEmptyTextView.setVisibility(View.GONE);
        addStationUnit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_submit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.submit) {
            submitData();
        } else {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.new_units) {
            mEmptyTextView.setVisibility(View.GONE);
            addStationUnit();
        }
    }

    private void submitData() {
        // On failure a toast has already named the bad field, so only the flag is reset here.
        if (checkAndFillUnitData()) {
            String strStation = stationToJson(mStation);
            networkRequest(strStation);
        } else {
            mIsStationInforCorrect = true;
        }
    }

    /**
     * The station's units are replaced only when every field passed, so a failed check leaves
     * mStation unchanged.
     */
    private boolean checkAndFillUnitData() {
        ArrayList<StationUnits> units = getUnitList();

        if (mIsStationInforCorrect) {
            mStation.units = units;
        }
        return mIsStationInforCorrect;
    }

    /**
     * Stops at the first bad unit. The toast uses the 1-based position, so an empty name in the
     * second unit asks for unit 2.
     */
    private ArrayList<StationUnits> getUnitList() {
        ArrayList<StationUnits> units = new ArrayList<>();

        int length = mUnitNameEdtList.size();
        for (int i = 0; i < length; i++) {
            StationUnits stationUnit = new StationUnits();
            String name = mUnitNameEdtList.get(i).getText().toString();
            if ("".equals(name)) {
                showToastLong(getString(R.string.please_enter_the) + (i + 1) + getString(R.string.plant_name_or_delete));
                mIsStationInforCorrect = false;
                break;
            }
            stationUnit.name = name;
            // The name is passed only for the error message, and the flag is checked right after
            // because the serial check may have cleared it.
            stationUnit.samplerSn = getSnListForUnit(i, name);
            if (!mIsStationInforCorrect) {
                break;
            }
            units.add(stationUnit);
        }
        return units;
    }

    private List<String> getSnListForUnit(int unitId, String name) {
        String sn;
        int size;
        List<String> snList = new ArrayList<>();
        size = mInputSnEdtList.get(unitId).size();
        for (int j = 0; j < size; j++) {
            sn = mInputSnEdtList.get(unitId).get(j).getText().toString();
            // Each serial must be exactly 8 characters, so "1234567" fails and the toast names the
            // unit.
            if ("".equals(sn) || sn.length() != 8) {
                showToastLong(getString(R.string.please_check) + name + getString(R.string.sentence_unit));
                mIsStationInforCorrect = false;
                break;
            }
            snList.add(sn);
        }
        return snList;
    }

    private String stationToJson(Station station) {
        Gson gson = new Gson();
        // Gson writes all serializable fields of the station, including the units attached by
        // checkAndFillUnitData.
        return gson.toJson(station);
    }

    private void networkRequest(String data) {
        showPDialog(getString(R.string.submitting_data));
        SolarAPI.AddStation(data, mCallback);
    }

    private void addStationUnit() {
        // The init methods insert into the lists at mUnitsCount, so the count must be increased
        // only after they run and after the view is added.
        View unitView = getUnitView();
        initUnitView(unitView);
        mMainLinearLayout.addView(unitView, mUnitsCount);
        mUnitsCount++;
    }

    private View getUnitView() {
        // Inflating with attach set to false applies the parent's layout rules without adding the
        // view; addStationUnit adds it at the chosen index.
        View mUnitView = mInflater.inflate(R.layout.item_station_units, mMainLinearLayout, false);
        mUnitView.setLayoutParams(mLayoutParams);
        return mUnitView;
    }

    private void initUnitView(View unitView) {
        initUnitNameEdtView(unitView);
        initUnitDeleteButton(unitView);
        initCollectSnLayout(unitView);
        initAddCollectSnButton(unitView);
    }

    private void initUnitNameEdtView(View view) {
        EditText edtUnitName = (EditText) view.findViewById(R.id.unit_name);
        // Inserting at mUnitsCount is the same as appending, since the list size always equals the
        // count.
        mUnitNameEdtList.add(mUnitsCount, edtUnitName);
    }

    private void initUnitDeleteButton(View view) {
        Button deleteUnitButton = (Button) view.findViewById(R.id.delete);
        deleteUnitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteStationUnitAlert(v);
            }
        });
        mUnitDeleteBtnList.add(mUnitsCount, deleteUnitButton);
    }

    private void deleteStationUnitAlert(final View view) {
        String str;
        // The message is built from resource strings and shown as HTML. Because the dialog is not
        // cancelable, only Cancel or OK can close it.
        str = String.format(mContext.getResources().getString(R.string.change_comfirm),
                            getString(R.string.delete_unit));
        str += getString(R.string.delete_unit_will_delete_collector_sn);

        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.tip))
                .setMessage(Html.fromHtml(str))
                .setCancelable(false)
                .setNegativeButton(mContext.getResources().getString(R.string.cancel), null)
                .setPositiveButton(mContext.getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteStationUnit(view);
                            }
                        })
                .create()
                .show();
    }

    /**
     * The unit index comes from the delete button's identity. The layout child at that same index
     * is the unit view, because units fill the layout from position 0.
     */
    private void deleteStationUnit(View view) {
        if (view == null) {
            return;
        }
        int unitIndex = getUnitIndex(view);
        if (unitIndex >= 0) {
            removeUnitData(unitIndex);
            mMainLinearLayout.removeViewAt(unitIndex);
        }
        showEmptyTextView();
    }

    private int getUnitIndex(View view) {
        // Compares by reference and returns -1 when the button is no longer in the list.
        int unitIndex = -1;
        for (int i = 0; i < mUnitDeleteBtnList.size(); i++) {
            if (mUnitDeleteBtnList.get(i) == view) {
                unitIndex = i;
                break;
            }
        }
        return unitIndex;
    }

    private void removeUnitData(int unitIndex) {
        removeUnitListData(unitIndex);
        reduceUnitsCount();
    }

    private void removeUnitListData(int unitIndex) {
        // All eight lists must drop the same index, or later lookups by position would pair the
        // wrong widgets.
        mUnitNameEdtList.remove(unitIndex);
        mUnitDeleteBtnList.remove(unitIndex);
        mCollectorSnLayoutList.remove(unitIndex);
        mAddCollectorSnBtnList.remove(unitIndex);
        mInputSnEdtList.remove(unitIndex);
        mDeleteSnBtnList.remove(unitIndex);
        mScanSnBtnList.remove(unitIndex);
        mUnitCollectorCountList.remove(unitIndex);
    }

    private void reduceUnitsCount() {
        if (mUnitsCount > 0)
            mUnitsCount--;
    }

    private void showEmptyTextView() {
        // Shows the empty message only once the last unit is gone.
        if (mUnitNameEdtList.size() <= 0) {
            mEmptyTextView.setVisibility(View.VISIBLE);
        }
    }

    private void initCollectSnLayout(View view) {
        LinearLayout mSnCollectLayout = (LinearLayout) view.findViewById(R.id.collector_sn);
        mCollectorSnLayoutList.add(mUnitsCount, mSnCollectLayout);
        // New inner lists and a zero count are appended, which lands at mUnitsCount for the same
        // reason as the other inserts.
        mInputSnEdtList.add(new LinkedList());
        mDeleteSnBtnList.add(new LinkedList());
        mScanSnBtnList.add(new LinkedList());
        mUnitCollectorCountList.add(0);
    }

    private void initAddCollectSnButton(View view) {
        Button addCollectorSnButton = (Button) view.findViewById(R.id.add_collector_sn);
        addCollectorSnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCollectorSnView(v);
            }
        });
        mAddCollectorSnBtnList.add(mUnitsCount, addCollectorSnButton);
    }

    /**
     * Adds one serial row to the unit whose add button was clicked. The current row count is used
     * both as the list index and as the layout index, so the row is placed after the existing
     * rows.
     */
    private void addCollectorSnView(View view) {
        if (view == null) {
            return;
        }

        int addCollectorSnIndex = getCollectorSnIndex(view);
        if (addCollectorSnIndex == -1) {
            return;
        }

        int unitCollectorSnNum = mUnitCollectorCountList.get(addCollectorSnIndex);
        View collectorSnView = getCollectorSnView(mCollectorSnLayoutList.get(addCollectorSnIndex));

        initCollectorSnView(collectorSnView,addCollectorSnIndex,unitCollectorSnNum);

        mCollectorSnLayoutList.get(addCollectorSnIndex).addView(collectorSnView, unitCollectorSnNum);
        // After the append the count becomes the old index plus one, for example 2 to 3.
        refreshCollectorCount(addCollectorSnIndex, unitCollectorSnNum);
    }

    private int getCollectorSnIndex(View view) {
        int index = -1;
        for (int i = 0; i < mAddCollectorSnBtnList.size(); i++) {
            if (mAddCollectorSnBtnList.get(i) == view) {
                index = i;
                break;
            }
        }
        return index;
    }

    private View getCollectorSnView(ViewGroup root) {
        View view = mInflater.inflate(R.layout.item_collector_sn, root, false);
        view.setLayoutParams(mLayoutParams);
        return view;
    }

    /**
     * The indices are only the row's position at creation time. The delete and scan listeners look
     * up the current position by identity, because deleting earlier rows shifts positions.
     */
    private void initCollectorSnView(View view,final int addCollectorSnIndex,final int unitCollectorSnNum) {
        initCollectorSnEdtText(view, addCollectorSnIndex, unitCollectorSnNum);
        initCollectorDeleteButton(view, addCollectorSnIndex, unitCollectorSnNum);
        initCollectorScanButton(view,addCollectorSnIndex,unitCollectorSnNum);
    }

    private void initCollectorSnEdtText(View view, int addCollectorSnIndex, int unitCollectorSnNum) {
        EditText edtSn = (EditText) view.findViewById(R.id.text_sn);
        mInputSnEdtList.get(addCollectorSnIndex).add(unitCollectorSnNum, edtSn);
    }

    private void initCollectorDeleteButton(View view,int addCollectorSnIndex, int unitCollectorSnNum) {
        Button deleteSnButton = (Button) view.findViewById(R.id.delete_collector_sn);
        deleteSnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCollectorSn(v);
            }
        });
        mDeleteSnBtnList.get(addCollectorSnIndex).add(unitCollectorSnNum, deleteSnButton);
    }

    private void initCollectorScanButton(View view,final int addCollectorSnIndex, final int unitCollectorSnNum) {
        Button snScanButton = (Button) view.findViewById(R.id.collector_scan);
        snScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanCollectorSn(v);
            }
        });
        mScanSnBtnList.get(addCollectorSnIndex).add(unitCollectorSnNum,snScanButton);
    }

    /**
     * Finds the clicked scan button in the nested lists, stores its unit and row positions for
     * onActivityResult, then opens the scanner.
     */
    private void scanCollectorSn(View view) {
        if (view == null) {
            return;
        }

        int stationNum = -1;
        int collectorNum = -1;
        for (int i = 0; i < mScanSnBtnList.size(); i++) {
            for (int j = 0; j < mScanSnBtnList.get(i).size(); j++) {
                if (mScanSnBtnList.get(i).get(j) == view) {
                    stationNum = i;
                    collectorNum = j;
                    break;
                }
            }
        }

        if (stationNum == -1 || collectorNum == -1) {
            return;
        } else {
            mScanStationNum = stationNum;
            mScanCollectorNum = collectorNum;
        }

        Intent intent = new Intent(AddStationUnitsActivity.this, CaptureActivity.class);
        startActivityForResult(intent, REQUEST_CODE);
    }

    private void refreshCollectorCount(int addCollectorSnIndex, int unitCollectorSnNum) {
        mUnitCollectorCountList.set(addCollectorSnIndex, unitCollectorSnNum + 1);
    }

    /**
     * Uses the same identity search as scanning, then removes the widgets from the lists, the view
     * from the unit's layout, and one from the count, all at the same positions.
     */
    private void deleteCollectorSn(View view) {
        if (view == null) {
            return;
        }

        int stationNum = -1;
        int collectorNum = -1;
        for (int i = 0; i < mDeleteSnBtnList.size(); i++) {
            for (int j = 0; j < mDeleteSnBtnList.get(i).size(); j++) {
                if (mDeleteSnBtnList.get(i).get(j) == view) {
                    stationNum = i;
                    collectorNum = j;
                    break;
                }
            }
        }
        if (stationNum == -1 || collectorNum == -1) {
            return;
        }
        removeData(stationNum,collectorNum);
        mCollectorSnLayoutList.get(stationNum).removeViewAt(collectorNum);
        refreshCollectorCount(stationNum);
    }

    /**
     * The three nested lists must lose the same row so that the input, delete and scan buttons for
     * each row stay aligned.
     */
    private void removeData(int stationNum, int collectorNum) {
        mInputSnEdtList.get(stationNum).remove(collectorNum);
        mDeleteSnBtnList.get(stationNum).remove(collectorNum);
        mScanSnBtnList.get(stationNum).remove(collectorNum);
    }

    /**
     * Lowers the unit's row count by one but never below zero.
     */
    private void refreshCollectorCount(int stationNum) {
        int collectorCount = mUnitCollectorCountList.get(stationNum);
        if (collectorCount > 0) {
            collectorCount--;
            mUnitCollectorCountList.set(stationNum, collectorCount);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the scanner request are handled.
        if (requestCode == REQUEST_CODE) {
            // result code set by the scanner on a successful scan
            if (resultCode == 1221) {
                // The scanned value goes into the row stored by scanCollectorSn. A missing "sn"
                // extra leaves the field as it was.
                String sn = data.getStringExtra("sn");
                if (sn != null) {
                    mInputSnEdtList.get(mScanStationNum).get(mScanCollectorNum).setText(sn);
                }
            }
        }
    }
}
