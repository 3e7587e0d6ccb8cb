package com.lanmevia.solarassist.device.device.gf500_3000w;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lanmevia.solarassist.LocalStart;
import com.lanmevia.solarassist.connect.activity.HomeActivity;
import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.ModelScreens;
import com.lanmevia.solarassist.device.dispatch.activity.DeviceMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.inverter.InverterStandIn;

import static com.lanmevia.solarassist.device.device.ModelScreens.confirm;
import static com.lanmevia.solarassist.device.device.ModelScreens.edit;
import static com.lanmevia.solarassist.device.device.ModelScreens.open;
import static com.lanmevia.solarassist.device.device.ModelScreens.realtime;
import static com.lanmevia.solarassist.device.device.ModelScreens.row;
import static com.lanmevia.solarassist.device.device.ModelScreens.waitFor;
import static com.lanmevia.solarassist.device.device.ModelScreens.waitForText;
import static org.junit.Assert.assertEquals;

/** Job M7: the gf500_3000w tabs, its settings and remote control, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GF500_3000WTest {

    private final ModelScreens screens = new ModelScreens();

    @After
    public void close() {
        screens.close();
    }

    @Test
    public void overviewAndRealtimeTabShowPolledValues() throws Exception {
        final Activity main = screens.openDevice("gf500_3000w");
        waitForText((TextView) main.findViewById(R.id.textview_running_state), "(Battery Mode)");
        assertEquals("PV charging Battery supplies load",
                ((TextView) main.findViewById(R.id.textview_signal_main)).getText().toString());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return realtime(main, R.id.fragment_pv, 0).equals("365.0 V");
            }
        });
        assertEquals("1523.4 kWh", realtime(main, R.id.fragment_pv, 3));
        assertEquals("MPPT ", realtime(main, R.id.fragment_pv, 4));
        assertEquals("62 %", realtime(main, R.id.fragment_input, 4));
    }

    @Test
    public void overviewWaitsForTheFirstValues() throws Exception {
        // the inverter is identified, then stops answering before the device screen polls it
        screens.inverter = InverterStandIn.start("gf500_3000w", 0);
        HomeActivity home = LocalStart.home();
        LocalStart.type(home, "127.0.0.1", screens.inverter.port(), 1);
        home.findViewById(R.id.home_connect).performClick();
        Intent next = LocalStart.nextStarted(home);
        screens.inverter.stop();
        Activity main = Robolectric.buildActivity(DeviceMainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("", ((TextView) main.findViewById(R.id.textview_running_state)).getText().toString());
    }

    @Test
    public void settingsSendCommandsAndTimedShutdownWithinRange() throws Exception {
        Activity main = screens.openDevice("gf500_3000w");
        main.findViewById(R.id.textview_turnoff).performClick();
        confirm();
        screens.waitForHolding(0xF001, 0xFFFF);

        main.findViewById(R.id.stutoff).performClick();
        edit("0", "30");
        screens.waitForHolding(0xF00E, 30);
    }

    @Test
    public void remoteRowsSendTheirCommandsAfterConfirmation() throws Exception {
        Activity remote = open(screens.openDevice("gf500_3000w"), R.id.textview_remote_setting);
        for (int i = 0; i < 4; i++) {
            row(remote, R.id.fragment_listview, i).performClick();
            confirm();
            screens.waitForHolding(0xF008 + i, 0xFFFF);
        }
    }
}
