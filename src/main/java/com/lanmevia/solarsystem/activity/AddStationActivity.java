package com.lanmevia.solarsystem.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Bare placeholder until its issue (job R12): the new-station form, reached from MapActivity with
 * an optional Parcelable "location_information". It only exists so that its callers compile and can
 * start it; it shows nothing yet.
 */
public class AddStationActivity extends AppCompatActivity {
}
