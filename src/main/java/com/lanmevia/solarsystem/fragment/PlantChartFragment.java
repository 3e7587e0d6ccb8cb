/*
 * Shows a solar plant's power and energy charts inside a WebView that loads a local HTML chart
 * page, with buttons for day, month, year and all-time views. Each view choice, arrow step or
 * date-picker pick moves the shared cursor chooseDate, updates the date label and sends a SolarAPI
 * request. The request's callback parses the JSON reply with Gson, fills gaps in the series,
 * builds a LineOption or BarOption, serializes it and passes it to the page's drawPowerLines
 * script. mCurrentType decides how arrows, pickers and reply handling read chooseDate. The first
 * request waits until the page has finished loading.
 */
package com.lanmevia.solarsystem.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanmevia.solarechart.option.BarOption;
import com.lanmevia.solarechart.option.LineOption;
import com.lanmevia.solarsystem.R;
import com.lanmevia.solarsystem.api.SolarAPI;
import com.lanmevia.solarsystem.app.BaseFragment;
import com.lanmevia.solarsystem.bean.JsonHistoryEnergy;
import com.lanmevia.solarsystem.bean.JsonPowerCurve;
import com.lanmevia.solarsystem.util.DateFormatUtil;
import com.lanmevia.solarsystem.util.GsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

public class PlantChartFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = PlantChartFragment.class.getSimpleName();

    /**
     * The four view modes stored in mCurrentType; "day" and "month" are also sent as the time unit
     * of history requests.
     */
    private static final String UNIT_DAY = "day";
    private static final String UNIT_MONTH = "month";
    private static final String UNIT_YEAR = "year";
    private static final String UNIT_ALL = "all";
    /**
     * Earliest year the left arrows and the "all" view reach; the date picker's minimum date uses
     * the same year as a literal.
     */
    private static final int CREATE_YEAR = 2017;

    private View mView;
    private Context mContext;

    private int mId;

    private WebView mWebView;
    private TextView mTexTime;
    /**
     * Current view mode, one of the four UNIT constants; clickLeft, clickRight, matchHistoryData,
     * the legend and the picker all branch on it.
     */
    private String mCurrentType;
    /**
     * Cursor for the shown period; the arrows move it in place and undo the move when the step is
     * refused.
     */
    private Calendar chooseDate;

    /**
     * Today's date, with a 1-based month, captured each time a mode is chosen; the right arrows
     * compare against it, so it stays at the date when the mode was last chosen.
     */
    private int mTodayYear;
    private int mTodayMonth;
    private int mTodayDay;

    // 触摸坐标
    private int lastX;
    /**
     * Both hold raw screen coordinates from ACTION_DOWN, which each ACTION_MOVE measures against.
     */
    private int lastY;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_plant_chart, container, false);
        mContext = this.getActivity();
        // initView runs before initData, but the first request is sent only from onPageFinished,
        // which runs after initData has set the today fields.
        initView();
        initData();
        return mView;
    }

    private void initView() {
        initIntentExtraData();
        initTextView();
        initOnclickView();
        initWebView();
    }

    private void initIntentExtraData() {
        // Without a station id the activity is finished, though this onCreateView call still
        // finishes building the view.
        mId = getArguments().getInt("station_id", -1);
        if (mId == -1) {
            showToastShort(mContext, R.string.plant_chart_parameters_error);
            getActivity().finish();
        }
    }

    private void initTextView() {
        mTexTime = (TextView) mView.findViewById(R.id.date);
    }

    private void initOnclickView() {
        mView.findViewById(R.id.radio_day).setOnClickListener(this);
        mView.findViewById(R.id.radio_month).setOnClickListener(this);
        mView.findViewById(R.id.radio_year).setOnClickListener(this);
        mView.findViewById(R.id.radio_all).setOnClickListener(this);
        mView.findViewById(R.id.linear_left).setOnClickListener(this);
        mView.findViewById(R.id.linear_right).setOnClickListener(this);
        mView.findViewById(R.id.choose).setOnClickListener(this);
    }

    /**
     * 初始化 WebView
     */
    private void initWebView() {
        mWebView = (WebView) mView.findViewById(R.id.webview);
        if (mWebView != null) {
            setWebViewSetting();
            setWebViewTouchListener();
        }
    }

    /**
     * 设置 WebView 属性
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewSetting() {
        mWebView.getSettings().setDefaultTextEncodingName("utf-8"); // 设置编码格式
        mWebView.getSettings().setAllowFileAccess(true);            // 设置可以访问文件
        mWebView.getSettings().setJavaScriptEnabled(true);          // 设置可以运行JS

        mWebView.setWebChromeClient(new WebChromeClient());
        // load assets html file
        mWebView.loadUrl("file:///android_asset/echart/report.html");
        // 监听WebView内容加载
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 页面加载完成后获取当日功率曲线
                mRequest = SolarAPI.GetPowerCurve(
                        mId, mTodayYear, mTodayMonth, mTodayDay, mCallback);
            }
        });
    }

    /**
     * 设置 WebView Touch 事件
     */
    private void setWebViewTouchListener() {
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    // Claims the gesture first, so the scrolling parent cannot take the touch
                    // before the direction is known.
                    mWebView.getParent().requestDisallowInterceptTouchEvent(true);
                    final int x = (int) event.getRawX();
                    final int y = (int) event.getRawY();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            lastX = x;
                            lastY = y;
                            break;
                        case MotionEvent.ACTION_MOVE: {
                            final int offsetY = y - lastY;
                            final int offsetX = x - lastX;
                            // Whichever axis moved more since ACTION_DOWN wins: for dx=30, dy=10
                            // the gesture stays with the chart; for dx=5, dy=40 the parent may
                            // intercept and scroll.
                            if (Math.abs(offsetX) < Math.abs(offsetY)) {
                                // up and down
                                mWebView.getParent().requestDisallowInterceptTouchEvent(false);
                            } else {
                                // left and right
                                mWebView.getParent().requestDisallowInterceptTouchEvent(true);
                            }
                            break;
                        }
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // Returning false lets the WebView also handle the event, so the chart still
                // receives touches.
                return false;
            }
        });
    }

    private void initData() {
        // Only sets the mode and label here; the request itself is sent from onPageFinished.
        refreshCurrentDateAndType(UNIT_DAY);
        setTexTimeText(mTodayYear, mTodayMonth, mTodayDay);
        showProgress(mContext, getString(R.string.getting_plant_chart));
    }

    /**
     * 刷新日期实体
     */
    private void refreshCurrentDateAndType(String type) {
        mCurrentType = type;
        // Resets the cursor to now, so picking a mode always jumps back to the current period.
        chooseDate = Calendar.getInstance();
        mTodayYear = chooseDate.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so January gives 0 and is stored as 1.
        mTodayMonth = chooseDate.get(Calendar.MONTH)+1;
        mTodayDay = chooseDate.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 设置日期文本
     *
     * @param year  年
     * @param month 月
     * @param day   日
     */
    private void setTexTimeText(int year, int month, int day) {
        // Zero-pads month and day: 2023, 5, 7 becomes "2023-05-07".
        String showDate = year + "-" + String.format(Locale.CHINA, "%02d", month) + "-" + String.format(Locale.CHINA, "%02d", day);
        mTexTime.setText(showDate);
    }


    /**
     * 获取天数据
     */
    private void setupDayData(int year, int month, int day) {
        setTexTimeText(year, month, day);
        showProgress(mContext, getString(R.string.getting_plant_chart));
        // Each call replaces mRequest with the newest request; replies are drawn by mCallback as a
        // line chart.
        mRequest = SolarAPI.GetPowerCurve(mId, year, month, day, mCallback);
    }

    /**
     * 获取历史数据
     */
    private void setupHistoryData(String timeUnit, String startTime, String endTime) {
        showProgress(mContext, getString(R.string.getting_plant_chart));
        // timeUnit is the granularity of the bars, and the format of startTime and endTime must
        // match it ("yyyyMMdd", "yyyyMM" or "yyyy" as the callers build them).
        mRequest = SolarAPI.GetHistoryPower(
                mId, timeUnit, startTime, endTime, mPowerCallback);
    }

    private final StringCallback mCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            showToastShort(mContext, R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonPowerCurve powerCurves = GsonUtils.toBean(JsonPowerCurve.class, response);
            if (handleResponseStatus(mContext, powerCurves)) {
                // An empty list only raises a toast; matchData and drawing still run, so the chart
                // is redrawn from whatever matchData yields.
                if (powerCurves.data.powers == null || powerCurves.data.powers.size() <= 0) {
                    showToastLong(mContext, R.string.not_obtain_current_date_data);
                }
                powerCurves.data.matchData();
                LineOption lineOption = initLineOption(powerCurves.data);
                drawLineCharts(lineOption);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Closes the progress dialog opened before each request, on error as well as success.
            dismissProgress();
        }
    };

    /**
     * Builds an area line chart of one series: the x-axis labels and y values come from the
     * PowerCurve after matchData has run.
     */
    private LineOption initLineOption(JsonPowerCurve.PowerCurve powerCurve) {
        return new LineOption.Builder()
                .setLegendData(getLineChartLegendNames())
                .setColor(getLineChartColors())
                .setYAxisName(getString(R.string.power_unit))
                .setYAxisLabelFormatter("{value} ")
                .setXAxisData(powerCurve.getxBarValue())
                .setChartType("line")
                .setSeriesAreaStyle()
                .setSeriesAreaStyleColor("#09ba86")
                .setSeriesData(powerCurve.getyBarEntry())
                .build();
    }

    /**
     * 获取曲线图 legend names
     */
    private List<String> getLineChartLegendNames() {
        List<String> legends = new ArrayList<>();
        legends.add(getString(R.string.power));
        return legends;
    }

    /**
     * 获取曲线图 色值
     */
    private List<String> getLineChartColors() {
        List<String> color = new ArrayList<>();
        color.add("#09ba86");
        return color;
    }

    private void drawLineCharts(LineOption lineOption) {
        String jsonResult = lineOptionToJson(lineOption);
        // 加载json数据，绘制图形
        if (mWebView != null) {
            // The JSON is put between single quotes in a javascript: URL calling drawPowerLines,
            // with a space appended before the closing quote.
            mWebView.loadUrl("javascript:drawPowerLines('" + jsonResult + " ');");
        }
    }

    /**
     * LineOption 转 Json
     */
    private String lineOptionToJson(LineOption lineOption) {
        if (lineOption == null) {
            // A null option sends an empty string to the page rather than failing.
            return "";
        } else {
            Gson gson = new Gson();
            return gson.toJson(lineOption);
        }
    }

    /**
     * Handles month, year and all-time history replies, drawing them as a bar chart.
     */
    private final StringCallback mPowerCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            showToastShort(mContext, R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonHistoryEnergy result = GsonUtils.toBean(JsonHistoryEnergy.class, response);
            if (handleResponseStatus(mContext, result)) {
                // As with the power curve, an empty period is drawn after the toast rather than
                // skipped.
                if (result.data.energys == null || result.data.energys.size() <= 0) {
                    showToastLong(mContext, R.string.time_period_no_data);
                }
                matchHistoryData(result.data);
                BarOption barOption = initBarChart(result.data);
                drawBarCharts(barOption);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            dismissProgress();
        }
    };

    /**
     * 完善历史数据
     */
    private void matchHistoryData(JsonHistoryEnergy.EnergyData energyData) {
        // Fills the series over the range the mode covers; it reads chooseDate and mCurrentType
        // when the reply arrives, not when the request was sent.
        switch (mCurrentType) {
            case UNIT_MONTH:
                // Month view spans day 1 to the cursor month's length, e.g. 1 to 29 for February
                // 2024; the last two arguments to matchData differ per mode and pass through
                // unchanged.
                int monthDay = chooseDate.getActualMaximum(Calendar.DAY_OF_MONTH);
                energyData.matchData(1, monthDay, 6, 8);
                break;
            case UNIT_YEAR:
                energyData.matchData(1, 12, 4, 6);
                break;
            default:
                // UNIT_ALL, and any other mode, spans CREATE_YEAR through the year stored when the
                // mode was chosen.
                energyData.matchData(CREATE_YEAR, mTodayYear, 0, 4);
                break;
        }
    }

    private BarOption initBarChart(JsonHistoryEnergy.EnergyData energyData) {
        return new BarOption.Builder()
                .setLegendData(getBarChartLegendNames())
                .setColor(getBarChartColor())
                .setYAxisName(getString(R.string.Power_generation_unit))
                .setYAxisLabelFormatter("{value} ")
                .setXAxisData(energyData.getxBarValue())
                .setChartType("bar")
                .setSeriesData(energyData.getyBarValue())
                .build();
    }

    /**
     * 获取柱状图 legend names
     */
    private String getLegendName(String type) {
        String legendName;
        // Month view shows daily bars, year view monthly bars, and every other mode yearly bars.
        switch (type) {
            case UNIT_MONTH:
                legendName = getString(R.string.daily_energy);
                break;
            case UNIT_YEAR:
                legendName = getString(R.string.month_energy);
                break;
            default:
                legendName = getString(R.string.year_energy);
                break;
        }
        return legendName;
    }

    private List<String> getBarChartLegendNames() {
        List<String> legends = new ArrayList<>();
        // Read from mCurrentType while the reply is handled, so the legend follows the mode
        // current at that moment.
        legends.add(getLegendName(mCurrentType));
        return legends;
    }

    /**
     * 获取柱状图 色值
     */
    private List<String> getBarChartColor() {
        List<String> color = new ArrayList<>();
        color.add("#1e8bc3");
        return color;
    }

    private void drawBarCharts(BarOption barOption) {
        String jsonResult = barOptionToJson(barOption);
        // 加载json数据，绘制图形
        if (mWebView != null) {
            // Bars go through the same drawPowerLines script call as the line chart; the
            // serialized option says which chart type to draw.
            mWebView.loadUrl("javascript:drawPowerLines('" + jsonResult + " ');");
        }
    }

    /**
     * BarOption 转 Json
     */
    private String barOptionToJson(BarOption barOption) {
        if (barOption == null) {
            return "";
        } else {
            Gson gson = new Gson();
            return gson.toJson(barOption);
        }
    }

    @Override
    public void onClick(View v) {
        // Routes each of the seven registered views to its handler; other ids are ignored.
        int i = v.getId();
        if (i == R.id.radio_day) {
            clickDay();


        } else if (i == R.id.radio_month) {
            clickMonth();


        } else if (i == R.id.radio_year) {
            clickYear();


        } else if (i == R.id.radio_all) {
            clickAll();


        } else if (i == R.id.linear_left) {
            clickLeft();


        } else if (i == R.id.linear_right) {
            clickRight();


        } else if (i == R.id.choose) {
            showTimePicker();


        }
    }

    private void clickDay() {
        refreshCurrentDateAndType(UNIT_DAY);
        setupDayData(mTodayYear, mTodayMonth, mTodayDay);
    }

    private void clickMonth() {
        refreshCurrentDateAndType(UNIT_MONTH);
        // Both ends are "yyyyMMdd" strings: May 2023 gives "20230501" to "20230531".
        String month = String.format(Locale.CHINA, "%02d", mTodayMonth);
        String startDate = mTodayYear + month + "01";
        // Takes the month length from a fresh Calendar, which matches chooseDate just after
        // refreshCurrentDateAndType reset it to now.
        String endDate = mTodayYear + month + Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
        mTexTime.setText(mTodayYear + "-" + month);
        setupHistoryData("day", startDate, endDate);
    }

    private void clickYear() {
        refreshCurrentDateAndType(UNIT_YEAR);
        // Year view asks for monthly values as "yyyyMM" strings, e.g. "202301" to "202312".
        String startMonth = mTodayYear + "01";
        String endMonth = mTodayYear + "12";
        String time = "" + mTodayYear;
        mTexTime.setText(time);
        setupHistoryData("month", startMonth, endMonth);
    }

    private void clickAll() {
        refreshCurrentDateAndType(UNIT_ALL);
        String time = "" + mTodayYear;
        mTexTime.setText(time);
        // Asks for yearly totals from CREATE_YEAR through the current year.
        setupHistoryData("year", "" + CREATE_YEAR, "" + mTodayYear);
    }

    private void clickLeft() {
        // UNIT_ALL has no case, so the left arrow does nothing in the all-time view; clickRight
        // behaves the same way.
        switch (mCurrentType) {
            case UNIT_DAY:
                clickLeftReferDay();
                break;
            case UNIT_MONTH:
                clickLeftReferMonth();
                break;
            case UNIT_YEAR:
                clickLeftReferYear();
                break;
        }
    }

    private void clickLeftReferDay() {
        // Steps back first and checks afterwards: 2017-01-01 becomes 2016-12-31, fails the year
        // check and is moved forward again.
        chooseDate.add(Calendar.DAY_OF_MONTH, -1);
        int year = chooseDate.get(Calendar.YEAR);
        int month = chooseDate.get(Calendar.MONTH) + 1;
        int day = chooseDate.get(Calendar.DAY_OF_MONTH);
        if (year < CREATE_YEAR) {
            showToastShort(mContext, R.string.invalid_time_period_less_2017);
            chooseDate.add(Calendar.DAY_OF_MONTH, 1);
        } else {
            setupDayData(year, month, day);
        }
    }

    private void clickLeftReferMonth() {
        // Calendar clamps the day when stepping, e.g. March 31 becomes February 28 or 29, which
        // the next two sets overwrite anyway.
        chooseDate.add(Calendar.MONTH, -1);
        if (chooseDate.get(Calendar.YEAR) < CREATE_YEAR) {
            showToastShort(mContext, R.string.invalid_time_period_less_2017);
            chooseDate.add(Calendar.MONTH, 1);
        } else {
            // The end date comes from the last day and the start from day 1, leaving the cursor on
            // day 1 of the new month.
            chooseDate.set(Calendar.DAY_OF_MONTH, chooseDate.getActualMaximum(Calendar.DAY_OF_MONTH));
            String endTime = DateFormatUtil.DateToyMd(chooseDate);
            chooseDate.set(Calendar.DAY_OF_MONTH, 1);
            String startTime = DateFormatUtil.DateToyMd(chooseDate);
            // The label takes the first four characters of startTime as the year and pads the
            // month from the cursor.
            mTexTime.setText(startTime.substring(0, 4)
                    + "-"
                    + String.format(Locale.CHINA, "%02d", chooseDate.get(Calendar.MONTH) + 1));
            setupHistoryData(UNIT_DAY, startTime, endTime);
        }
    }

    private void clickLeftReferYear() {
        chooseDate.add(Calendar.YEAR, -1);
        int year = chooseDate.get(Calendar.YEAR);
        // Only years from CREATE_YEAR on are requested; an earlier year is undone so the cursor
        // stays on the last valid year.
        if (year >= CREATE_YEAR) {
            String startTime = year + "01";
            String endTime = year + "12";
            String years = "" + year;
            mTexTime.setText(years);
            setupHistoryData(UNIT_MONTH, startTime, endTime);
        } else {
            showToastShort(mContext, R.string.invalid_time_period_less_2017);
            chooseDate.add(Calendar.YEAR, 1);
        }
    }

    private void clickRight() {
        switch (mCurrentType) {
            case UNIT_DAY:
                clickRightReferDay();
                break;
            case UNIT_MONTH:
                clickRightReferMonth();
                break;
            case UNIT_YEAR:
                clickRightReferYear();
                break;
        }
    }

    private void clickRightReferDay() {
        chooseDate.add(Calendar.DAY_OF_MONTH, 1);
        // If isOverDate returns true for the stepped cursor against the stored today fields, the
        // step is undone and a toast is shown.
        if (DateFormatUtil.isOverDate(chooseDate, mTodayYear, mTodayMonth, mTodayDay)) {
            showToastShort(mContext, R.string.invalid_time_period);
            chooseDate.add(Calendar.DAY_OF_MONTH, -1);
        } else {
            int year = chooseDate.get(Calendar.YEAR);
            int month = chooseDate.get(Calendar.MONTH) + 1;
            int day = chooseDate.get(Calendar.DAY_OF_MONTH);
            setupDayData(year, month, day);
        }
    }

    private void clickRightReferMonth() {
        chooseDate.add(Calendar.MONTH, 1);
        if (DateFormatUtil.isOverDate(chooseDate, mTodayYear, mTodayMonth)) {
            showToastShort(mContext, R.string.invalid_time_period);
            chooseDate.add(Calendar.MONTH, -1);
        } else {
            // Sets day 1 before computing the end, so getActualMaximum measures the new month; the
            // cursor is left on its last day.
            chooseDate.set(Calendar.DAY_OF_MONTH, 1);
            String startTime = DateFormatUtil.DateToyMd(chooseDate);
            chooseDate.set(Calendar.DAY_OF_MONTH, chooseDate.getActualMaximum(Calendar.DAY_OF_MONTH));
            String endTime = DateFormatUtil.DateToyMd(chooseDate);
            mTexTime.setText(startTime.substring(0, 4)
                    + "-"
                    + String.format(Locale.CHINA, "%02d", chooseDate.get(Calendar.MONTH) + 1));
            setupHistoryData(UNIT_DAY, startTime, endTime);
        }
    }

    private void clickRightReferYear() {
        chooseDate.add(Calendar.YEAR, 1);
        // Same undo-on-refusal pattern as the other right steps, comparing only against the stored
        // year.
        if (DateFormatUtil.isOverDate(chooseDate, mTodayYear)) {
            showToastShort(mContext, R.string.invalid_time_period);
            chooseDate.add(Calendar.YEAR, -1);
        } else {
            String startYear = chooseDate.get(Calendar.YEAR) + "01";
            String endYear = chooseDate.get(Calendar.YEAR) + "12";
            String time = "" + chooseDate.get(Calendar.YEAR);
            mTexTime.setText(time);
            setupHistoryData(UNIT_MONTH, startYear, endYear);
        }
    }

    private void showTimePicker() {
        int year = chooseDate.get(Calendar.YEAR);
        // Passed unchanged, because DatePickerDialog also uses 0-based months.
        int month = chooseDate.get(Calendar.MONTH);
        int day = chooseDate.get(Calendar.DAY_OF_MONTH);
        final DatePickerDialog d = new DatePickerDialog(this.getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is 0-based from the picker, so one is added before the check and
                // before each request.
                if (DateFormatUtil.isOverDate(year, monthOfYear + 1, dayOfMonth)) {
                    showToastShort(mContext, R.string.choose_invalid_time);
                } else {
                    // This unpadded label such as "2023-5-7" is replaced by setupDayData or the
                    // month and year branches; in the all-time view no request is sent and it
                    // stays.
                    String day = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                    mTexTime.setText(day);
                    // The cursor follows the pick, so later arrow steps start from the picked
                    // date.
                    chooseDate.set(Calendar.YEAR, year);
                    chooseDate.set(Calendar.MONTH, monthOfYear);
                    chooseDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    switch (mCurrentType) {
                        case UNIT_DAY:
                            setupDayData(year, monthOfYear + 1, dayOfMonth);
                            break;
                        case UNIT_MONTH:
                            String s = String.valueOf(year) + String.format(Locale.CHINA, "%02d", monthOfYear + 1);
                            String startDate = s + "01";
                            // chooseDate was just set to the picked month, so its maximum is that
                            // month's length.
                            String endDate = s + chooseDate.getActualMaximum(Calendar.DAY_OF_MONTH);
                            mTexTime.setText(year + "-" + String.format(Locale.CHINA, "%02d", monthOfYear + 1));
                            setupHistoryData(UNIT_DAY, startDate, endDate);
                            break;
                        case UNIT_YEAR:
                            String startMonth = year + "01";
                            String endMonth = year + "12";
                            String time = "" + year;
                            mTexTime.setText(time);
                            setupHistoryData(UNIT_MONTH, startMonth, endMonth);
                            break;
                    }
                }
            }
        }, year, month, day);
        DatePicker dp = d.getDatePicker();
        // Limits the picker to 1 January 2017 through today; months here are 0-based, so 0 means
        // January.
        dp.setMinDate(new GregorianCalendar(2017,0,1).getTimeInMillis());
        dp.setMaxDate(new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).getTimeInMillis());
        d.setCancelable(true);
        d.setButton(DialogInterface.BUTTON_POSITIVE,getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Forwards to the dialog's own click handling, which reports the picked date to
                // the OnDateSetListener above.
                d.onClick(dialog, which);
            }
        });
        d.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });
        // The title matches the mode; the all-time view keeps the dialog's default title.
        switch (mCurrentType) {
            case PlantChartFragment.UNIT_DAY:
                d.setTitle(getString(R.string.set_check_date));
                break;
            case PlantChartFragment.UNIT_MONTH:
                d.setTitle(getString(R.string.set_check_month));
                break;
            case PlantChartFragment.UNIT_YEAR:
                d.setTitle(getString(R.string.set_check_year));
                break;
        }
        d.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Nulling the field makes drawLineCharts and drawBarCharts skip drawing if a reply
            // arrives after destruction.
            if (mWebView != null) {
                mWebView.removeAllViews();
                mWebView.destroy();
                mWebView = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
