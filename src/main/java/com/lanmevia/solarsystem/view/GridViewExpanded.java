package com.lanmevia.solarsystem.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that takes the full height of all its rows instead of scrolling itself, for use inside
 * a ScrollView.
 */
public class GridViewExpanded extends GridView {

    public GridViewExpanded(Context context) {
        super(context);
    }

    public GridViewExpanded(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An AT_MOST height this large lets GridView measure every row; the two top bits are left
     * free for the MeasureSpec mode.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
