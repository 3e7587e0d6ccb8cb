/*
 * Plain stand-in of the AMap map SDK (its native map renderer cannot run here): how the map's
 * my-location layer behaves. Members the app uses only, plus the getters the stand-in map reads.
 */
package com.amap.api.maps.model;

public final class MyLocationStyle {
    /**
     * Type 1: the first fix moves the camera to the device's position; later fixes only move the
     * dot.
     */
    public static final int TYPE_LOCATE = 1;

    private long mInterval = 1000;
    private int mMyLocationType = TYPE_LOCATE;
    private BitmapDescriptor mMyLocationIcon;

    /**
     * Time between fixes of the my-location layer, in ms.
     */
    public MyLocationStyle interval(long interval) {
        mInterval = interval;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        mMyLocationType = type;
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        mMyLocationIcon = icon;
        return this;
    }

    public long getInterval() {
        return mInterval;
    }

    public int getMyLocationType() {
        return mMyLocationType;
    }

    public BitmapDescriptor getMyLocationIcon() {
        return mMyLocationIcon;
    }
}
