/*
 * Shows a list of strings in a focusable popup that wraps its content and has a gray-stroke
 * background. The constructor saves the context, inflater and list before calling init, because
 * init and the adapter both depend on them. init inflates the layout, finds its ListView, and
 * attaches the inner adapter and the caller's click listener. The adapter reads the list given at
 * construction, so the position passed to the listener is an index into that same list.
 */
package com.lanmevia.solarsystem.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanmevia.solarsystem.R;

import java.util.List;

/**
 * 下拉选择列表弹窗
 */
public class SpinnerPopupWindow extends PopupWindow {
    private Context context;
    private LayoutInflater inflater;
    private List<String> mList;
    private LinearLayout mLinearLayout;

    public SpinnerPopupWindow(Context context, List<String> list, AdapterView.OnItemClickListener listener) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The list is kept by reference, so the adapter reads this same list object.
        this.mList = list;
        init(listener);

    }

    private void init(AdapterView.OnItemClickListener listener) {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.gray_stroke_rectangle);
        setBackgroundDrawable(drawable); // 设置PopupWindow的背景
        // mLinearLayout is still null here, so the layout is inflated with no parent.
        mLinearLayout = (LinearLayout) inflater.inflate(R.layout.view_spinner_popup_window, mLinearLayout, false);
        setContentView(mLinearLayout);

        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // Being focusable lets the popup take focus while it is shown.
        setFocusable(true);

        ListView mListView = (ListView) mLinearLayout.findViewById(R.id.listview);
        SpinnerAdapter mAdapter = new SpinnerAdapter();
        mListView.setAdapter(mAdapter);

        // The listener receives the clicked row's position, and getItemId returns that same value.
        mListView.setOnItemClickListener(listener);


    }

    /**
     * Caches the row's TextView so recycled rows skip findViewById.
     */
    private class ViewHolder {
        private TextView mTexUnitName;
    }

    private class SpinnerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when the ListView has no recycled view to offer.
            // Otherwise the cached holder is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_spinner_unit_name, parent, false);
                holder.mTexUnitName = (TextView) convertView.findViewById(R.id.unit_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mTexUnitName.setText(mList.get(position));
            return convertView;
        }

    }

}
