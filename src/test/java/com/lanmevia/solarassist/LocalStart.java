package com.lanmevia.solarassist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.lanmevia.solarassist.activity.ActivityModelChoose;
import com.lanmevia.solarassist.connect.activity.HomeActivity;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.dispatch.activity.DeviceMainActivity;
import com.lanmevia.solarassist.device.model.SolarSignal;
import com.lanmevia.solarassist.device.solar.SolarDevice;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.inverter.InverterStandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support (not a test): local monitoring opened as a user does it, against an inverter
 * stand-in: mode choice → local → start screen → IP 127.0.0.1, the stand-in's port, slave 1 →
 * identification → device screen.
 */
public final class LocalStart {

    private LocalStart() {
    }

    /** The start screen, as the mode choice's local entry opens it (Wi-Fi on). */
    public static HomeActivity home() {
        if (System.getProperty("solar.url") == null) {
            System.setProperty("solar.url", "http://127.0.0.1:9"); // the mode choice's update check
        }
        ActivityModelChoose choose = Robolectric.buildActivity(ActivityModelChoose.class).setup().get();
        ((WifiManager) choose.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        choose.findViewById(R.id.layout_local).performClick();
        Intent intent = shadowOf(choose).getNextStartedActivity();
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /**
     * Connects the start screen to the inverter stand-in in the user (1, as the mode choice sets
     * it) or engineer (2) edition; returns the device screen's intent.
     */
    public static Intent connect(InverterStandIn inverter, int version) {
        HomeActivity home = home();
        DeviceManager.getInstance().setCurrentVersion(version);
        type(home, "127.0.0.1", inverter.port(), 1);
        home.findViewById(R.id.home_connect).performClick();
        Intent next = nextStarted(home);
        assertEquals(DeviceMainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Opens the device screen of the inverter stand-in (stop the stand-in after the test) and waits
     * until the first full poll is in: the realtime tabs refresh 3 s after they start, and some
     * models parse the polled values then.
     */
    public static DeviceMainActivity open(InverterStandIn inverter, int version) {
        DeviceMainActivity device = Robolectric.buildActivity(DeviceMainActivity.class, connect(inverter, version)).setup().get();
        SolarDevice polled = DeviceManager.getInstance().getDevice();
        waitFor(() -> {
            for (Map<Integer, ? extends SolarSignal> signals : Arrays.asList(polled.fSignal04, polled.fSignal03,
                    polled.fSignal02, polled.fSignal01)) {
                for (SolarSignal signal : signals.values()) {
                    if (signal.val == null) {
                        return false;
                    }
                }
            }
            return true;
        });
        return device;
    }

    public static void type(HomeActivity home, String ip, int port, int slave) {
        ((EditText) home.findViewById(R.id.home_ip)).setText(ip);
        ((EditText) home.findViewById(R.id.home_port)).setText(String.valueOf(port));
        ((EditText) home.findViewById(R.id.home_slave)).setText(String.valueOf(slave));
    }

    /** Waits (up to 10 s, running the main looper) for the activity to start another one. */
    public static Intent nextStarted(final Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /**
     * Runs the main looper, its clock in step with real time, until the condition holds; fails
     * after 10 s with the last toast.
     */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
                }
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
