/*
 * Shows a toolbar and a list whose rows are the gf10_120k_battery_test string array, drawn by
 * GF10_120KBatteryTestAdapter inside the activity_gf10_120k_rs485 layout.
 */
package com.lanmevia.solarassist.device.device.gf10_120k.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.gf10_120k.adapter.GF10_120KBatteryTestAdapter;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

public class GF10_120KBatteryTestActivity extends EBaseActivity {

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_gf10_120k_rs485);
        setupView();
    }

    private void setupView() {
        setupToolBar();
        // The adapter only gets static text, so no device read is started. If the layout has no
        // listview id, the screen shows no rows instead of throwing.
        GF10_120KBatteryTestAdapter mAdapter = new GF10_120KBatteryTestAdapter(mContext,getResources().getStringArray(R.array.gf10_120k_battery_test));
        ListView mListview = (ListView) findViewById(R.id.listview);
        if (mListview != null) {
            mListview.setAdapter(mAdapter);
        }
    }
}
