/*
 * Plain stand-in of the AMap search SDK (its geocoding servers cannot be reached here): the
 * address found for a point. Members the app uses only.
 */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String mFormatAddress;
    private final String mProvince;
    private final String mCity;

    RegeocodeAddress(String formatAddress, String province, String city) {
        mFormatAddress = formatAddress;
        mProvince = province;
        mCity = city;
    }

    public String getFormatAddress() {
        return mFormatAddress;
    }

    public String getProvince() {
        return mProvince;
    }

    public String getCity() {
        return mCity;
    }
}
