package com.lanmevia.solarsystem;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmevia.solarsystem.activity.LoginActivity;
import com.lanmevia.solarsystem.activity.StationActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import okhttp3.Dispatcher;
import standin.server.MonitorServer;

import static com.lanmevia.solarassist.LocalStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support (not a test) for the remote monitoring tests: the monitoring server stand-in the
 * app is pointed at, the wait for its answers, and the login a user types.
 */
public final class RemoteSteps {

    private RemoteSteps() {
    }

    /** Starts the monitoring server stand-in on 127.0.0.1 and points the app at it. */
    public static MonitorServer server() throws IOException {
        MonitorServer server = MonitorServer.start(0);
        System.setProperty("solar.url", server.url());
        return server;
    }

    /** Runs the main looper until no HTTP call is running and nothing is due (at most 10 s). */
    public static void settle() {
        Dispatcher dispatcher = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        waitFor(() -> dispatcher.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Logs in on a new login screen; returns the station list it started. */
    public static Intent login(String user, String password) {
        return login(Robolectric.buildActivity(LoginActivity.class).setup().get(), user, password);
    }

    /** Types the user and password into the login screen and logs in; returns the station list it started. */
    public static Intent login(LoginActivity login, String user, String password) {
        type(login, R.id.username, user);
        type(login, R.id.password, password);
        click(login, R.id.login);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(StationActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast().toString();
    }

    /** Clicks the view and waits for what it asks the server. */
    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        settle();
    }

    public static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }
}
