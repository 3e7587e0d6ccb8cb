/*
 * Inflates the realtime list header layout and sets its title text. Because attachToRoot is false,
 * the container only supplies layout parameters, and the caller must add the returned view itself.
 */
package com.lanmevia.solarassist.device.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;

public class HeaderView {
    public static View listHeaderView(Context mContext, ViewGroup container,String title){
        //輸入主内容
        LayoutInflater factory = LayoutInflater.from(mContext);
        View headerView = factory.inflate(R.layout.fragment_realtime_headview, container, false);
        TextView _title = (TextView)headerView.findViewById(R.id.title);
        _title.setText(title);
        return headerView;
    }
}
