package com.lanmevia.solarsystem.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Bare placeholder until its issue (jobs R4, R5, R17-R19): the main screen after login, hosting the
 * station list, station map and account tabs. It only exists so that its callers compile and can
 * start it; it shows nothing yet.
 */
public class StationActivity extends AppCompatActivity {
}
