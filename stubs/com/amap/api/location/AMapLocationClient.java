/*
 * Plain stand-in of the AMap location SDK (its positioning servers and radios cannot be used
 * here): delivers fixes to the listener on the main thread. The device's position is a fixed
 * point, set for the whole process with setStandInLocation (default: the Royal Observatory,
 * Greenwich). Members the app uses only, plus that setter.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private static volatile double sLatitude = 51.477928;
    private static volatile double sLongitude = -0.001545;
    private static volatile String sCountry = "United Kingdom";

    /**
     * Sets the position every client reports from its next fix on.
     */
    public static void setStandInLocation(double latitude, double longitude, String country) {
        sLatitude = latitude;
        sLongitude = longitude;
        sCountry = country;
    }

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private AMapLocationListener mListener;
    private boolean mStarted;

    private final Runnable mFixTask = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            AMapLocationClientOption option = mOption;
            if (option.isOnceLocation()) {
                mStarted = false;
            } else {
                mHandler.postDelayed(this, option.getInterval());
            }
            AMapLocation location = new AMapLocation(AMapLocation.LOCATION_SUCCESS, sLatitude, sLongitude,
                    option.isNeedAddress() ? sCountry : null);
            AMapLocationListener listener = mListener;
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
        mContext = context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    /**
     * The first fix is posted at once; in continuous mode the next ones follow every interval.
     */
    public void startLocation() {
        mHandler.removeCallbacks(mFixTask);
        mStarted = true;
        mHandler.post(mFixTask);
    }

    public void stopLocation() {
        mStarted = false;
        mHandler.removeCallbacks(mFixTask);
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }
}
