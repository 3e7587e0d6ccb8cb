/*
 * Plain stand-in of the AMap map SDK (its native map renderer cannot run here): an animation of a
 * marker, run by Marker.startAnimation over its duration with its interpolator. Members the app
 * uses only, plus start/cancel for Marker.
 */
package com.amap.api.maps.model.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.amap.api.maps.model.Marker;

public abstract class Animation {
    private long mDuration = 250;
    private Interpolator mInterpolator = new LinearInterpolator();
    private ValueAnimator mAnimator;

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    /**
     * Sets the marker to the state at the given interpolated fraction (0 = start, 1 = end).
     */
    protected abstract void apply(Marker marker, float fraction);

    /**
     * Starts the animation on the marker, stopping a run of this animation that is still going.
     */
    public void start(final Marker marker) {
        cancel();
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(mDuration);
        animator.setInterpolator(mInterpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                apply(marker, (Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimator == animator) {
                    mAnimator = null;
                }
            }
        });
        mAnimator = animator;
        apply(marker, 0f);
        animator.start();
    }

    public void cancel() {
        if (mAnimator != null) {
            ValueAnimator animator = mAnimator;
            mAnimator = null;
            animator.cancel();
        }
    }
}
