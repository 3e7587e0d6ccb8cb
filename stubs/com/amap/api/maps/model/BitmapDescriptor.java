/*
 * Plain stand-in of the AMap map SDK (its native map renderer cannot run here): an image used as a
 * marker or my-location icon. Members the app uses only.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /**
     * May be null when the image could not be decoded.
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }
}
