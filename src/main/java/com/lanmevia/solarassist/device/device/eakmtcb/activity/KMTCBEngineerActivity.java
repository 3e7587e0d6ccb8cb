/*
 * Turns a tap on one of four rows of the eakmtcb engineer menu into the start of one engineer
 * page. onCreate inflates the layout, then setupView sets up the toolbar and registers this
 * activity as the click listener of each row. onClick maps each id to its own activity, and the
 * toolbar's home button closes the menu.
 */
package com.lanmevia.solarassist.device.device.eakmtcb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

/**
 * Engineer menu of eakmtcb, opened from the settings tab in the engineer edition. Each row opens
 * one page.
 */
public class KMTCBEngineerActivity extends EBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_box_engineer);
        setupView();
    }

    /**
     * Each id registered here needs a branch in onClick; a registered view with no branch does
     * nothing when tapped.
     */
    private void setupView() {
        setupToolBar();
        findViewById(R.id.parameter_control).setOnClickListener(this);
        findViewById(R.id.system_debug).setOnClickListener(this);
        findViewById(R.id.system_command).setOnClickListener(this);
        findViewById(R.id.calibration).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the menu, and the item is still passed on to the superclass, whose
        // result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        // Each row opens a separate activity and sends no extras, so the target page depends only
        // on which class is started.
        if (viewId == R.id.parameter_control) {
            startActivity(new Intent(KMTCBEngineerActivity.this, KMTCBEGBt1Activity.class));
        } else if (viewId == R.id.system_debug) {
            startActivity(new Intent(KMTCBEngineerActivity.this, KMTCBEGBt2Activity.class));
        } else if (viewId == R.id.system_command) {
            startActivity(new Intent(KMTCBEngineerActivity.this, KMTCBEGBt3Activity.class));
        } else if (viewId == R.id.calibration) {
            startActivity(new Intent(KMTCBEngineerActivity.this, KMTCBEGBt4Activity.class));
        }
    }
}
