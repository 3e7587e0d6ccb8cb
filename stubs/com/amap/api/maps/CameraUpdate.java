/*
 * Plain stand-in of the AMap map SDK (its native map renderer cannot run here): a change of the
 * camera, made by CameraUpdateFactory and applied by AMap.animateCamera. Each part left null keeps
 * the camera's current value.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 20f;

    private final LatLng mTarget;
    private final Float mZoom;
    private final Float mTilt;

    CameraUpdate(LatLng target, Float zoom, Float tilt) {
        mTarget = target;
        mZoom = zoom;
        mTilt = tilt;
    }

    CameraPosition applyTo(CameraPosition current) {
        LatLng target = mTarget != null ? mTarget : current.target;
        float zoom = mZoom != null ? Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, mZoom)) : current.zoom;
        float tilt = mTilt != null ? mTilt : current.tilt;
        return new CameraPosition(target, zoom, tilt, current.bearing);
    }
}
