/*
 * Plain stand-in of the AMap map SDK (its native map renderer and AMap's servers cannot run
 * here): the map behind a MapView. It keeps the markers in a list and the camera position, calls
 * the listeners the app sets (camera change, marker click) on the main thread, and runs the
 * my-location layer from the stand-in AMapLocationClient (style type 1: the first fix moves the
 * camera there). Members the app uses only, plus what MapView needs to draw and to pass on touch.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public final class AMap {

    public interface OnCameraChangeListener {
        /**
         * The camera is moving (or has jumped) to this position.
         */
        void onCameraChange(CameraPosition position);

        /**
         * The camera has stopped at this position.
         */
        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        /**
         * True when the click is handled; false lets the map centre on the marker.
         */
        boolean onMarkerClick(Marker marker);
    }

    static final float DEFAULT_ZOOM = 10f;

    private final Context mContext;
    private final MapView mMapView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), DEFAULT_ZOOM, 0, 0);

    private OnCameraChangeListener mOnCameraChangeListener;
    private OnMarkerClickListener mOnMarkerClickListener;

    private boolean mMyLocationEnabled;
    private MyLocationStyle mMyLocationStyle = new MyLocationStyle();
    private LatLng mMyLocation;
    private boolean mLocated;
    private AMapLocationClient mLocationClient;
    private boolean mResumed;
    private boolean mDestroyed;

    private final Marker.Host mMarkerHost = new Marker.Host() {
        @Override
        public void removeMarker(Marker marker) {
            mMarkers.remove(marker);
            mMapView.invalidate();
        }

        @Override
        public void invalidateMarker(Marker marker) {
            mMapView.invalidate();
        }
    };

    AMap(Context context, MapView mapView) {
        mContext = context;
        mMapView = mapView;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    /**
     * The stand-in has no animation frames: the camera jumps to the new position, then
     * onCameraChange and onCameraChangeFinish are posted to the main thread. A change that leaves
     * the camera where it is calls nothing.
     */
    public void animateCamera(CameraUpdate update) {
        final CameraPosition position = update.applyTo(mCameraPosition);
        if (position.equals(mCameraPosition)) {
            return;
        }
        mCameraPosition = position;
        mMapView.invalidate();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                OnCameraChangeListener listener = mOnCameraChangeListener;
                if (listener != null && !mDestroyed) {
                    listener.onCameraChange(position);
                    listener.onCameraChangeFinish(position);
                }
            }
        });
    }

    /**
     * The new marker is drawn at its options' position and keeps a link to them.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkerHost);
        mMarkers.add(marker);
        mMapView.invalidate();
        return marker;
    }

    /**
     * A new list of the markers on the map, in the order they were added. The stand-in map has no
     * tiles outside a visible region, so every marker counts as on the screen.
     */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(mMarkers);
    }

    /**
     * Shows the my-location layer and runs its fixes while the map is resumed.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && !mMyLocationEnabled) {
            mLocated = false;
        }
        mMyLocationEnabled = enabled;
        if (!enabled) {
            mMyLocation = null;
            mMapView.invalidate();
        }
        updateLocationLayer();
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        mMyLocationStyle = style;
        // a running layer picks up the new interval
        stopLocationLayer();
        updateLocationLayer();
        mMapView.invalidate();
    }

    // ---- used by MapView ----

    List<Marker> getMarkers() {
        return mMarkers;
    }

    LatLng getMyLocation() {
        return mMyLocationEnabled ? mMyLocation : null;
    }

    MyLocationStyle getMyLocationStyle() {
        return mMyLocationStyle;
    }

    void setCameraPosition(CameraPosition position) {
        mCameraPosition = position;
    }

    /**
     * The user drags the map: the camera follows at once and onCameraChange is called.
     */
    void onDrag(CameraPosition position) {
        mCameraPosition = position;
        mMapView.invalidate();
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChange(position);
        }
    }

    /**
     * The drag has ended where the camera is now.
     */
    void onDragEnd() {
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChangeFinish(mCameraPosition);
        }
    }

    /**
     * The user tapped a marker.
     */
    void onMarkerTapped(Marker marker) {
        boolean handled = mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker);
        if (!handled && !marker.isRemoved()) {
            animateCamera(CameraUpdateFactory.changeLatLng(marker.getPosition()));
        }
    }

    void onResume() {
        mResumed = true;
        updateLocationLayer();
    }

    void onPause() {
        mResumed = false;
        updateLocationLayer();
    }

    void onDestroy() {
        mDestroyed = true;
        updateLocationLayer();
        for (Marker marker : new ArrayList<>(mMarkers)) {
            marker.remove();
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    private void updateLocationLayer() {
        boolean run = mMyLocationEnabled && mResumed && !mDestroyed;
        if (run && mLocationClient == null) {
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setInterval(mMyLocationStyle.getInterval());
            option.setOnceLocation(false);
            mLocationClient = new AMapLocationClient(mContext.getApplicationContext());
            mLocationClient.setLocationOption(option);
            mLocationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation location) {
                    onMyLocation(location);
                }
            });
            mLocationClient.startLocation();
        } else if (!run) {
            stopLocationLayer();
        }
    }

    private void stopLocationLayer() {
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    private void onMyLocation(AMapLocation location) {
        if (location.getErrorCode() != AMapLocation.LOCATION_SUCCESS || !mMyLocationEnabled) {
            return;
        }
        mMyLocation = new LatLng(location.getLatitude(), location.getLongitude());
        if (!mLocated && mMyLocationStyle.getMyLocationType() == MyLocationStyle.TYPE_LOCATE) {
            mLocated = true;
            animateCamera(CameraUpdateFactory.changeLatLng(mMyLocation));
        }
        mMapView.invalidate();
    }
}
