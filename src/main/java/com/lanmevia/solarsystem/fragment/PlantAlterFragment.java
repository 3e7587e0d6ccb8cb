/*
 * Shows one station's alarms for a single day in a pull-to-refresh list, fetched by
 * SolarAPI.GetWarnList for the range from the chosen day to the next. The station id comes from
 * the fragment arguments. mCalendar holds the shown day; the left and right buttons or a date
 * picker move it, no earlier than 2017 and no later than today. Each request ends in mCallback,
 * which parses the JSON, refills mAlertList behind the adapter, and switches between the list and
 * an empty or network-error view inflated from a ViewStub when first needed.
 */
package com.lanmevia.solarsystem.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevia.solarsystem.R;
import com.lanmevia.solarsystem.adapter.AlterListAdapter;
import com.lanmevia.solarsystem.api.SolarAPI;
import com.lanmevia.solarsystem.app.BaseFragment;
import com.lanmevia.solarsystem.bean.JsonAlert;
import com.lanmevia.solarsystem.util.DateFormatUtil;
import com.lanmevia.solarsystem.util.GsonUtils;
import com.lanmevia.solarsystem.util.LanguageUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import okhttp3.Call;

/**
 * 电站告警Fragment
 */

public class PlantAlterFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = PlantAlterFragment.class.getSimpleName();
    private View mView;
    private Context mContext;
    private TextView mTime;
    private SwipeRefreshLayout mSwipeRL;
    private AlterListAdapter mAdapter;
    private List<JsonAlert.AlertData.Alert> mAlertList;
    /**
     * Station whose alarms are listed; -1 means the argument was missing.
     */
    private int mId;
    /**
     * The day on screen; the navigation methods change it in place, and getNextDate restores it
     * after use.
     */
    private Calendar mCalendar;
    /**
     * Today's date, captured once in refreshCurrentDate with a 1-based month, used by clickRight
     * as the upper limit.
     */
    private int mTodayYear;
    private int mTodayMonth;
    private int mTodayDay;
    private String mCurrentDate;
    private int mPageSize;
    private View mEmptyView;
    private TextView mTexNetworkError;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initData, because setTimeTextView in initData writes to mTime,
        // which initView looks up.
        mView = inflater.inflate(R.layout.fragment_plant_alter, container, false);
        mContext = getActivity();
        initView();
        initData();
        return mView;
    }

    private void initView() {
        initIntentExtraData();
        initTextView();
        initOnclickView();
        initListView();
        initSwipeRefreshLayout();
    }

    private void initIntentExtraData() {
        mId = getArguments().getInt("station_id", -1);
        if (mId == -1) {
            showToastShort(mContext, R.string.plant_alarm_parameters_error);
            getActivity().finish();
        }
    }

    private void initTextView() {
        mTime = (TextView) mView.findViewById(R.id.date);
    }

    private void initOnclickView() {
        mTime.setOnClickListener(this);
        mView.findViewById(R.id.linear_right).setOnClickListener(this);
        mView.findViewById(R.id.linear_left).setOnClickListener(this);
    }

    private void initListView() {
        ListView mListView = (ListView) mView.findViewById(R.id.listview_alter);
        mAlertList = new ArrayList<>();
        mAdapter = new AlterListAdapter(mContext, mAlertList);
        mListView.setAdapter(mAdapter);
    }

    private void initSwipeRefreshLayout() {
        mSwipeRL = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefresh);
        mSwipeRL.setColorSchemeResources(R.color.theme_color);
        mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads the day currently shown.
                getAlterData(mCalendar);
            }
        });
    }

    private void initData() {
        refreshCurrentDate();
        setTimeTextView(mCalendar);
        // The dialog is dismissed in mCallback.onAfter, whether the request succeeds or fails.
        showPDialog(mContext, getString(R.string.getting_plant_alarm));
        networkRequest();
    }

    private void refreshCurrentDate() {
        // Resets to the current moment, so the first load always shows today.
        mCalendar = Calendar.getInstance();
        mTodayYear = mCalendar.get(Calendar.YEAR);
        mTodayMonth = mCalendar.get(Calendar.MONTH) + 1;
        mTodayDay = mCalendar.get(Calendar.DAY_OF_MONTH);
    }

    private void setTimeTextView(Calendar calendar) {
        String data = DateFormatUtil.DateToy_M_d(calendar);
        mTime.setText(data);
    }

    private void networkRequest() {
        // Computed from the real current time rather than mCalendar; at startup both are the same
        // day.
        String nextDate = getTomorrowDate();
        mCurrentDate = DateFormatUtil.DateToyMd(mCalendar.getTime());
        requestAlterData(mCurrentDate, nextDate);
    }

    private String getTomorrowDate() {
        Calendar nextDay = Calendar.getInstance();
        nextDay.add(Calendar.DATE, 1);
        return DateFormatUtil.DateToyMd(nextDay);
    }

    private void requestAlterData(String currentDate, String nextDate) {
        // Every request asks for 30 rows, whatever an earlier response did to mPageSize.
        mPageSize = 30;
        String lang = LanguageUtil.getLangName();
        String language = LanguageUtil.getLanguageName();
        mRequest = SolarAPI.GetWarnList(mId, currentDate, nextDate, lang, language, mPageSize, mCallback);
    }

    private final StringCallback mCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int i) {
            // The error view's text is clickable, and onClick reloads the shown day from it.
            Log.d(TAG, "onResponse e:" + e.toString());
            showToastShort(mContext, R.string.network_error);
            showNetworkErrorView();
        }

        @Override
        public void onResponse(String response, int i) {
            JsonAlert alters = GsonUtils.toBean(JsonAlert.class, response);
            // The list is replaced only when handleResponseStatus accepts the response; clearing
            // first keeps the previous day's alarms from mixing in.
            if (handleResponseStatus(mContext, alters)) {
                mAlertList.clear();
                if (alters.data.alerts == null || alters.data.alerts.size() == 0) {
                    showEmptyView();
                } else {
                    goneEmptyView();
                    if (alters.data.total > mPageSize) {
                        mPageSize = mPageSize + 10;
                    }
                    mAlertList.addAll(alters.data.alerts);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onAfter(int id) {
            // onAfter follows both onResponse and onError, so the progress dialog and the refresh
            // spinner stop in either case.
            super.onAfter(id);
            dismissPDialog();
            mSwipeRL.setRefreshing(false);
        }
    };

    private void setViewStub() {
        // Once inflated, the stub is gone from the layout and findViewById returns null, which is
        // why the show methods check mEmptyView first.
        final ViewStub stub = (ViewStub) mView.findViewById(R.id.plant_alert_empty);
        if (stub != null) {
            mEmptyView = stub.inflate();
            mTexNetworkError = (TextView) mEmptyView.findViewById(R.id.empty);
            mTexNetworkError.setOnClickListener(this);
        }
    }

    private void showEmptyView() {
        if (mEmptyView == null) {
            setViewStub();
        }
        // The empty view and the error view are the same inflated view; only its text differs.
        mEmptyView.setVisibility(View.VISIBLE);
        mTexNetworkError.setText(R.string.not_data);
        mSwipeRL.setVisibility(View.GONE);
    }

    private void showNetworkErrorView() {
        if (mEmptyView == null) {
            setViewStub();
        }
        mEmptyView.setVisibility(View.VISIBLE);
        mTexNetworkError.setText(R.string.network_error_click_refresh);
        mSwipeRL.setVisibility(View.GONE);
    }

    /**
     * 隐藏空页面
     */
    private void goneEmptyView() {
        // If the stub was never inflated, restoring the list is all that is needed.
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
            mSwipeRL.setVisibility(View.VISIBLE);
        } else {
            mSwipeRL.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.linear_right) {
            clickRight();
        } else if (id == R.id.linear_left) {
            clickLeft();
        } else if (id == R.id.date) {
            showTimePicker();
        } else if (id == R.id.empty) {
            getAlterData(mCalendar);
        }
    }

    private void clickRight() {
        // Steps forward and then checks against today; a step past today is undone, so mCalendar
        // stays on a day that can be shown.
        mCalendar.add(Calendar.DATE, 1);
        boolean isOverDate = DateFormatUtil.isOverDate(mCalendar, mTodayYear, mTodayMonth, mTodayDay);
        if (isOverDate) {
            showToastLong(mContext, R.string.invalid_time_period);
            mCalendar.add(Calendar.DATE, -1);
        } else {
            getAlterData(mCalendar);
        }
    }

    private void clickLeft() {
        // Taken before stepping back, so the request covers the new day up to the previously shown
        // day; shown day 5 requests 4 to 5.
        String nextDate = DateFormatUtil.DateToyMd(mCalendar.getTime());
        mCalendar.add(Calendar.DATE, -1);
        // Years before 2017 are refused and the step is undone, matching the picker's minimum
        // date.
        int createYear = 2017;
        if (mCalendar.get(Calendar.YEAR) < createYear) {
            showToastLong(mContext, R.string.invalid_time_period_less_2017);
            mCalendar.add(Calendar.DATE, 1);
        } else {
            mCurrentDate = DateFormatUtil.DateToyMd(mCalendar.getTime());
            mTime.setText(DateFormatUtil.DateToy_M_d(mCalendar));
            requestAlterData(mCurrentDate, nextDate);
        }
    }

    private void getAlterData(Calendar calendar) {
        setTimeTextView(calendar);
        String todayTime = DateFormatUtil.DateToyMd(calendar);
        String nextDate = getNextDate(calendar);
        requestAlterData(todayTime, nextDate);
    }

    private String getNextDate(Calendar calendar) {
        // Moves the shared calendar forward one day only to format it, then steps back, so the
        // caller's calendar ends unchanged.
        calendar.add(Calendar.DATE, 1);
        String nextDate = DateFormatUtil.DateToyMd(calendar);
        calendar.add(Calendar.DATE, -1);
        return nextDate;
    }

    /**
     * 弹出时间选择器
     */
    private void showTimePicker() {
        // Calendar.MONTH is 0-based, which is what DatePickerDialog expects.
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String day = year + "-" + monthOfYear + "-" + dayOfMonth;
                mTime.setText(day);
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, monthOfYear);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                getAlterData(mCalendar);
            }
        }, year, month, day);
        DatePicker datePicker = datePickerDialog.getDatePicker();
        // Limits the choice to 1 January 2017 through today (month 0 is January), the same bounds
        // as clickLeft and clickRight.
        datePicker.setMinDate(new GregorianCalendar(2017, 0, 1).getTimeInMillis());
        datePicker.setMaxDate(new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).getTimeInMillis());
        datePickerDialog.setCancelable(true);
        datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passing the click to the dialog's own handler is what makes the
                        // OnDateSetListener fire.
                        datePickerDialog.onClick(dialog, which);
                    }
                });
        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling closes the dialog without calling the listener, so mCalendar
                        // keeps its day.
                        dialog.cancel();
                    }
                });
        datePickerDialog.setTitle(R.string.set_check_date);
        datePickerDialog.show();
    }
}
