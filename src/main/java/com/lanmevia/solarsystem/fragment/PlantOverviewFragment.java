/*
 * Shows one plant's summary figures and a chart of today's power output, which JavaScript draws in
 * a local HTML page inside a WebView. onCreateView runs initView, which reads the station id,
 * binds views and starts loading the chart page, and then initData, which stores today's date and
 * asks for plant information. Once the page finishes loading, its WebViewClient requests today's
 * power curve with that stored date. mChartCallback turns the response into a LineOption,
 * serializes it with Gson and hands it to the page's drawPowerLines function. Pull-to-refresh
 * repeats both requests, and a touch listener on the WebView decides when the pull gesture may
 * start.
 */
package com.lanmevia.solarsystem.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanmevia.solarechart.option.LineOption;
import com.lanmevia.solarsystem.R;
import com.lanmevia.solarsystem.api.SolarAPI;
import com.lanmevia.solarsystem.app.BaseFragment;
import com.lanmevia.solarsystem.bean.JsonPlant;
import com.lanmevia.solarsystem.bean.JsonPowerCurve;
import com.lanmevia.solarsystem.bean.Station;
import com.lanmevia.solarsystem.util.GsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;

public class PlantOverviewFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = PlantOverviewFragment.class.getSimpleName();

    private Context mContext;
    private View mView;
    private int mId;

    private TextView mTexUpdateTime;
    private TextView mTexTotalEnergy;
    private TextView mTexIncome;
    private TextView mTexDailyEnergy;
    private TextView mTexEquivalentTrees;
    private TextView mTexPower;
    private TextView mTexCarbonOffset;
    private TextView mTexIncomeUnit;
    private Button mBtnPlantInfor;

    private TextView mTexPlantName;
    private TextView mTexPlantCapacity;
    private TextView mTextDeviceCount;
    private TextView mTexPlantAddress;
    private TextView mTexCreateTime;
    private LinearLayout mLLPlantInfor;

    private WebView mWebView;
    private SwipeRefreshLayout mSwipeRL;

    /**
     * Raw screen coordinates of the last ACTION_DOWN, used to tell vertical drags from horizontal
     * ones.
     */
    private int lastX;
    private int lastY;

    /**
     * Date sent with the power curve request; the month is 1-based.
     */
    private int mTodayDay;
    private int mTodayMonth;
    private int mTodayYear;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_plant_overview, container, false);
        mContext = getActivity();
        initView();
        initData();
        return mView;
    }

    private void initView(){
        getIntentExtraData();
        initTextView();
        initPlantInforView();
        setOnClickView();
        initWebView();
        initSwipeRefreshLayout();
    }

    private void getIntentExtraData(){
        mId = getArguments().getInt("station_id", -1);
        if(mId == -1){
            showToastShort(mContext, R.string.plant_summary_parameters_error);
            // The activity finishes, but setup continues; requestPlantInfor skips its request
            // while the id is -1.
            getActivity().finish();
        }
    }

    private void initTextView(){
        mTexUpdateTime = (TextView)mView.findViewById(R.id.update_time);
        mTexTotalEnergy = (TextView)mView.findViewById(R.id.total_energy);
        mTexIncome = (TextView)mView.findViewById(R.id.total_income);
        mTexDailyEnergy = (TextView)mView.findViewById(R.id.daily_energy);
        mTexEquivalentTrees = (TextView)mView.findViewById(R.id.tree);
        mTexPower = (TextView)mView.findViewById(R.id.power);
        mTexCarbonOffset = (TextView)mView.findViewById(R.id.carbon_offset);
        mTexIncomeUnit = (TextView)mView.findViewById(R.id.total_income_unit);
        mBtnPlantInfor = (Button)mView.findViewById(R.id.station_infor_button);
    }

    private void initPlantInforView(){
        Log.e(TAG, "initPlantInforView: main thread : " + Thread.currentThread().getName() );
        mLLPlantInfor = (LinearLayout) mView.findViewById(R.id.linear_plant_infor);
        mTexPlantName = (TextView)mView.findViewById(R.id.plant_name);
        mTexPlantCapacity = (TextView)mView.findViewById(R.id.plant_capacity);
        mTextDeviceCount = (TextView)mView.findViewById(R.id.device_count);
        mTexPlantAddress = (TextView)mView.findViewById(R.id.plant_address);
        mTexCreateTime = (TextView)mView.findViewById(R.id.plant_create_time);
    }

    private void setOnClickView(){
        mBtnPlantInfor.setOnClickListener(this);
    }

    private void initWebView(){
        mWebView = (WebView) mView.findViewById(R.id.webview);
        if(mWebView != null){
            setWebViewSetting();
            setWebViewTouchListener();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewSetting() {
        /**
         * WebSettings 是WebView 配置工具类
         */
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        //是否允许访问文件
        mWebView.getSettings().setAllowFileAccess(true);
        // JavaScript must be on for the chart page and for the javascript: URL used in
        // drawLineCharts.
        mWebView.getSettings().setJavaScriptEnabled(true);

        /**
         * WebChromeClient 主要辅助WebView 处理 javaScript的对话框 网站图标 网站标题 加载进度等
         * WebViewClient 主要辅助WebView 处理各种通知 请求事件 网页加载完成 网页加载报错等
         */
        mWebView.setWebChromeClient(new WebChromeClient() {});
        // Loading runs asynchronously, so initData, which runs after initView in the same
        // onCreateView call, has filled the date fields before onPageFinished reads them.
        mWebView.loadUrl("file:///android_asset/echart/todayPower.html");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The chart request waits for the page so that drawPowerLines exists when the
                // response calls it; a request sent earlier could reach a page without the
                // function.
                showProgress(mContext, getString(R.string.getting_plant_chart));
                mRequest = SolarAPI.GetPowerCurve(mId, mTodayYear, mTodayMonth, mTodayDay, mChartCallback);
            }
        });
    }

    /**
     * 让下拉刷新能适应webView的滑动事件
     */
    private void setWebViewTouchListener() {
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    // Keeps parents such as the refresh layout from taking the gesture away from
                    // the WebView, so pull-to-refresh is then controlled only through setEnabled
                    // below.
                    mWebView.getParent().requestDisallowInterceptTouchEvent(true);
                    // Each event starts with refresh enabled, so a tap or a horizontal drag leaves
                    // it on.
                    mSwipeRL.setEnabled(true);//默认激活下拉刷新
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            lastX = x;
                            lastY = y;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int offsetY = y - lastY;
                            int offsetX = x - lastX;
                            // A move counts as vertical when its vertical distance is larger. A
                            // down at (100, 200) and a move to (110, 260) give offsetX 10 and
                            // offsetY 60, so the move is vertical, and refresh then stays on only
                            // if the page is scrolled to its top (scrollY 0).
                            if (Math.abs(offsetX) < Math.abs(offsetY))//判定为垂直方向滑动
                            {
                                mSwipeRL.setEnabled((mWebView.getScrollY() == 0));//当前WebView已经是初始位置，激活下拉刷新，否则禁用
                            }
                            break;
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                // Returning false leaves the event to the WebView, so the page still scrolls and
                // handles its own touches.
                return false;
            }
        });
    }

    private void initSwipeRefreshLayout(){
        mSwipeRL = (SwipeRefreshLayout)mView.findViewById(R.id.swipeRefresh);
        mSwipeRL.setColorSchemeResources(R.color.theme_color);
        mSwipeRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe indicator is stopped at once; the progress view started below shows
                // progress instead.
                mSwipeRL.setRefreshing(false);
                SolarAPI.GetPlantInfor(mId, mCallback);
                // The date is read again so that a refresh after midnight asks for the new day's
                // curve.
                refreshCurrentDate();
                showProgress(mContext, getString(R.string.getting_plant_chart));
                SolarAPI.GetPowerCurve(mId, mTodayYear, mTodayMonth, mTodayDay, mChartCallback);
            }
        });
    }

    /**
     * 初始化当前时间信息
     */
    private void refreshCurrentDate() {
        mTodayYear = Calendar.getInstance().get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so March yields 2 and is sent as 3.
        mTodayMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        mTodayDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    private void initData(){
        refreshCurrentDate();
        requestPlantInfor();
    }

    private void requestPlantInfor() {
        if(mId != -1){
            // mRequest holds the plant-info call until the chart call made from onPageFinished
            // overwrites it.
            showProgress(getActivity(), getString(R.string.getting_plant_information));
            mRequest = SolarAPI.GetPlantInfor(mId, mCallback);
        }
    }

    private void fillData(Station data) {
        fillOverViewData(data);
        fillPlantInforData(data);
    }

    /**
     * 填充概览信息
     */
    private void fillOverViewData(Station data) {
        mTexUpdateTime.setText(data.getLastUpdateTime(mContext));
        mTexTotalEnergy.setText(data.getTotalEnergy());
        mTexIncome.setText(data.getTotalProfit());
        mTexIncomeUnit.setText(data.getCurrencySymbol(mContext));
        mTexDailyEnergy.setText(data.getDayEnergy());
        mTexEquivalentTrees.setText(data.getPlantNum());
        mTexPower.setText(data.getCurrentPower());
        mTexCarbonOffset.setText(data.getReduce());
    }

    /**
     * 填充电站信息
     */
    private void fillPlantInforData(Station data) {
        mTexPlantName.setText(data.stationName);
        mTexPlantCapacity.setText(data.getCapacity());
        mTextDeviceCount.setText(data.getDeviceCount());
        mTexPlantAddress.setText(data.address);
        mTexCreateTime.setText(data.createDate);
    }

    /**
     * Builds a single-series line chart with one legend name and one colour, the same green as the
     * area fill. The x labels and y values come from the curve after matchData has run on it.
     */
    private LineOption initLineOption(JsonPowerCurve.PowerCurve powerCurve){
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

    private List<String> getLineChartLegendNames(){
        List<String> legends = new ArrayList<>();
        legends.add(getString(R.string.power));
        return legends;
    }

    private List<String> getLineChartColors(){
        List<String> color = new ArrayList<>();
        color.add("#09ba86");
        return color;
    }

    private final StringCallback mChartCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            showToastShort(mContext, R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonPowerCurve powerCurves = GsonUtils.toBean(JsonPowerCurve.class, response);
            if (handleResponseStatus(mContext, powerCurves)) {
                // An empty curve only shows a notice; the option is still built and sent to the
                // page.
                if(powerCurves.data.powers == null || powerCurves.data.powers.size() <=0){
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
            // Runs after success or error, so the progress shown before each chart request closes
            // either way.
            dismissProgress();
        }
    };

    private void drawLineCharts(LineOption lineOption){
        String jsonResult = lineOptionToJson(lineOption);
        if(mWebView != null){
            mWebView.loadUrl("javascript:drawPowerLines('" + jsonResult + " ');");
        }
    }

    private String lineOptionToJson(LineOption lineOption){
        if(lineOption == null){
            return "";
        }else {
            Gson gson = new Gson();
            return gson.toJson(lineOption);
        }
    }

    private final StringCallback mCallback = new StringCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            showToastShort(mContext, R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            // The parsed data fills both the overview figures and the plant-detail panel in one
            // step. Nothing is shown when handleResponseStatus rejects the response.
            JsonPlant jsonPlant = GsonUtils.toBean(JsonPlant.class, response);
            if (handleResponseStatus(mContext, jsonPlant)) {
                fillData(jsonPlant.data);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.station_infor_button:
                clickPlantInfor();
                break;
        }
    }

    /**
     * 响应点击展示电站信息
     */
    private void clickPlantInfor() {
        // Toggles the detail panel. INVISIBLE keeps its layout space, so opening and closing
        // doesn't shift the other views; while the panel is open the button loses its label and
        // shows the close drawable.
        if(mLLPlantInfor.getVisibility() == View.VISIBLE){
            mLLPlantInfor.setVisibility(View.INVISIBLE);
            mBtnPlantInfor.setText(getString(R.string.station_infor_button));
            mBtnPlantInfor.setBackgroundResource(R.drawable.theme_circle);
        }else {
            mLLPlantInfor.setVisibility(View.VISIBLE);
            mBtnPlantInfor.setText("");
            mBtnPlantInfor.setBackgroundResource(R.drawable.theme_circle_close);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if(mWebView != null){
                mWebView.removeAllViews();
                mWebView.destroy();
                // Clearing the field makes drawLineCharts skip a chart response that arrives after
                // the fragment is destroyed.
                mWebView = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
