package com.lanmevia.solarassist.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Bare placeholder for the help screen, reached only from ActivityAbout.gotoAssistCenter(), which
 * nothing calls. It only exists so that its callers compile and can start it; it shows nothing.
 */
public class ActivityHelp extends AppCompatActivity {
}
