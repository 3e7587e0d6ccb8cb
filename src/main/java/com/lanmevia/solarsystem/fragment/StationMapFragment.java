/*
 * Shows the same station data as markers on an AMap MapView. onCreateView builds the map and then
 * requests the stations, and the fragment forwards onResume, onPause, onSaveInstanceState and
 * onDestroy to the map view. A successful non-empty response removes the markers from the previous
 * load, which are tracked in mStationMarkers. It then adds one spinning marker per own and shared
 * station, each holding its Station as the marker object. Tapping such a marker centres the camera
 * on it and opens StationInfoDialog; the refresh button repeats the request.
 */
package com.lanmevia.solarsystem.fragment;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.RotateAnimation;
import com.lanmevia.solarsystem.R;
import com.lanmevia.solarsystem.api.SolarAPI;
import com.lanmevia.solarsystem.app.BaseFragment;
import com.lanmevia.solarsystem.bean.JsonStation;
import com.lanmevia.solarsystem.bean.Station;
import com.lanmevia.solarsystem.util.GsonUtils;
import com.lanmevia.solarsystem.view.StationInfoDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class StationMapFragment extends BaseFragment implements AMap.OnMarkerClickListener, View.OnClickListener {
    private static final String TAG = StationListFragment.class.getSimpleName();

    private Context mContext;
    private View mView;
    private AMap aMap;
    private MapView mMapView = null;
    /**
     * Holds the most recently added marker; addAnimation acts on it, and removeOldMarker treats a
     * non-null value as a sign that markers were added.
     */
    private Marker marker;
    /**
     * Decoded once in setupView and shared by every station marker.
     */
    private BitmapDescriptor markerBitmap;
    private Station mCurrentStation;
    /**
     * Markers from the last load, kept so the next load can remove them from the map.
     */
    private final List<Marker> mStationMarkers = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_station_map, container, false);
        mContext = getActivity();
        setupView(savedInstanceState);
        setupData();
        return mView;
    }

    private void setupView(Bundle savedInstanceState) {
        mMapView = (MapView) mView.findViewById(R.id.map);
        // 此方法必须重写
        mMapView.onCreate(savedInstanceState);

        aMap = mMapView.getMap();

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(1);

        aMap.getUiSettings().setZoomControlsEnabled(false);
        // Replaces the default own-location icon with location_marker.
        BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.location_marker));
        myLocationStyle.myLocationIcon(bd);

        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        aMap.setOnMarkerClickListener(this);

        mView.findViewById(R.id.refresh).setOnClickListener(this);

        // setupView runs before setupData, so this icon is ready before any response reaches
        // addStationMarker.
        markerBitmap = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ico_map_marker));
    }

    private void setupData() {
        showPDialog(mContext, getString(R.string.get_stations_data));
        mRequest = SolarAPI.GetPlantList(mCallback);
    }

    private boolean checkListHaveData(List<Station> stations) {
        return stations != null && stations.size() > 0;
    }

    private void removeOldMarker() {
        if (marker != null) {
            // Both add methods attach a Station to every marker, so the loop removes all tracked
            // markers; the list is then cleared either way.
            List<Marker> markers = mStationMarkers;
            int size = markers.size();
            for (int i = 0; i < size; i++) {
                Marker marker = markers.get(i);
                if (marker.getObject() instanceof Station) {
                    marker.remove();
                }
            }
            markers.clear();
        }
    }

    private void addNewMarker(JsonStation station) {
        // Own stations are added before shared ones, the same order the list screen uses.
        addStationMarker(station.data.stations);
        addSharedStationMarker(station.data.sharedStations);
    }

    private void addStationMarker(List<Station> stations) {
        if (checkListHaveData(stations)) {
            int length = stations.size();
            for (int i = 0; i < length; i++) {
                double lat = stations.get(i).latitude;
                double lon = stations.get(i).longitude;
                LatLng latLng = new LatLng(lat, lon);

                final MarkerOptions markerOption = new MarkerOptions().position(latLng).draggable(false).title(stations.get(i).address).icon(markerBitmap);
                // Reassigning the field on each pass makes addAnimation target the marker just
                // created.
                marker = aMap.addMarker(markerOption);
                marker.setObject(stations.get(i));
                mStationMarkers.add(marker);
                addAnimation();
            }
        }
    }

    private void addSharedStationMarker(List<Station> shareStations) {
        if (checkListHaveData(shareStations)) {
            int length = shareStations.size();
            for (int i = 0; i < length; i++) {
                double lat = shareStations.get(i).latitude;
                double lon = shareStations.get(i).longitude;
                final LatLng latLng = new LatLng(lat, lon);

                final MarkerOptions markerOption = new MarkerOptions().position(latLng).draggable(false).title(shareStations.get(i).address).icon(markerBitmap);
                marker = aMap.addMarker(markerOption);
                // Flags a shared station as the list does, so the info dialog opens it as shared.
                shareStations.get(i).isCollect = true;
                marker.setObject(shareStations.get(i));
                mStationMarkers.add(marker);
                addAnimation();
            }
        }
    }

    private void addAnimation() {
        // Rotates from the marker's current angle to one full turn past it, over 1000 ms at
        // constant speed, so each marker spins once when it is added.
        Animation animation = new RotateAnimation(marker.getRotateAngle(), marker.getRotateAngle() + 360, 0, 0, 0);
        long duration = 1000L;
        animation.setDuration(duration);
        animation.setInterpolator(new LinearInterpolator());
        marker.setAnimation(animation);
        marker.startAnimation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map view is destroyed after the fragment's own onDestroy has run.
        mMapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        //在activity执行onResume时必须调用mMapView. onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        //在activity执行onPause时必须调用mMapView. onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView. onSaveInstanceState (outState)，实现地图生命周期管理
        mMapView.onSaveInstanceState(outState);
    }

    private final StringCallback mCallback = new StringCallback() {

        @Override
        public void onError(Call call, Exception e, int id) {
            Log.d(TAG, "onResponse e:" + e.toString());
            showToastShort(mContext, R.string.network_error);
        }

        @Override
        public void onResponse(String response, int id) {
            JsonStation stations = GsonUtils.toBean(JsonStation.class, response);
            // Markers are replaced only when the response is accepted and at least one list has
            // entries; an empty result leaves the previous markers on the map.
            if (handleResponseStatus(mContext, stations) && (checkListHaveData(stations.data.stations) || checkListHaveData(stations.data.sharedStations))) {
                removeOldMarker();
                addNewMarker(stations);
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // There is no swipe spinner on this screen, so only the dialog from setupData needs
            // dismissing.
            dismissPDialog();
        }

    };

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returns true only for markers that carry a Station, so the map's default click handling
        // runs for any other marker.
        boolean flag = false;

        if (marker.getObject() instanceof Station) {
            mCurrentStation = (Station) marker.getObject();
            showInfoWindow();
            flag = true;
        }
        return flag;
    }

    private void showInfoWindow() {
        // The coordinates are compared as exact doubles: the camera moves only when its target
        // differs from the station. Tapping the same station again after the camera has settled
        // there just logs.
        if (aMap.getCameraPosition().target.latitude == mCurrentStation.latitude && aMap.getCameraPosition().target.longitude == mCurrentStation.longitude) {
            Log.d(TAG, "showInfoWindow latitude:" + mCurrentStation.latitude + "   longitude:" + mCurrentStation.longitude);
        } else {
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(mCurrentStation.latitude, mCurrentStation.longitude)));
        }
        if (mCurrentStation != null) {
            // The dialog opens at once, while the camera animation may still be running.
            new StationInfoDialog(mContext, mCurrentStation).show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.refresh) {
            // The refresh goes through setupData, so the progress dialog shows again; markers
            // change only if the new result is non-empty.
            setupData();
        }
    }
}
