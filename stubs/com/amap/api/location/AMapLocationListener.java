/*
 * Plain stand-in of the AMap location SDK (its positioning servers cannot be reached here):
 * receives the fixes of an AMapLocationClient on the main thread. Members the app uses only.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
