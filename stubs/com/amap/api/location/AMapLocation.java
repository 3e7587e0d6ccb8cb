/*
 * Plain stand-in of the AMap location SDK (its positioning servers cannot be reached here): one
 * fix delivered by AMapLocationClient. Members the app uses only.
 */
package com.amap.api.location;

public class AMapLocation {
    /**
     * Error code of a good fix.
     */
    public static final int LOCATION_SUCCESS = 0;

    private final int mErrorCode;
    private final double mLatitude;
    private final double mLongitude;
    private final String mCountry;

    AMapLocation(int errorCode, double latitude, double longitude, String country) {
        mErrorCode = errorCode;
        mLatitude = latitude;
        mLongitude = longitude;
        mCountry = country;
    }

    /**
     * 0 for a good fix.
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /**
     * Null when the option asked for no address.
     */
    public String getCountry() {
        return mCountry;
    }
}
