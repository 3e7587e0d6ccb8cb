package com.lanmevia.solarsystem.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager holding the several pages of a screen (PlantActivity's four tabs). Pages swipe as in
 * a plain ViewPager; a child that calls requestDisallowInterceptTouchEvent, such as a chart
 * WebView during a horizontal drag, keeps the touch to itself.
 */
public class MultipleViewPager extends ViewPager {

    public MultipleViewPager(Context context) {
        super(context);
    }

    public MultipleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
