/*
 * Plain stand-in of the AMap search SDK (its geocoding servers cannot be reached here): a point
 * to look up. Members the app uses only, plus the getters the stand-in geocoder reads.
 */
package com.amap.api.services.core;

public class LatLonPoint {
    private final double mLatitude;
    private final double mLongitude;

    public LatLonPoint(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
