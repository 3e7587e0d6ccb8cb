/*
 * Plain stand-in of the AMap search SDK (its geocoding servers cannot be reached here): reverse
 * geocoding. With no address data, the address of a point is computed from the point itself: its
 * coordinates with hemispheres, e.g. "22.543096° N, 114.057865° E"; province and city are empty.
 * The answer comes on the main thread with code 1000 (success), as from the SDK. Members the app
 * uses only.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

public class GeocodeSearch {
    /**
     * Coordinate kind of AMap's own (map) coordinates.
     */
    public static final String AMAP = "autonavi";
    /**
     * Result code of a successful search.
     */
    public static final int CODE_SUCCESS = 1000;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int resultCode);

        void onGeocodeSearched(GeocodeResult result, int resultCode);
    }

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener mListener;

    public GeocodeSearch(Context context) {
        mContext = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        mListener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final RegeocodeResult result = new RegeocodeResult(query,
                new RegeocodeAddress(formatPoint(query.getPoint()), "", ""));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                OnGeocodeSearchListener listener = mListener;
                if (listener != null) {
                    listener.onRegeocodeSearched(result, CODE_SUCCESS);
                }
            }
        });
    }

    private static String formatPoint(LatLonPoint point) {
        double lat = point.getLatitude();
        double lon = point.getLongitude();
        return String.format(Locale.US, "%.6f\u00b0 %s, %.6f\u00b0 %s",
                Math.abs(lat), lat < 0 ? "S" : "N", Math.abs(lon), lon < 0 ? "W" : "E");
    }
}
