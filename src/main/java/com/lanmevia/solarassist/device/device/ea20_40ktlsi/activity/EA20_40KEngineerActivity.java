/*
 * Turns a tap on one of five rows of the EA20-40K engineer menu into the start of one engineer
 * page. onCreate inflates the layout, then setupView sets up the toolbar and registers this
 * activity as the click listener of each row. onClick matches the tapped view's id against those
 * rows and builds the Intent for it. The calibration, malfunction and initialization rows all
 * start EA20_40KEGBt2_3_4Activity and differ only in the int "index" extra they put. The toolbar's
 * home button closes the menu.
 */
package com.lanmevia.solarassist.device.device.ea20_40ktlsi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

/**
 * Engineer menu of the EA20-40K series (settings row textview_engineer, engineer edition). Each
 * row opens one page.
 */
public class EA20_40KEngineerActivity extends EBaseActivity implements View.OnClickListener {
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
        setContentView(R.layout.activity_ea20_40k_engineer);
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
        findViewById(R.id.initialization).setOnClickListener(this);
        findViewById(R.id.recovery).setOnClickListener(this);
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
        if (viewId == R.id.parameter_control) {
            // The parameter row opens its own activity and sends no index extra.
            Intent parameter = new Intent(EA20_40KEngineerActivity.this, EA20_40KEGBt1Activity.class);
            startActivity(parameter);
        } else if (viewId == R.id.calibration) {
            // The calibration row sends index 2 to the shared activity.
            Intent calibration = new Intent(EA20_40KEngineerActivity.this, EA20_40KEGBt2_3_4Activity.class);
            calibration.putExtra("index", CALIBRATION_SETTING);
            startActivity(calibration);
        } else if (viewId == R.id.malfunction) {
            Intent malfunction = new Intent(EA20_40KEngineerActivity.this, EA20_40KEGBt2_3_4Activity.class);
            malfunction.putExtra("index", PROTECTION_SETTING);
            startActivity(malfunction);
        } else if (viewId == R.id.initialization) {
            // The initialization row sends index 4, the RIDE_THROUGH_SETTING value, to the shared
            // activity.
            Intent initialization = new Intent(EA20_40KEngineerActivity.this, EA20_40KEGBt2_3_4Activity.class);
            initialization.putExtra("index", RIDE_THROUGH_SETTING);
            startActivity(initialization);
        } else if (viewId == R.id.recovery) {
            // The recovery row opens a separate activity and sends no extra.
            Intent recovery = new Intent(EA20_40KEngineerActivity.this, EA20_40KEGBt5Activity.class);
            startActivity(recovery);
        }
    }
}
