package com.lanmevia.solarassist.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Bare placeholder until its issue (no job yet): the help screen, reached only from
 * ActivityAbout.gotoAssistCenter(), which nothing calls. It only exists so that its callers compile
 * and can start it; it shows nothing yet.
 */
public class ActivityHelp extends AppCompatActivity {
}
