package com.lanmevia.solarsystem.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Bare placeholder until its issue (job R15): the owner's share settings, reached from
 * PlantActivity with extras "station_name" and "station_id". It only exists so that its callers
 * compile and can start it; it shows nothing yet.
 */
public class SharePlantSetActivity extends AppCompatActivity {
}
