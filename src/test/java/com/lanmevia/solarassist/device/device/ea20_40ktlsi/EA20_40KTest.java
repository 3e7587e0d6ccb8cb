/*
 * Drives the ea20_40ktlsi device screens under Robolectric against an InverterStandIn that start
 * creates before every test and stop closes after it. Each test opens DeviceMainActivity through
 * open(inverter, n), with n set to 1 for the user tests and 2 where the engineer menu must appear.
 * The test then either reads the values the app polled from the inverter or clicks controls and
 * waits for the expected holding register value. The reads and writes finish asynchronously, so
 * the checks use LocalStart.waitFor and waitHolding; an immediate assertion could see the old
 * value.
 */
package com.lanmevia.solarassist.device.device.ea20_40ktlsi;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lanmevia.solarassist.LocalStart;
import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.ea20_40ktlsi.activity.EA20_40KEGBt1Activity;
import com.lanmevia.solarassist.device.device.ea20_40ktlsi.activity.EA20_40KEGBt2_3_4Activity;
import com.lanmevia.solarassist.device.device.ea20_40ktlsi.activity.EA20_40KEGBt5Activity;
import com.lanmevia.solarassist.device.device.ea20_40ktlsi.activity.EA20_40KEngineerActivity;
import com.lanmevia.solarassist.device.dispatch.activity.DeviceMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.inverter.InverterStandIn;

import static com.lanmevia.solarassist.LocalStart.open;
import static com.lanmevia.solarassist.device.device.ModelScreens.close;
import static com.lanmevia.solarassist.device.device.ModelScreens.confirm;
import static com.lanmevia.solarassist.device.device.ModelScreens.open;
import static com.lanmevia.solarassist.device.device.ModelScreens.text;
import static com.lanmevia.solarassist.device.device.ModelScreens.value;
import static com.lanmevia.solarassist.device.device.ModelScreens.waitHolding;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ea20_40ktlsi device screen (realtime and settings tabs) against its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EA20_40KTest {

    /**
     * Replaced in start before every test and closed in stop after it, so each test begins with a
     * freshly started inverter.
     */
    private InverterStandIn inverter;

    @Before
    public void start() throws Exception {
        inverter = InverterStandIn.start("ea20_40ktlsi", 0);
    }

    @After
    public void stop() {
        close(inverter);
    }

    @Test
    public void realtimeTabShowsPolledValues() {
        DeviceMainActivity device = open(inverter, 1);
        // The middle tab is clicked first, and then the all, dc, inv and grid lists are all read
        // from this same activity.
        device.findViewById(R.id.tab_item_middle).performClick();
        ListView whole = device.findViewById(R.id.fragment_realtime_all);
        // Only row 0 is awaited, and the later rows are asserted without waiting, so they must
        // already be filled once Running shows.
        LocalStart.waitFor(() -> "Running".equals(value(whole, 0, R.id.realtime_data)));
        assertEquals("25.6 kWh", value(whole, 1, R.id.realtime_data));
        assertEquals("12345.67 kWh", value(whole, 2, R.id.realtime_data));
        assertEquals("10.32 kW", value(whole, 4, R.id.realtime_data));
        assertEquals("8.1 A", value(device.findViewById(R.id.fragment_realtime_dc), 1, R.id.realtime_data));
        assertEquals("230.1 V", value(device.findViewById(R.id.fragment_realtime_inv), 6, R.id.realtime_data));
        assertEquals("50.01 Hz", value(device.findViewById(R.id.fragment_realtime_grid), 0, R.id.realtime_data));
        // The header signal is awaited on its own rather than assumed from the list values above.
        LocalStart.waitFor(() -> "Active power: 10.32 kW".equals(text(device, R.id.textview_signal_main)));
        assertEquals("(Running)", text(device, R.id.textview_running_state));
        // The 12345.67 kWh total from row 2 appears in the header as 12.35 MWh: it is divided by
        // 1000 and rounded to two places, with the unit in its own TextView.
        assertEquals("12.35 MWh", text(device, R.id.textview_signal_b) + " " + text(device, R.id.textview_signal_b_unit));
    }

    @Test
    public void engineerMenuOpensItsScreensInVersion2Only() {
        DeviceMainActivity user = open(inverter, 1);
        // Version 1 hides the engineer entry with GONE, so it cannot be clicked at all.
        assertEquals(View.GONE, user.findViewById(R.id.textview_engineer).getVisibility());

        DeviceMainActivity engineer = open(inverter, 2);
        EA20_40KEngineerActivity menu = open(engineer, R.id.textview_engineer, EA20_40KEngineerActivity.class);
        open(menu, R.id.parameter_control, EA20_40KEGBt1Activity.class);
        int[] rows = {R.id.calibration, R.id.malfunction, R.id.initialization};
        // Each row click should start EA20_40KEGBt2_3_4Activity with an index extra of i + 2, so
        // calibration, malfunction and initialization map to 2, 3 and 4; the default of 0 makes a
        // missing extra fail the check.
        for (int i = 0; i < rows.length; i++) {
            menu.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the recorded intent, so each pass of the loop sees
            // only the activity its own click started.
            Intent page = shadowOf(menu).getNextStartedActivity();
            assertEquals(EA20_40KEGBt2_3_4Activity.class.getName(), page.getComponent().getClassName());
            assertEquals(i + 2, page.getIntExtra("index", 0));
        }
        open(menu, R.id.recovery, EA20_40KEGBt5Activity.class);
    }

    @Test
    public void turnOnOffAndRestartSendTheirCommandsAfterConfirmation() {
        DeviceMainActivity device = open(inverter, 1);
        device.findViewById(R.id.textview_turnoff).performClick();
        confirm();
        // Turn-off and turn-on both write register 406, first 0xAA and then 0x55, so the second
        // wait passes only once the value has changed.
        waitHolding(inverter, 406, 0xAA);
        device.findViewById(R.id.textview_turnon).performClick();
        confirm();
        waitHolding(inverter, 406, 0x55);
        device.findViewById(R.id.textview_restart).performClick();
        confirm();
        // Restart writes 0x55AA to register 412, after which the main activity finishes and the
        // send-success text is the latest toast.
        waitHolding(inverter, 412, 0x55AA);
        LocalStart.waitFor(device::isFinishing);
        assertEquals(device.getString(R.string.activity_send_success), ShadowToast.getTextOfLatestToast());
        // After the three commands, register 501 is still 0 while 508 holds 0xEAFF, the value the
        // other model tests call UNLOCK.
        assertTrue(inverter.holding(501) == 0 && inverter.holding(508) == 0xEAFF);
    }
}
