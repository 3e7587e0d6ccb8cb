package com.lanmevia.solarsystem.util;

import android.util.SparseArray;
import android.view.View;

/**
 * 描述：通用的ViewHolder，在列表行的 tag 中缓存子控件，行被复用时不再调用 findViewById
 */

public class ViewHolder {

    /**
     * Finds the child with the given id under view, caching it in a SparseArray kept as the
     * view's tag. The view's tag must not be used for anything else.
     *
     * @param view 列表行（或对话框）的根View
     * @param id   子控件id
     * @return 子控件，找不到时为null
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
