/*
 * Drives the gf500_3000w main screen, its settings and its remote-control screen under Robolectric
 * against an InverterStandIn of that model. Values polled from the inverter must show on the
 * overview and realtime tabs. One test cuts the inverter off after the connection is made, to
 * check what the overview shows before any values arrive. Setting commands are confirmed or
 * range-checked before they reach holding registers in the 0xF000 range. Each remote row writes
 * its own register in turn.
 */
package com.lanmevia.solarassist.device.device.gf500_3000w;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lanmevia.solarassist.LocalStart;
import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.gf500_3000w.activity.GF500_3000WRemoteActivity;
import com.lanmevia.solarassist.device.dispatch.activity.DeviceMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.inverter.InverterStandIn;

import static com.lanmevia.solarassist.LocalStart.open;
import static com.lanmevia.solarassist.device.device.ModelScreens.close;
import static com.lanmevia.solarassist.device.device.ModelScreens.confirm;
import static com.lanmevia.solarassist.device.device.ModelScreens.enter;
import static com.lanmevia.solarassist.device.device.ModelScreens.open;
import static com.lanmevia.solarassist.device.device.ModelScreens.refused;
import static com.lanmevia.solarassist.device.device.ModelScreens.row;
import static com.lanmevia.solarassist.device.device.ModelScreens.text;
import static com.lanmevia.solarassist.device.device.ModelScreens.value;
import static com.lanmevia.solarassist.device.device.ModelScreens.waitHolding;
import static com.lanmevia.solarassist.device.device.ModelScreens.waitRow;
import static com.lanmevia.solarassist.device.device.ModelScreens.waitText;
import static org.junit.Assert.assertEquals;

/** The gf500_3000w tabs, its settings and remote control, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GF500_3000WTest {

    /**
     * Replaced before every test by start and closed after it by stop.
     */
    private InverterStandIn inverter;

    @Before
    public void start() throws Exception {
        inverter = InverterStandIn.start("gf500_3000w", 0);
    }

    @After
    public void stop() {
        close(inverter);
    }

    @Test
    public void overviewAndRealtimeTabShowPolledValues() throws Exception {
        DeviceMainActivity main = open(inverter, 1);
        // The running state is shown in parentheses, and waiting for it ensures the first poll has
        // been shown before the other texts are read.
        waitText((TextView) main.findViewById(R.id.textview_running_state), "(Battery Mode)");
        assertEquals("PV charging Battery supplies load",
                text(main, R.id.textview_signal_main));
        waitRow(main.findViewById(R.id.fragment_pv), 0, R.id.realtime_data, "365.0 V");
        assertEquals("1523.4 kWh", value(main.findViewById(R.id.fragment_pv), 3, R.id.realtime_data));
        // As with other state texts, the expected value keeps a trailing space.
        assertEquals("MPPT ", value(main.findViewById(R.id.fragment_pv), 4, R.id.realtime_data));
        assertEquals("62 %", value(main.findViewById(R.id.fragment_input), 4, R.id.realtime_data));
    }

    @Test
    public void overviewWaitsForTheFirstValues() throws Exception {
        // the inverter is identified, then stops answering before the device screen polls it
        Intent next = LocalStart.connect(inverter, 1);
        // LocalStart.connect has already identified the inverter and returned the intent for the
        // device screen; stopping the inverter now leaves that screen nothing to poll.
        inverter.stop();
        // The activity is built by hand from the intent, not with LocalStart.open, so nothing
        // waits for values that will never come.
        Activity main = Robolectric.buildActivity(DeviceMainActivity.class, next).setup().get();
        // Runs up to three seconds of scheduled main-looper work, giving any poll time to run and
        // fail.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // An empty string means the running-state text stays blank until a first value arrives; no
        // placeholder is filled in.
        assertEquals("", text(main, R.id.textview_running_state));
    }

    @Test
    public void settingsSendCommandsAndTimedShutdownWithinRange() throws Exception {
        DeviceMainActivity main = open(inverter, 1);
        // The turn-off command is sent only after confirm(), and then writes 0xFFFF to register
        // 0xF001.
        main.findViewById(R.id.textview_turnoff).performClick();
        confirm();
        waitHolding(inverter, 0xF001, 0xFFFF);

        main.findViewById(R.id.stutoff).performClick();
        // The timed shutdown dialog refuses "0", accepts "30", and writes that number of 30
        // unchanged to register 0xF00E.
        refused("0");
        enter("30");
        waitHolding(inverter, 0xF00E, 30);
    }

    @Test
    public void remoteRowsSendTheirCommandsAfterConfirmation() throws Exception {
        GF500_3000WRemoteActivity remote = open(open(inverter, 1), R.id.textview_remote_setting, GF500_3000WRemoteActivity.class);
        // Row i writes register 0xF008 + i, so the four rows cover 0xF008 to 0xF00B; for example i
        // = 2 expects 0xFFFF in 0xF00A.
        for (int i = 0; i < 4; i++) {
            row(remote.findViewById(R.id.fragment_listview), i).performClick();
            confirm();
            waitHolding(inverter, 0xF008 + i, 0xFFFF);
        }
    }
}
