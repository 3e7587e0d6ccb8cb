package com.lanmevia.solarassist.resoure.util.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtil {

    /**
     * Fixes the height of a ListView inside a ScrollView to the sum of its rows (header views
     * included, as the ListView's adapter wraps them) plus the dividers between them, so every
     * row shows. A null ListView or one without an adapter is left as it is.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        if (listView == null) {
            return;
        }
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int count = listAdapter.getCount();
        int totalHeight = 0;
        for (int i = 0; i < count; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // n rows have n - 1 dividers; an empty list gets height 0.
        params.height = totalHeight + (count > 0 ? listView.getDividerHeight() * (count - 1) : 0);
        listView.setLayoutParams(params);
    }
}
