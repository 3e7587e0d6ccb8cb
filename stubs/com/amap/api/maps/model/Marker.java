/*
 * Plain stand-in of the AMap map SDK (its native map renderer cannot run here): a marker on the
 * map, made by AMap.addMarker from its MarkerOptions. Members the app uses only, plus what the
 * stand-in map needs to draw and remove it.
 */
package com.amap.api.maps.model;

import com.amap.api.maps.model.animation.Animation;

public final class Marker {

    /**
     * The map that holds the marker.
     */
    public interface Host {
        void removeMarker(Marker marker);

        /**
         * The marker's look changed (e.g. its angle during an animation).
         */
        void invalidateMarker(Marker marker);
    }

    private final MarkerOptions mOptions;
    private final Host mHost;
    private Object mObject;
    private float mRotateAngle;
    private Animation mAnimation;
    private boolean mRemoved;

    public Marker(MarkerOptions options, Host host) {
        mOptions = options;
        mHost = host;
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    public String getTitle() {
        return mOptions.getTitle();
    }

    public BitmapDescriptor getIcon() {
        return mOptions.getIcon();
    }

    public void setObject(Object object) {
        mObject = object;
    }

    public Object getObject() {
        return mObject;
    }

    /**
     * Angle in degrees the icon is turned by; 0 for a new marker.
     */
    public float getRotateAngle() {
        return mRotateAngle;
    }

    public void setRotateAngle(float rotateAngle) {
        mRotateAngle = rotateAngle;
        if (!mRemoved) {
            mHost.invalidateMarker(this);
        }
    }

    public void setAnimation(Animation animation) {
        mAnimation = animation;
    }

    /**
     * Runs the animation set with setAnimation, if any; must be called on a looper thread.
     */
    public void startAnimation() {
        if (mAnimation != null && !mRemoved) {
            mAnimation.start(this);
        }
    }

    /**
     * Takes the marker off its map; a second call does nothing.
     */
    public void remove() {
        if (mRemoved) {
            return;
        }
        mRemoved = true;
        if (mAnimation != null) {
            mAnimation.cancel();
        }
        mHost.removeMarker(this);
    }

    public boolean isRemoved() {
        return mRemoved;
    }
}
