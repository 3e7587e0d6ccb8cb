/*
 * Lists the text of each current alert signal of the cached SolarDevice, and shows the
 * android.R.id.empty view when there are none.
 */
package com.lanmevia.solarassist.device.device.common.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.device.common.adapter.WarningRecordAdapter;
import com.lanmevia.solarassist.device.model.SolarSignalDigital;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class WarningRecordActivity extends EBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warnning_record);
        setupView();
    }

    private void setupView() {
        // Uses the cached device only; if getDevice(Context) has not built one yet, this is null
        // and the list stays empty.
        SolarDevice device = DeviceManager.getInstance().getDevice();
        setupToolBar();
        List<String> list = new ArrayList<String>();
        TextView tm = (TextView) findViewById(android.R.id.empty);
        ListView mListview = (ListView) findViewById(R.id.record_warning_new);
        // The adapter is given the list object before it is filled, and notifyDataSetChanged after
        // the loop redraws the view with the added items.
        WarningRecordAdapter adapterWarningNew = new WarningRecordAdapter(this, list);
        if (mListview != null) {
            mListview.setAdapter(adapterWarningNew);
            mListview.setEmptyView(tm);
        }
        if (device != null) {
            int length = device.getCurrentAlertSignals().size();
            for (int i = 0; i < length; i++) {
                // Each alert signal is cast to SolarSignalDigital; a signal of any other type
                // would throw ClassCastException.
                list.add(((SolarSignalDigital) device.getCurrentAlertSignals().get(i)).getAlertSting());
            }
            adapterWarningNew.notifyDataSetChanged();
        }
    }
}
