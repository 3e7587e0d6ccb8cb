/*
 * Shows one device's live signal readings as a name/value list and lets the user rename the
 * device. onCreate reads the intent extras and builds the views before getData shows a progress
 * dialog and requests the data; pull-to-refresh sends the same request without the dialog. Both
 * requests share mCallback, which refills mNames and mValues in place or swaps the list for an
 * empty or error view inflated from a ViewStub. The rename menu item is hidden when
 * "share_station" is true, and its dialog closes on success only when the server returns result
 * code 0.
 */
package com.lanmevia.solarsystem.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmevia.solarsystem.R;
import com.lanmevia.solarsystem.adapter.CommonRealtimeAdapter;
import com.lanmevia.solarsystem.api.SolarAPI;
import com.lanmevia.solarsystem.app.BaseActivity;
import com.lanmevia.solarsystem.bean.JsonBase;
import com.lanmevia.solarsystem.bean.JsonDeviceRealtime;
import com.lanmevia.solarsystem.util.GsonUtils;
import com.lanmevia.solarsystem.util.LanguageUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class DeviceCommonRealTimeActivity extends BaseActivity implements
        View.OnClickListener {

    private static final String TAG = DeviceCommonRealTimeActivity.class
            .getSimpleName();

    private SwipeRefreshLayout mSwipeRL;
    private TextView mTexUpdateTime;
    private View mEmptyView;
    private TextView mTexNetworkError;

    /**
     * Parallel lists whose instances the adapter holds. They are cleared and refilled, never
     * replaced, so notifyDataSetChanged sees the new rows.
     */
    private List<String> mNames;
    private List<String> mValues;
    private CommonRealtimeAdapter mAdapter;

    /**
     * Stays -1 when the launching intent carries no "device_id" extra.
     */
    private int mDeviceID;
    private TextView mTitleText;

    private Context mContext;
    /**
     * Read from the "share_station" extra; when true, onCreateOptionsMenu hides the rename item.
     */
    private boolean mIsCollect;

    /**
     * Holds the submitted name so the success branch of mModifyCallBack can put it into the
     * toolbar title.
     */
    private String mModifyName;
    private EditText mEdtSpecifyUserName;
    private LinearLayout mLinearLayout;
    private TextInputLayout mInputLayout;
    private AlertDialog mDialog;
    /**
     * Assigned in initToolBar, which runs during onCreate, before initDialogView can use it.
     */
    private LayoutInflater mInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_common_realtime);
        mContext = this;
        // initView must finish before getData, because mCallback writes to mTexUpdateTime,
        // mSwipeRL and mAdapter.
        initView();
        getData();
    }

    private void initView() {
        setIntentExtraData();
        setToolBar();
        // The lists must exist before initRecyclerView, which hands these exact instances to the
        // adapter.
        initList();
        initTextView();
        initRecyclerView();
        initSwipeRefreshLayout();
    }

    private void setIntentExtraData() {
        mDeviceID = getIntent().getIntExtra("device_id", -1);
        if (mDeviceID == -1) {
            showToastLong(R.string.plant_device_parameters_error);
            finish();
        }
        mIsCollect = getIntent().getBooleanExtra("share_station", false);
    }

    private void setToolBar() {
        String name = getIntent().getStringExtra("device_name");
        if (name != null) {
            setToolbarTitle(name);
        }
        initToolBar();
    }

    @Override
    protected void initToolBar() {
        // The title goes into the custom toolbar_title view, and the toolbar's own title is set to
        // "" so it does not also show the text.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setPopupTheme(R.style.ToolbarPopupTheme);
        mTitleText = (TextView) findViewById(R.id.toolbar_title);
        if (mTitleText != null) {
            mTitleText.setText(getToolBarTitle());
        }
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mInflater = LayoutInflater.from(this);
    }

    private void initList() {
        mNames = new ArrayList<>();
        mValues = new ArrayList<>();
    }

    private void initTextView() {
        mTexUpdateTime = (TextView) findViewById(R.id.update_data_time);
    }

    private void initRecyclerView() {
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The adapter gets the same list objects that refreshData later clears and fills.
            mAdapter = new CommonRealtimeAdapter(mContext, mNames, mValues);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    private void initSwipeRefreshLayout() {
        mSwipeRL = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        if (mSwipeRL != null) {
            mSwipeRL.setColorSchemeResources(R.color.theme_color);
            mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    String lang = LanguageUtil.getLangName();
                    String language = LanguageUtil.getLanguageName();
                    // A refresh skips showPDialog, so onAfter's dismissPDialog only matters for
                    // the first load and for retries.
                    mRequest = SolarAPI.GetDeviceRealtime(mDeviceID, lang, language, mCallback);
                }
            });
        }
    }

    private void getData() {
        showPDialog(getString(R.string.getting_plant_realtime_data));
        String lang = LanguageUtil.getLangName();
        String language = LanguageUtil.getLanguageName();
        mRequest = SolarAPI
                .GetDeviceRealtime(mDeviceID, lang, language, mCallback);
    }

    private final StringCallback mCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            showToastShort(R.string.network_error);
            showNetworkErrorView();
        }

        @Override
        public void onResponse(String response, int id) {
            JsonDeviceRealtime result = GsonUtils.toBean(
                    JsonDeviceRealtime.class, response);
            // When handleResponseStatus returns false, nothing here changes the screen; onAfter
            // still clears the progress indicators.
            if (handleResponseStatus(mContext, result)) {
                String time = getString(R.string.latest_update_time)
                        + result.data.info.lastUpdateTime;
                mTexUpdateTime.setText(time);
                // A null or empty signalGroups list counts as no data and shows the empty view
                // with the not_data text.
                if (result.data.signalGroups != null
                        && result.data.signalGroups.size() > 0) {
                    goneEmptyView();
                    // matchData runs on the parsed data before refreshData reads its names and
                    // values.
                    result.data.matchData(mContext);
                    refreshData(result.data);
                } else {
                    showEmptyView();
                }
            }
        }

        @Override
        public void onAfter(int id) {
            // This runs after both onResponse and onError, so the progress dialog and the refresh
            // spinner are cleared either way.
            super.onAfter(id);
            dismissPDialog();
            mSwipeRL.setRefreshing(false);
        }
    };

    /**
     * A ViewStub can be inflated only once, so the inflated view is kept in mEmptyView and callers
     * inflate only while that field is null.
     */
    private void setViewStub() {
        ViewStub stub = (ViewStub) findViewById(R.id.device_common_realtime_empty);
        if (stub != null) {
            mEmptyView = stub.inflate();
            mTexNetworkError = (TextView) mEmptyView.findViewById(R.id.empty);
            mTexNetworkError.setOnClickListener(this);
        }
    }

    /**
     * Shares one inflated view with showEmptyView and changes only its text; tapping that text
     * calls onClick, which retries getData.
     */
    private void showNetworkErrorView() {
        if (mEmptyView == null) {
            setViewStub();
        }
        mEmptyView.setVisibility(View.VISIBLE);
        mTexNetworkError.setText(R.string.network_error_click_refresh);
        // Hiding the swipe layout removes pull-to-refresh, so the tappable text is the only way to
        // retry from here.
        mSwipeRL.setVisibility(View.GONE);
    }

    private void showEmptyView() {
        if (mEmptyView == null) {
            setViewStub();
        }
        mEmptyView.setVisibility(View.VISIBLE);
        mTexNetworkError.setText(R.string.not_data);
        mSwipeRL.setVisibility(View.GONE);
    }

    /**
     * Both branches show the swipe layout; the first also hides the empty view when it has been
     * inflated.
     */
    private void goneEmptyView() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
            mSwipeRL.setVisibility(View.VISIBLE);
        } else {
            mSwipeRL.setVisibility(View.VISIBLE);
        }
    }

    private void refreshData(JsonDeviceRealtime.DeviceRealtime data) {
        mNames.clear();
        mValues.clear();
        mNames.addAll(data.getNames());
        mValues.addAll(data.getValues());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (menu != null) {
            String menuName = "MenuBuilder";
            // The check matches only when the menu's class simple name is MenuBuilder. It then
            // uses reflection to call its non-public setOptionalIconsVisible(true) so overflow
            // items show their icons. Any exception is printed, and the menu opens without icons.
            if (menuName.equalsIgnoreCase(menu.getClass().getSimpleName())) {
                try {
                    Method method = menu.getClass().getDeclaredMethod("setOptionalIconsVisible",
                            boolean.class);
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
        getMenuInflater().inflate(R.menu.menu_device_history, menu);
        if (mIsCollect) {
            menu.findItem(R.id.modify_device_name).setVisible(false);
        } else {
            menu.findItem(R.id.modify_device_name).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the three items handled here; other items return the base class result.
        boolean b = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.device_history_data) {
            jumpToHistoryData();
        } else if (item.getItemId() == R.id.modify_device_name) {
            modifyDeviceName();
        } else {
            b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    private void jumpToHistoryData() {
        Intent intent = new Intent(this, DeviceHistoryDataActivity.class);
        // Passes the id on under the same "device_id" key that this screen reads.
        intent.putExtra("device_id", mDeviceID);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.empty) {
            getData();
        }
    }

    private void modifyDeviceName() {
        // The order matters: getButton returns the dialog's buttons only after show(), so the
        // listeners are attached last.
        initDialogView();
        showInputDialog();
        setDialogButtonListener();
    }

    private void initDialogView() {
        // The previous mLinearLayout, null on the first call, is passed only as a parent for
        // layout params; with attachToRoot false a fresh view is inflated each time.
        mLinearLayout = (LinearLayout) mInflater.inflate(R.layout.item_input_specify_user, mLinearLayout, false);
        mInputLayout = (TextInputLayout) mLinearLayout.findViewById(R.id.textInput);
        mInputLayout.setErrorEnabled(true);
        mInputLayout.setHint(getString(R.string.hint_input_device_name));
        mEdtSpecifyUserName = (EditText) mLinearLayout.findViewById(R.id.input);
    }

    private void showInputDialog() {
        // Both buttons get null listeners here and are replaced after show(), so the positive
        // button no longer closes the dialog by itself. Setting cancelable to false stops back or
        // an outside tap from closing it.
        mDialog = new AlertDialog.Builder(this)
                .setView(mLinearLayout)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.cancel), null)
                .setPositiveButton(getString(R.string.ok), null).create();
        mDialog.show();
    }

    private void setDialogButtonListener() {
        mDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The hint shows the submitting text while the request runs; each callback
                        // path puts the normal hint back.
                        mInputLayout.setHint(getString(R.string.submitting_data));
                        mModifyName = mEdtSpecifyUserName.getText().toString();
                        // Only an exactly empty string is refused, so a name made only of spaces
                        // is still sent.
                        if ("".equals(mModifyName)) {
                            mInputLayout.setError(getString(R.string.hint_input_device_name));
                            mInputLayout.setHint(getString(R.string.hint_input_device_name));
                        } else {
                            String lang = LanguageUtil.getLangName();
                            SolarAPI.modifyDevice(mDeviceID,
                                    mModifyName, lang, mModifyCallBack);
                        }
                    }
                });

        mDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                });
    }

    /**
     * Handles the rename result for the dialog that is open and writes errors into its
     * TextInputLayout, so it relies on mDialog and mInputLayout being set.
     */
    private final StringCallback mModifyCallBack = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            mInputLayout.setError(getString(R.string.network_error));
            mInputLayout.setHint(getString(R.string.hint_input_device_name));
        }

        @Override
        public void onResponse(String response, int id) {
            JsonBase result = GsonUtils.toBean(JsonBase.class, response);
            // The hint is restored before the result is checked, so it resets on success, on a
            // server error and on an unparsable reply.
            mInputLayout.setHint(getString(R.string.hint_input_device_name));
            if (result != null) {
                int resultCode = result.result;
                // A result code of 0 means success: the dialog closes and the title shows
                // mModifyName. Any other code shows the server's message inside the dialog.
                if (resultCode == 0) {
                    mDialog.dismiss();
                    mTitleText.setText(mModifyName);
                } else {
                    mInputLayout.setError(result.message);
                }
            } else {
                // A null result from GsonUtils.toBean is shown as a server error, and the dialog
                // stays open.
                mInputLayout.setError(getString(R.string.server_error));
            }
        }
    };
}
