/*
 * Turns a tap on one of five rows of the ea50ktlsi engineer menu into the start of one engineer
 * page. onCreate inflates the layout, then setupView sets up the toolbar and registers this
 * activity as the click listener of each row. onClick matches the tapped view's id and builds the
 * Intent. The calibration, malfunction and ride-through rows all start EA50KEGBt2_3_4Activity and
 * differ only in the int "index" extra (2, 3 or 4). The toolbar's home button closes the menu.
 */
package com.lanmevia.solarassist.device.device.ea50ktlsi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

/**
 * Engineer menu of ea50ktlsi, opened from the settings tab in the engineer edition. Each row opens
 * one page.
 */
public class EA50KEngineerActivity extends EBaseActivity implements View.OnClickListener {
    /**
     * Calibration, protection and ride-through rows open the same activity. Only this "index"
     * extra tells them apart, and it must be one of these three.
     */
    private static final int CALIBRATION_SETTING = 2;
    private static final int PROTECTION_SETTING = 3;
    private static final int RIDE_THROUGH_SETTING = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea50ktlsi_engineer);
        setupView();
    }

    /**
     * Each id registered here needs a branch in onClick; a registered view with no branch does
     * nothing when tapped.
     */
    private void setupView() {
        setupToolBar();
        findViewById(R.id.parameter_control).setOnClickListener(this);
        findViewById(R.id.calibration).setOnClickListener(this);
        findViewById(R.id.malfunction).setOnClickListener(this);
        findViewById(R.id.ride_through).setOnClickListener(this);
        findViewById(R.id.initialization).setOnClickListener(this);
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
        // The parameter row opens its own activity and sends no index extra.
        if (viewId == R.id.parameter_control) {
            Intent parameter = new Intent(EA50KEngineerActivity.this, EA50KEGBt1Activity.class);
            startActivity(parameter);
        } else if (viewId == R.id.calibration) {
            Intent calibration = new Intent(EA50KEngineerActivity.this, EA50KEGBt2_3_4Activity.class);
            calibration.putExtra("index", CALIBRATION_SETTING);
            startActivity(calibration);
        } else if (viewId == R.id.malfunction) {
            Intent malfunction = new Intent(EA50KEngineerActivity.this, EA50KEGBt2_3_4Activity.class);
            malfunction.putExtra("index", PROTECTION_SETTING);
            startActivity(malfunction);
        } else if (viewId == R.id.ride_through) {
            Intent rideThrough = new Intent(EA50KEngineerActivity.this, EA50KEGBt2_3_4Activity.class);
            rideThrough.putExtra("index", RIDE_THROUGH_SETTING);
            startActivity(rideThrough);
        } else if (viewId == R.id.initialization) {
            // The initialization row opens a separate activity and sends no extra.
            Intent initialization = new Intent(EA50KEngineerActivity.this, EA50KEGBt5Activity.class);
            startActivity(initialization);
        }
    }
}
