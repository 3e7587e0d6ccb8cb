/*
 * Drives the first screens through Robolectric as the launcher would start them. launch() resolves
 * the package's launcher intent and builds the splash from it. Each test then reads what an
 * activity shows, or what it starts next, through shadows. The splash is checked for its
 * language-dependent picture and its timed hand-off, the mode choice for its entries, its Wi-Fi
 * prompt and its double-back exit, and About for its version text and language row.
 */
package com.lanmevia.solarassist.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lanmevia.solarassist.AppContext;
import com.lanmevia.solarassist.R;
import com.lanmevia.solarassist.connect.activity.HomeActivity;
import com.lanmevia.solarsystem.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash, the mode choice and About, from the app's launcher on. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    @Before
    public void noServer() {
        // The silent update check of the mode choice goes to a closed port on this machine.
        System.setProperty("solar.url", "http://127.0.0.1:9");
    }

    private Activity launch() {
        Context context = AppContext.getInstance();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Checking the launcher component first makes a manifest change fail here, because the
        // next line builds ActivityWelcome whatever the manifest names.
        assertEquals(ActivityWelcome.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityWelcome.class, intent).setup().get();
    }

    private int background(Activity activity) {
        // getCreatedFromResId returns the drawable resource the background came from, so the tests
        // compare R.drawable ids rather than images.
        return shadowOf(activity.findViewById(R.id.imageview_welcome).getBackground()).getCreatedFromResId();
    }

    @Test
    public void splashShowsWelcomeByLanguageThenModeChoice() {
        Activity splash = launch();
        assertEquals(R.drawable.welcome_en, background(splash));
        // The clock moves in two steps. After 900 ms nothing has started, and after 1000 ms the
        // mode choice has, so the splash's delay lies in (900, 1000] ms.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(ActivityModelChoose.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // A fresh splash after switching to zh shows welcome instead of welcome_en, so the picture
        // is chosen from the stored language each time the splash is created.
        AppContext.getInstance().setLanguage(splash, "zh");
        assertEquals(R.drawable.welcome, background(launch()));
    }

    @Test
    public void modeChoiceOpensLoginOrLocalAndExitsOnSecondBack() {
        ActivityModelChoose choose = Robolectric.buildActivity(ActivityModelChoose.class).setup().get();
        choose.findViewById(R.id.layout_remote).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(choose).getNextStartedActivity().getComponent().getClassName());

        WifiManager wifi = (WifiManager) choose.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi off, the local entry only shows the open-Wi-Fi prompt and starts nothing. The
        // same click with Wi-Fi on starts HomeActivity.
        wifi.setWifiEnabled(false);
        choose.findViewById(R.id.layout_local).performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(choose.getString(R.string.activity_home_wifi_open),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(choose).getNextStartedActivity());

        wifi.setWifiEnabled(true);
        choose.findViewById(R.id.layout_local).performClick();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(choose).getNextStartedActivity().getComponent().getClassName());

        // The same ACTION_DOWN event is sent twice. The first back only toasts the click-again
        // hint and leaves the activity running, and the second finishes it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        choose.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(choose.getString(R.string.activity_home_click_again), ShadowToast.getTextOfLatestToast());
        assertFalse(choose.isFinishing());
        choose.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(choose.isFinishing());
    }

    @Test
    public void aboutShowsVersionAndRefusesLanguageChoice() {
        ActivityModelChoose choose = Robolectric.buildActivity(ActivityModelChoose.class).setup().get();
        // clickMenuItem is true only when the item exists and is handled. The About intent it
        // records is then built into an activity by hand, since Robolectric records started
        // intents without launching them.
        assertTrue(shadowOf(choose).clickMenuItem(R.id.application_set));
        Intent about = shadowOf(choose).getNextStartedActivity();
        ActivityAbout activity = Robolectric.buildActivity(ActivityAbout.class, about).setup().get();
        assertEquals("2.2.14(User)", ((TextView) activity.findViewById(R.id.tv_version_name)).getText().toString());
        activity.findViewById(R.id.language_choice).performClick();
        assertEquals(activity.getString(R.string.change_language_not_support), ShadowToast.getTextOfLatestToast());
    }
}
