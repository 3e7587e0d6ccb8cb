/*
 * Shows one device's readings for a single day as a line chart drawn by JavaScript inside a
 * WebView, with a grid of quantities to choose from. onCreate reads the device id and loads a
 * local chart page. The day's report is requested only after that page finishes loading, so the
 * page's drawing function exists when results arrive. The report callback stores one series per
 * quantity, builds the time labels for the x axis, fills the grid and draws the first series;
 * tapping a grid cell redraws the chart with that cell's series. The arrows and the date picker
 * move mChooseDate and request the report again.
 */
package com.lanmevia.solarsystem.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanmevia.solarechart.chart.LineChart;
import com.lanmevia.solarechart.option.LineOption;
import com.lanmevia.solarsystem.R;
import com.lanmevia.solarsystem.adapter.ReportGridAdapter;
import com.lanmevia.solarsystem.api.SolarAPI;
import com.lanmevia.solarsystem.app.BaseActivity;
import com.lanmevia.solarsystem.bean.JsonDeviceReport;
import com.lanmevia.solarsystem.util.DateFormatUtil;
import com.lanmevia.solarsystem.util.GsonUtils;
import com.lanmevia.solarsystem.util.LanguageUtil;
import com.lanmevia.solarsystem.view.GridViewExpanded;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import okhttp3.Call;

public class DeviceHistoryDataActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = DeviceHistoryDataActivity.class.getSimpleName();

    private Context mContext;
    /**
     * Device id from the intent; -1 means it was missing, and every request path checks for -1
     * before calling the server.
     */
    private int mDeviceID;
    /**
     * One series per selectable quantity, index-aligned with mGridDataList and the grid positions;
     * replaced on each report.
     */
    private List<LineChart> mTotalLineChartList;
    private Calendar mChooseDate;
    /**
     * Column index, within each data row, of the timestamp used for the x-axis labels.
     */
    private int mXAxisFlag;
    private List<String> mXAxisList;
    private List<String> mGridDataList;
    private TextView mTexChooseTime;
    private GridViewExpanded mGridView;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_history);
        mContext = this;
        initView();
        initData();
    }

    private void initView() {
        // 初始化Intent中传递的数据
        initIntentExtraData();
        // 初始化Toolbar
        initToolBar();
        // 初始化控件View
        initWidgetView();
        // 初始化需要点击View
        initOnClickView();
    }

    private void initIntentExtraData() {
        // finish() does not stop the rest of onCreate, so the views and chart page are still set
        // up when the id is missing; the mDeviceID checks keep the request from being sent.
        mDeviceID = getIntent().getIntExtra("device_id", -1);
        if (mDeviceID == -1) {
            showToastLong(R.string.plant_device_parameters_error);
            finish();
        }
    }

    private void initWidgetView() {
        // 初始化TextView
        initTextView();
        // 初始化GridView
        initGridView();
        // 初始化WebView
        initWebView();
    }

    private void initTextView() {
        mTexChooseTime = (TextView) findViewById(R.id.date);
    }

    private void initGridView() {
        mGridView = (GridViewExpanded) findViewById(R.id.grid_view);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mWebView = (WebView) findViewById(R.id.webview);
        if (mWebView != null) {
            mWebView.getSettings().setDefaultTextEncodingName("utf-8");
            mWebView.getSettings().setAllowFileAccess(true);
            // JavaScript is required because drawLineCharts draws by calling a page function
            // through a javascript: URL.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.setWebChromeClient(new WebChromeClient() {
            });
        }
    }

    private void initOnClickView() {
        findViewById(R.id.linear_left).setOnClickListener(this);
        findViewById(R.id.linear_right).setOnClickListener(this);
        findViewById(R.id.choose).setOnClickListener(this);
    }

    private void initData() {
        // 设置初始数据
        setInitData();
        // 初始化图表
        drawInitCharts();
        // 获取数据
        getReportData();
    }

    private void setInitData() {
        mXAxisFlag = 0;
        // Starts on today, keeping the current time of day, which clickRight relies on when it
        // compares against now.
        mChooseDate = Calendar.getInstance();
        initList();
    }

    private void initList() {
        mTotalLineChartList = new ArrayList<>();
        mXAxisList = new ArrayList<>();
        mGridDataList = new ArrayList<>();
    }

    private void drawInitCharts() {
        // url拼接数据在加载完成后执行
        mWebView.loadUrl("file:///android_asset/echart/history_date.html");
    }

    private void getReportData() {
        // Deferring the first request to onPageFinished means drawPowerLines is defined before any
        // response tries to call it.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                showPDialog(getString(R.string.getting_plant_chart));
                setChooseTimeText();
                if (mDeviceID != -1) {
                    getDeviceReportData();
                }
            }
        });
    }

    private void setChooseTimeText() {
        String time = DateFormatUtil.DateToy_M_d(mChooseDate);
        mTexChooseTime.setText(time);
    }

    private void getDeviceReportData() {
        // The request uses a different DateFormatUtil format from the one shown in mTexChooseTime.
        String date = DateFormatUtil.DateToyMd(mChooseDate);
        String lang = LanguageUtil.getLangName();
        String language = LanguageUtil.getLanguageName();
        // The reply goes to mReportCallback, whose onAfter dismisses the progress dialog shown
        // before this call.
        SolarAPI.GetDeviceReport(mDeviceID, date, lang, language, mReportCallback);
    }

    private void gridViewFillData(List<String> gridDataList) {
        // Copied into the field list so getYAxisName can look up a quantity name by grid position.
        mGridDataList.clear();
        mGridDataList.addAll(gridDataList);
        // A new adapter is built for each report; the click listener captures it, so the highlight
        // tracks the adapter currently shown.
        final ReportGridAdapter mGridAdapter = new ReportGridAdapter(mContext, mGridDataList);
        if (mGridView != null) {
            mGridView.setAdapter(mGridAdapter);
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mGridAdapter.setSelection(position);
                    // The clicked position indexes both mTotalLineChartList and mGridDataList, so
                    // both lists must have the same order and length.
                    LineOption lineOption = initLineOption(position);
                    drawLineCharts(lineOption);
                    mGridAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private final StringCallback mReportCallback = new StringCallback() {

        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            showToastShort(R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonDeviceReport result = GsonUtils.toBean(JsonDeviceReport.class, response);
            if (handleResponseStatus(mContext, result)) {
                // Empty data only shows a toast; the code still goes on to rebuild the grid and
                // redraw the chart.
                if (result.data.data == null || result.data.data.size() <= 0) {
                    showToastLong(R.string.not_data);
                }
                // Order matters: the series list and mXAxisFlag must be set before
                // fillLineChartData appends values into those series and reads the timestamp
                // column.
                mTotalLineChartList = result.data.selectLineChartData();
                mXAxisFlag = result.data.getXAxisFlag();
                gridViewFillData(result.data.getGridDataList());
                fillLineChartData(result.data.data);
                LineOption lineOption = initLineOption(0);
                drawLineCharts(lineOption);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // onAfter runs after both the success and the error path, so the progress dialog
            // always closes.
            dismissPDialog();
        }
    };

    /**
     * position selects the series together with its legend, y-axis name and unit; every series
     * shares mXAxisList as its x axis.
     */
    private LineOption initLineOption(int position) {
        return new LineOption.Builder()
                .setLegendData(getLineChartLegendNames(position))
                .setColor(getLineChartColors())
                .setYAxisName(getYAxisName(position))
                .setYAxisLabelFormatter(getYAxisLabelFormatter(position))
                .setXAxisData(mXAxisList)
                .setSeriesAreaStyle()
                .setSeriesAreaStyleColor("#09ba86")
                .setChartType("line")
                .setSeriesData(getSeriesData(position))
                .build();
    }

    private List<String> getLineChartLegendNames(int position) {
        List<String> legends = new ArrayList<>();
        // A null entry or a null legendNames gives an empty legend list.
        if (mTotalLineChartList.get(position) != null && mTotalLineChartList.get(position).legendNames != null) {
            legends.add(mTotalLineChartList.get(position).legendNames);
        }
        return legends;
    }

    private List<String> getLineChartColors() {
        List<String> color = new ArrayList<>();
        color.add("#09ba86");
        return color;
    }


    private String getYAxisName(int position) {
        return mGridDataList.get(position) != null ? mGridDataList.get(position) : "";
    }

    private String getYAxisLabelFormatter(int position) {
        // A unit of "kW" gives "{value} kW"; with no unit, "{value} " is used.
        return mTotalLineChartList.get(position) != null && mTotalLineChartList.get(position).unit != null ? "{value} " + mTotalLineChartList.get(position).unit : "{value} ";
    }

    private List<String> getSeriesData(int position) {
        // Returns the series' own list, which fillLineChartData has already filled.
        return mTotalLineChartList.get(position) != null && mTotalLineChartList.get(position).data != null ? mTotalLineChartList.get(position).data : new ArrayList<String>();
    }

    /**
     * Each row is a list of strings. Column mXAxisFlag holds the timestamp, and each series'
     * flagNum names the column holding its value. substring(11, 16) keeps characters 11 to 15, so
     * a "yyyy-MM-dd HH:mm:ss" value becomes "HH:mm". Shorter values throw.
     */
    private void fillLineChartData(List<List<String>> data) {
        mXAxisList.clear();
        int length = data == null ? 0 : data.size();
        for (int i = 0; i < length; i++) {
            mXAxisList.add(data.get(i).get(mXAxisFlag).substring(11, 16));
            int size = mTotalLineChartList.size();
            for (int j = 0; j < size; j++) {
                // One value per row goes into every series, so each series ends with as many
                // points as there are x labels.
                mTotalLineChartList.get(j).data.add(data.get(i).get(mTotalLineChartList.get(j).flagNum));
            }
        }
    }

    private void drawLineCharts(LineOption lineOption) {
        String jsonResult = lineOptionToJson(lineOption);
        String jsArgument = new Gson().toJson(jsonResult + " ").replace("%", "\\u0025");
        mWebView.loadUrl("javascript:drawPowerLines(" + jsArgument + ");");
    }

    private String lineOptionToJson(LineOption lineOption) {
        Gson gson = new Gson();
        return gson.toJson(lineOption);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_left:
                clickLeft();
                break;
            case R.id.linear_right:
                clickRight();
                break;
            case R.id.choose:
                showTimePicker();
                break;
            default:
                break;
        }
    }

    /**
     * Shared by both arrows and the date picker: it shows the progress dialog, updates the label
     * and requests the chosen day.
     */
    private void setChartsData() {
        if (mDeviceID != -1) {
            showPDialog(getString(R.string.getting_plant_chart));
            setChooseTimeText();
            getDeviceReportData();
        }
    }

    private void clickLeft() {
        // Steps back one day. If that lands before createYear, the step is undone, so the first
        // day of createYear is the earliest date the arrow reaches.
        mChooseDate.add(Calendar.DAY_OF_MONTH, -1);
        final int createYear = 2017;
        if (mChooseDate.get(Calendar.YEAR) < createYear) {
            showToastShort(R.string.invalid_time_period_less_2017);
            mChooseDate.add(Calendar.DAY_OF_MONTH, 1);
        } else {
            setChartsData();
        }
    }

    private void clickRight() {
        mChooseDate.add(Calendar.DAY_OF_MONTH, 1);
        Calendar nowCalendar = Calendar.getInstance();
        // Compares full instants, including the time of day taken when mChooseDate was created.
        // Stepping forward onto today passes, while stepping onto tomorrow is later than now and
        // is undone.
        if (nowCalendar.getTime().getTime() < mChooseDate.getTime().getTime()) {
            showToastShort(R.string.invalid_time_period);
            mChooseDate.add(Calendar.DAY_OF_MONTH, -1);
        } else {
            setChartsData();
        }
    }

    private void showTimePicker() {
        int year = mChooseDate.get(Calendar.YEAR);
        int month = mChooseDate.get(Calendar.MONTH);
        int day = mChooseDate.get(Calendar.DAY_OF_MONTH);
        //日期选择对话框
        final DatePickerDialog d = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                // isOverDate is given a 1-based month, while the picker's monthOfYear is 0-based.
                if (DateFormatUtil.isOverDate(year, monthOfYear + 1, dayOfMonth)) {
                    showToastShort(R.string.choose_invalid_time);
                } else {
                    String day = year + "-" + monthOfYear + "-" + dayOfMonth;
                    mTexChooseTime.setText(day);
                    // Only the date fields change; the time of day kept from creation stays, which
                    // clickRight's comparison relies on.
                    mChooseDate.set(Calendar.YEAR, year);
                    mChooseDate.set(Calendar.MONTH, monthOfYear);
                    mChooseDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    setChartsData();
                }
            }
        }, year, month, day);
        DatePicker dp = d.getDatePicker();
        int createYear = 2017;
        // GregorianCalendar months are 0-based, so month 0 with day 1 is the first day of
        // createYear.
        dp.setMinDate(new GregorianCalendar(createYear, 0, 1).getTimeInMillis());
        // The upper limit is today at midnight, built from the year, month and day of the current
        // date.
        dp.setMaxDate(new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).getTimeInMillis());
        d.setCancelable(true);
        d.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Forwarding to the dialog's own onClick makes the DatePickerDialog deliver the
                // picked date to the OnDateSetListener above.
                d.onClick(dialog, which);
            }
        });
        d.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        d.setTitle(getString(R.string.set_check_date));
        d.show();
    }
}
