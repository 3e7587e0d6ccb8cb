/*
 * Shows and edits one station's share state through server calls whose replies arrive in four
 * StringCallback fields. onCreate reads "station_id" and, if it is present, requestShareState
 * fetches the state, which mStateCallBack puts into the switches and the user list and keeps in
 * mSharedPlant. Save copies the switch values into that object and sends all of it back as JSON.
 * Adding a user takes two chained calls: the dialog's OK checks the name, mNameCallBack asks to
 * add the share with the user id from the reply, and mAddCallBack closes the dialog and fetches
 * the state again so the list shows the new user.
 */
package com.lanmevia.solarsystem.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lanmevia.solarsystem.R;
import com.lanmevia.solarsystem.api.SolarAPI;
import com.lanmevia.solarsystem.app.BaseActivity;
import com.lanmevia.solarsystem.bean.JsonBase;
import com.lanmevia.solarsystem.bean.JsonNameCheck;
import com.lanmevia.solarsystem.bean.JsonSharePlant;
import com.lanmevia.solarsystem.util.GsonUtils;
import com.lanmevia.solarsystem.util.LanguageUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * The owner's share settings of one station: public and private sharing, the users it is shared
 * with, and sharing it with one more user by name. The state is read from and set on the server.
 */
public class SharePlantSetActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = SharePlantSetActivity.class.getSimpleName();

    /**
     * -1 stands for a missing "station_id" extra; onCreate then closes the screen without any
     * request.
     */
    private int mStationId;

    private SwitchCompat mSwitchPublic, mSwitchPrivate;

    private ArrayAdapter<String> mUserAdapter;

    /**
     * The state last read. Saving sends it back with the switches' values.
     */
    private JsonSharePlant.SharedPlant mSharedPlant = new JsonSharePlant.SharedPlant();

    private AlertDialog mDialog;
    private TextInputLayout mInputLayout;
    private EditText mEdtSpecifyUserName;

    /**
     * 获取电站共享状态
     */
    private final StringCallback mStateCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            // After an error the switches and the list keep what they last showed.
            Log.d(TAG, "onResponse e:" + e.toString());
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonSharePlant result = GsonUtils.toBean(JsonSharePlant.class, response);
            // Only a reply that handleResponseStatus accepts changes the screen.
            if (handleResponseStatus(SharePlantSetActivity.this, result)) {
                fillData(result.data);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Closes the progress dialog opened by requestShareState.
            dismissPDialog();
        }
    };

    /**
     * 设置电站共享状态
     */
    private final StringCallback mSetCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonBase result = GsonUtils.toBean(JsonBase.class, response);
            if (handleResponseStatus(SharePlantSetActivity.this, result)) {
                showToastLong(R.string.setting_success);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Closes the progress dialog opened by the save action.
            dismissPDialog();
        }
    };

    /**
     * 检查用户名，存在则把电站共享给该用户
     */
    private final StringCallback mNameCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            // The name and add callbacks report into the dialog's field instead of a toast,
            // because the dialog is still open; no progress dialog was opened for them, so they
            // have no onAfter.
            mInputLayout.setError(getString(R.string.network_error));
        }

        @Override
        public void onResponse(String response, int id) {
            JsonNameCheck result = GsonUtils.toBean(JsonNameCheck.class, response);
            // A null bean means the reply could not be parsed.
            if (result == null) {
                mInputLayout.setError(getString(R.string.server_error));
            } else if (result.result == 0) {
                // Form-encoded body, e.g. station 12 and user 34 give "station_id=12&user_id=34".
                String shareStation = "station_id=" + mStationId + "&user_id=" + result.data.id;
                SolarAPI.AddShareStation(shareStation, mAddCallBack);
            } else {
                mInputLayout.setError(result.message);
            }
        }
    };

    /**
     * 添加共享用户后关闭对话框并重新读取共享状态
     */
    private final StringCallback mAddCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            mInputLayout.setError(getString(R.string.network_error));
        }

        @Override
        public void onResponse(String response, int id) {
            JsonBase result = GsonUtils.toBean(JsonBase.class, response);
            if (result == null) {
                mInputLayout.setError(getString(R.string.server_error));
            } else if (result.result == 0) {
                // The dialog closes only on success, so a refused name stays in the field to be
                // corrected.
                mDialog.dismiss();
                showToastLong(R.string.setting_success);
                // Fetching again reloads the user list, and it also resets the switches to the
                // server's state, dropping switch changes that were not saved.
                requestShareState();
            } else {
                mInputLayout.setError(result.message);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_plant_set);
        setToolbarTitle(getIntent().getStringExtra("station_name"));
        initToolBar();
        mSwitchPublic = (SwitchCompat) findViewById(R.id.public_share);
        mSwitchPrivate = (SwitchCompat) findViewById(R.id.private_share);
        // The adapter starts empty; fillData refills it after each successful fetch.
        mUserAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.share_users)).setAdapter(mUserAdapter);
        findViewById(R.id.add_share_user).setOnClickListener(this);
        mStationId = getIntent().getIntExtra("station_id", -1);
        if (mStationId == -1) {
            showToastLong(R.string.parameters_error);
            finish();
        } else {
            requestShareState();
        }
    }

    private void requestShareState() {
        showPDialog(getString(R.string.getting_data));
        mRequest = SolarAPI.checkShareStationState(mStationId, mStateCallBack);
    }

    private void fillData(JsonSharePlant.SharedPlant data) {
        // The object kept here is the one save sends, so fields not shown on screen go back as the
        // server last sent them.
        mSharedPlant = data;
        mSwitchPublic.setChecked(data.publicShared);
        mSwitchPrivate.setChecked(data.privateShared);
        // Clearing first keeps a refetch from listing names twice; a null users list leaves the
        // list empty.
        mUserAdapter.clear();
        if (data.users != null) {
            for (JsonSharePlant.SharedPlant.SharedUser user : data.users) {
                mUserAdapter.add(user.name);
            }
        }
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
            // Only the two switch values change; every other field of mSharedPlant is sent back as
            // last fetched.
            mSharedPlant.publicShared = mSwitchPublic.isChecked();
            mSharedPlant.privateShared = mSwitchPrivate.isChecked();
            showPDialog(getString(R.string.submitting_data));
            mRequest = SolarAPI.setShareStationState(mStationId, new Gson().toJson(mSharedPlant), mSetCallBack);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_share_user) {
            showSpecifyUserDialog();
        }
    }

    /**
     * The OK button gets its listener after show(), so the dialog stays open on an empty name or a
     * refused one and shows the reason under the field.
     */
    private void showSpecifyUserDialog() {
        View view = getLayoutInflater().inflate(R.layout.item_input_specify_user, null);
        mInputLayout = (TextInputLayout) view.findViewById(R.id.textInput);
        mInputLayout.setErrorEnabled(true);
        mInputLayout.setHint(getString(R.string.put_hint_username));
        mEdtSpecifyUserName = (EditText) view.findViewById(R.id.input);
        mDialog = new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.ok), null)
                .create();
        mDialog.show();
        // This listener replaces the default one, which would close the dialog on every click.
        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = mEdtSpecifyUserName.getText().toString().trim();
                if ("".equals(name)) {
                    // An empty name shows the hint as an error and sends no request.
                    mInputLayout.setError(getString(R.string.put_hint_username));
                } else {
                    // The reply goes to mNameCallBack, which makes the add request when the name
                    // is found.
                    SolarAPI.checkUserName(name, LanguageUtil.getLangName(), mNameCallBack);
                }
            }
        });
    }
}
