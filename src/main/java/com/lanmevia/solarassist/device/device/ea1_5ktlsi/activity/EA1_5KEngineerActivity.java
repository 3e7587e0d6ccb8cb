/*
 * Engineer menu that turns taps on five rows into screen launches. It keeps no state and reads
 * nothing from the device itself.
 */
package com.lanmevia.solarassist.device.device.ea1_5ktlsi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.resoure.base.EBaseActivity;

public class EA1_5KEngineerActivity extends EBaseActivity implements View.OnClickListener {
    /**
     * Values sent as the "index" extra. The calibration row and the fault row open the same
     * EA1_5KEGBt2_3Activity, and only this number tells the two apart.
     */
    private static final int CALIBRATION_SAMPLE_SETTING = 2;
    private static final int FAILURE_DATA_SETTING = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ea1_5k_engineer);
        setupView();
    }

    private void setupView() {
        setupToolBar();
        // All five rows share this activity as their listener, and onClick tells them apart by
        // view id.
        findViewById(R.id.funtion_four).setOnClickListener(this);
        findViewById(R.id.parameter_control).setOnClickListener(this);
        findViewById(R.id.calibration).setOnClickListener(this);
        findViewById(R.id.malfunction).setOnClickListener(this);
        findViewById(R.id.initialization).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes this menu; any other item goes to the superclass without being handled here.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        // Ids not listed here are ignored. Only the calibration and fault branches add an extra;
        // the others start their screen with a bare Intent.
        if (viewId == R.id.funtion_four) {
            Intent fuction = new Intent(EA1_5KEngineerActivity.this, EA1_5KFuntionActivity.class);
            startActivity(fuction);
        } else if (viewId == R.id.parameter_control) {
            Intent parameter = new Intent(EA1_5KEngineerActivity.this, EA1_5KEGBt1Activity.class);
            startActivity(parameter);
        } else if (viewId == R.id.calibration) {
            Intent calibration = new Intent(EA1_5KEngineerActivity.this, EA1_5KEGBt2_3Activity.class);
            calibration.putExtra("index", CALIBRATION_SAMPLE_SETTING);
            startActivity(calibration);
        } else if (viewId == R.id.malfunction) {
            Intent malfunction = new Intent(EA1_5KEngineerActivity.this, EA1_5KEGBt2_3Activity.class);
            malfunction.putExtra("index", FAILURE_DATA_SETTING);
            startActivity(malfunction);
        } else if (viewId == R.id.initialization) {
            Intent Initialization = new Intent(EA1_5KEngineerActivity.this, EA1_5KEGBt5Activity.class);
            startActivity(Initialization);
        }

    }
}
