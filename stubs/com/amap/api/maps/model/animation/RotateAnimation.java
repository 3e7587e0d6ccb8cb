/*
 * Plain stand-in of the AMap map SDK (its native map renderer cannot run here): turns a marker's
 * icon from one angle to another. Members the app uses only.
 */
package com.amap.api.maps.model.animation;

import com.amap.api.maps.model.Marker;

public class RotateAnimation extends Animation {
    private final float mFromDegrees;
    private final float mToDegrees;

    /**
     * The icon turns about its own centre; the pivot arguments are kept for the SDK's signature.
     */
    public RotateAnimation(float fromDegrees, float toDegrees, float pivotX, float pivotY, float pivotZ) {
        mFromDegrees = fromDegrees;
        mToDegrees = toDegrees;
    }

    @Override
    protected void apply(Marker marker, float fraction) {
        marker.setRotateAngle(mFromDegrees + (mToDegrees - mFromDegrees) * fraction);
    }
}
