package com.lanmevia.solarassist.connect.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Bare placeholder until its issue (job L1): the local-mode start screen, started by
 * ActivityModelChoose with no extras. It only exists so that its callers compile and can start it;
 * it shows nothing yet.
 */
public class HomeActivity extends AppCompatActivity {
}
