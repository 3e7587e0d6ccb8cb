/*
 * Shows a live overview of one solar device: a main signal, four side signals with names and
 * icons, a loading or read-failed placeholder, and an alarm count that opens WarningRecordActivity
 * when tapped. Builder fills an OverViewParam, and create() passes it to a new fragment through
 * setParams, so params and the refresh listener are in place before onCreateView reads them.
 * Connection state arrives through a SolarDevice listener registered in setupData, which switches
 * between the placeholder and state layouts. Between onStart and onStop a Runnable re-posts itself
 * every 2000 ms, asking OnDataRefresh to write values into the views and rebinding the alert
 * count.
 */
package com.lanmevia.solarassist.device.device.common.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.device.common.activity.WarningRecordActivity;
import com.lanmevia.solarassist.device.solar.SolarDevice;

import java.util.Locale;

public class FragmentDeviceMainOverview extends Fragment implements View.OnClickListener {

    /**
     * Root of the inflated layout. It also posts and removes mRefreshRunnable on the UI thread's
     * queue.
     */
    private View mView;
    /**
     * Set by setParams before the view is created. setupData dereferences main and each of a to d,
     * so every signal must be present when onCreateView runs.
     */
    private OverViewParam mParams;
    private Context mContext;

    private LinearLayout mLayoutState;
    private LinearLayout mLayoutNoData;
    private TextView mTextStateTip;
    private TextView mTextRetry;
    private TextView mTextDeviceState;
    private TextView mTextAlarm;
    private TextView mTextRunningState;
    private TextView mTextSignalMain;
    private TextView mTextSignalA;
    private TextView mTextSignalB;
    private TextView mTextSignalC;
    private TextView mTextSignalD;
    private TextView mTextSignalAUnit;
    private TextView mTextSignalBUnit;
    private TextView mTextSignalCUnit;
    private TextView mTextSignalDUnit;
    private TextView mTextSignalAName;
    private TextView mTextSignalBName;
    private TextView mTextSignalCName;
    private TextView mTextSignalDName;
    private ImageView mImageSignalA;
    private ImageView mImageSignalB;
    private ImageView mImageSignalC;
    private ImageView mImageSignalD;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupView must run first, because it sets mContext and looks up every view that
        // setupData writes to.
        mView = inflater.inflate(R.layout.fragment_device_main_overview, container, false);
        setupView();
        setupData();
        return mView;
    }

    private void setupView() {
        // The hosting Activity, captured at view creation and used for resources and for the alarm
        // Intent.
        mContext = getActivity();

        mLayoutState = (LinearLayout) mView.findViewById(R.id.layout_state);
        mLayoutNoData = (LinearLayout) mView.findViewById(R.id.layout_nodata);
        mTextStateTip = (TextView) mView.findViewById(R.id.textview_state_tip);
        mTextRetry = (TextView) mView.findViewById(R.id.textview_retry);
        mTextDeviceState = (TextView) mView.findViewById(R.id.textview_device_state);
        mTextAlarm = (TextView) mView.findViewById(R.id.textview_alerm);
        // Only the alarm text is clickable, and onClick routes it by id.
        mTextAlarm.setOnClickListener(this);

        mTextRunningState = (TextView) mView.findViewById(R.id.textview_running_state);
        mTextSignalMain = (TextView) mView.findViewById(R.id.textview_signal_main);
        mTextSignalA = (TextView) mView.findViewById(R.id.textview_signal_a);
        mTextSignalB = (TextView) mView.findViewById(R.id.textview_signal_b);
        mTextSignalC = (TextView) mView.findViewById(R.id.textview_signal_c);
        mTextSignalD = (TextView) mView.findViewById(R.id.textview_signal_d);

        mTextSignalAUnit = (TextView) mView.findViewById(R.id.textview_signal_a_unit);
        mTextSignalBUnit = (TextView) mView.findViewById(R.id.textview_signal_b_unit);
        mTextSignalCUnit = (TextView) mView.findViewById(R.id.textview_signal_c_unit);
        mTextSignalDUnit = (TextView) mView.findViewById(R.id.textview_signal_d_unit);

        mTextSignalAName = (TextView) mView.findViewById(R.id.textview_signal_a_name);
        mTextSignalBName = (TextView) mView.findViewById(R.id.textview_signal_b_name);
        mTextSignalCName = (TextView) mView.findViewById(R.id.textview_signal_c_name);
        mTextSignalDName = (TextView) mView.findViewById(R.id.textview_signal_d_name);

        mImageSignalA = (ImageView) mView.findViewById(R.id.imageview_signal_a);
        mImageSignalB = (ImageView) mView.findViewById(R.id.imageview_signal_b);
        mImageSignalC = (ImageView) mView.findViewById(R.id.imageview_signal_c);
        mImageSignalD = (ImageView) mView.findViewById(R.id.imageview_signal_d);

    }

    private void setupData() {
        mTextSignalAName.setText(mParams.a.name);
        mTextSignalBName.setText(mParams.b.name);
        mTextSignalCName.setText(mParams.c.name);
        mTextSignalDName.setText(mParams.d.name);

        mImageSignalA.setImageResource(mParams.a.rsid);
        mImageSignalB.setImageResource(mParams.b.rsid);
        mImageSignalC.setImageResource(mParams.c.rsid);
        mImageSignalD.setImageResource(mParams.d.rsid);

        // The format arguments are the main name, a starting value of "0" and the unit.
        // mRefreshRunnable later hands this same TextView to refreshMain.
        String text = String.format(Locale.CHINA, mContext.getResources().getString(
                R.string.overview_main_signal), mParams.main.name, "0", mParams.main.unit);
        mTextSignalMain.setText(text);

        // The view starts as it would for device state 1: loading text, retry hidden, placeholder
        // shown and state layout hidden until state 3 arrives.
        mTextStateTip.setText(mContext.getResources().getString(R.string.activity_loading));
        mTextRetry.setVisibility(View.GONE);
        mLayoutNoData.setVisibility(View.VISIBLE);
        mLayoutState.setVisibility(View.GONE);

        // Registration happens only when a device exists. With no device, no state changes arrive
        // and the placeholder keeps its loading text.
        SolarDevice device = DeviceManager.getInstance().getDevice();
        if (device != null) {
            device.addOnDeviceStateNotifyListener(mDeviceStateNotifyListener);
        }
    }

    /**
     * Maps device states to the two layouts. State 1 shows the loading text, 2 shows the
     * read-failed text with retry and calls connect() again, 3 swaps in the state layout, and 4
     * only logs. Other values change nothing.
     */
    private final SolarDevice.OnDeviceStateNotifyListener mDeviceStateNotifyListener = new SolarDevice.OnDeviceStateNotifyListener() {

        @Override
        public void onDeviceStateNotify(int state) {
            if (state == 1) {
                mTextStateTip.setText(mContext.getResources().getString(R.string.activity_loading));
                mTextRetry.setVisibility(View.GONE);
                mLayoutNoData.setVisibility(View.VISIBLE);
                mLayoutState.setVisibility(View.GONE);
            } else if (state == 2) {
                mTextStateTip.setText(mContext.getResources().getString(R.string.activity_read_failed));
                mTextRetry.setVisibility(View.VISIBLE);
                mLayoutNoData.setVisibility(View.VISIBLE);
                mLayoutState.setVisibility(View.GONE);

                SolarDevice device = DeviceManager.getInstance().getDevice();
                if (device != null) {
                    // Exceptions from connect() are logged and swallowed, so the failed
                    // placeholder stays up until another state arrives.
                    try {
                        device.connect();
                    } catch (Exception e) {
                        Log.e("FragmentMain", "Exception e : " + e.toString());
                    }
                }
            } else if (state == 3) {
                mLayoutNoData.setVisibility(View.GONE);
                mLayoutState.setVisibility(View.VISIBLE);
            } else if (state == 4) {
                Log.w("FragmentMain", "state : 4");
            }
        }
    };

    /**
     * Example: size 0 shows the normal text and icon on the normal background. Size 7 shows "7 "
     * plus the number suffix. Size 150 exceeds 99 and shows the fixed 99 string instead. A
     * negative size takes the else branch and prints as is.
     */
    private void bindAlarmCount(int size) {
        if (size == 0) {
            mTextDeviceState.setText(mContext.getResources().getString(R.string.fragment_device_overview_normal));
            mTextDeviceState.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_view_well, 0, 0, 0);
            mLayoutState.setBackgroundResource(R.color.state_normal);
            mTextAlarm.setText(mContext.getResources().getString(R.string.fragment_device_overview_notwarn));
        } else {
            mTextDeviceState.setText(mContext.getResources().getString(R.string.fragment_device_overview_system_warn));
            // Clears the left drawable set by the normal branch, since the same view switches
            // between both states.
            mTextDeviceState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mLayoutState.setBackgroundResource(R.color.state_alerm);
            String str;
            if (size > 99) {
                str = mContext.getResources().getString(R.string.fragment_device_overview_99);
            } else {
                str = "" + size + " " + mContext.getResources().getString(R.string.fragment_device_overview_number);
            }
            mTextAlarm.setText(str);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first refresh runs 20 ms after start, and run() then reschedules itself every 2000
        // ms.
        mView.postDelayed(mRefreshRunnable, 20);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the callback ends the self-rescheduling chain. Without it, refreshes would keep
        // posting while the fragment is stopped.
        mView.removeCallbacks(mRefreshRunnable);
    }

    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            // The listener is optional. Without one, values keep what setupData set, but the alarm
            // count is still rebound.
            if (mOnDataRefresh != null) {
                mOnDataRefresh.refreshMain(mTextSignalMain, mTextRunningState);
                mOnDataRefresh.refreshA(mTextSignalA, mTextSignalAUnit);
                mOnDataRefresh.refreshB(mTextSignalB, mTextSignalBUnit);
                mOnDataRefresh.refreshC(mTextSignalC, mTextSignalCUnit);
                mOnDataRefresh.refreshD(mTextSignalD, mTextSignalDUnit);
            }
            SolarDevice device = DeviceManager.getInstance().getDevice();
            if (device != null) {
                bindAlarmCount(device.getAlertCount());
            }
            // The repost is unconditional, so only removeCallbacks in onStop ends the loop.
            mView.postDelayed(this, 2000);
        }
    };

    @Override
    public void onClick(View v) {
        // Only the alarm view is wired to this listener. Any other id falls through without
        // starting anything.
        Intent intent = new Intent();
        int id = v.getId();
        if (id == R.id.textview_alerm) {
            intent.setClass(mContext, WarningRecordActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Must be called before onCreateView. Builder.create does this through OverViewParam.apply.
     */
    public void setParams(OverViewParam params) {
        mParams = params;
    }

    private OnDataRefresh mOnDataRefresh;

    /**
     * Replaces any earlier listener, since only one is held. Passing null turns off value refresh.
     */
    public void addOnDataRefreshListener(OnDataRefresh listener) {
        mOnDataRefresh = listener;
    }

    /**
     * Each method receives a value view and a second view. For main that is the running-state
     * text, and for A to D it is the unit text beside the value.
     */
    public interface OnDataRefresh {
        void refreshMain(TextView valueView, TextView statusView);

        void refreshA(TextView valueView, TextView statusView);

        void refreshB(TextView valueView, TextView statusView);

        void refreshC(TextView valueView, TextView statusView);

        void refreshD(TextView valueView, TextView statusView);

    }

    public static class Builder {
        /**
         * This field is static, so all Builders share it. Each constructor replaces it, and a
         * fragment from create() keeps whichever object was current when create() ran.
         */
        private static OverViewParam params;

        /**
         * Constructing a Builder drops the reference to whatever the previous Builder configured.
         */
        public Builder() {
            params = new OverViewParam();
        }

        /**
         * The main signal gets no icon; rsid is set only for A to D.
         */
        public Builder setSignalMain(String name, String unit) {
            SolarSignal signal = new SolarSignal();
            signal.name = name;
            signal.unit = unit;
            params.main = signal;
            return this;
        }

        public Builder setSignalA(String name, String unit, @DrawableRes int rsid) {
            SolarSignal signal = new SolarSignal();
            signal.name = name;
            signal.unit = unit;
            signal.rsid = rsid;
            params.a = signal;
            return this;
        }

        public Builder setSignalB(String name, String unit, @DrawableRes int rsid) {
            SolarSignal signal = new SolarSignal();
            signal.name = name;
            signal.unit = unit;
            signal.rsid = rsid;
            params.b = signal;
            return this;
        }

        public Builder setSignalC(String name, String unit, @DrawableRes int rsid) {
            SolarSignal signal = new SolarSignal();
            signal.name = name;
            signal.unit = unit;
            signal.rsid = rsid;
            params.c = signal;
            return this;
        }

        public Builder setSignalD(String name, String unit, @DrawableRes int rsid) {
            SolarSignal signal = new SolarSignal();
            signal.name = name;
            signal.unit = unit;
            signal.rsid = rsid;
            params.d = signal;
            return this;
        }

        /**
         * create() copies this listener into the fragment. Setting it after create() changes
         * params but not the fragment's own mOnDataRefresh.
         */
        public Builder setOnDataRefresh(OnDataRefresh listener) {
            params.onDataRefresh = listener;
            return this;
        }

        /**
         * All four side signals and the main signal must be set before create(), because setupData
         * reads each of them when the view is built.
         */
        public FragmentDeviceMainOverview create() {
            FragmentDeviceMainOverview fragment = new FragmentDeviceMainOverview();
            params.apply(fragment);
            fragment.addOnDataRefreshListener(params.onDataRefresh);
            return fragment;
        }
    }

    @Override
    public void onDestroy() {
        // Clears both this fragment's listener and the one held by Builder.params, the object of
        // the most recently constructed Builder.
        mOnDataRefresh = null;
        Builder.params.onDataRefresh = null;
        SolarDevice device = DeviceManager.getInstance().getDevice();
        if (device != null) {
            Log.d("DeviceMainOverview", "onDestroy: device stop");
            // The device is stopped here on destroy, not in onStop. Between onStop and onDestroy,
            // only the refresh loop is halted.
            device.clearOnDeviceStateNotifyListener();
            device.stop();
        }
        super.onDestroy();
    }

}
