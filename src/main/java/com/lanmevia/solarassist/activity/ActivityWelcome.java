/*
 * Splash screen that picks a Chinese or English welcome background from the app language and, one
 * second later, opens ActivityModelChoose and finishes itself.
 */
package com.lanmevia.solarassist.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.lanmevia.solarassist.AppContext;
import com.lanmevia.solarassist.R;

public class ActivityWelcome extends Activity {

    private LinearLayout llWelcome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        setupView();
        setupData();
    }

    private void setupView() {
        llWelcome = (LinearLayout) findViewById(R.id.imageview_welcome);
    }

    private void setupData() {
        // getLanguage returns the system language code when nothing is stored, so a Chinese system
        // shows the Chinese page by default.
        String language = AppContext.getInstance().getLanguage(this);
        //语言为中文则显示中文欢迎页，否则显示英文欢迎页
        if ("zh".equals(language)) {
            llWelcome.setBackgroundResource(R.drawable.welcome);
        } else {
            llWelcome.setBackgroundResource(R.drawable.welcome_en);
        }

        // The task runs on the main thread after 1000 ms; finish() removes this screen, so
        // pressing back on mode selection does not return to it.
        llWelcome.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ActivityWelcome.this, ActivityModelChoose.class);
                startActivity(intent);
                finish();
            }
        }, 1000);
    }
}
