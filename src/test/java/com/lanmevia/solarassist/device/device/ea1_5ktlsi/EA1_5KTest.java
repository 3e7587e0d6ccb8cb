package com.lanmevia.solarassist.device.device.ea1_5ktlsi;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.ea1_5ktlsi.activity.EA1_5KEGBt1Activity;
import com.lanmevia.solarassist.device.device.ea1_5ktlsi.activity.EA1_5KEGBt2_3Activity;
import com.lanmevia.solarassist.device.device.ea1_5ktlsi.activity.EA1_5KEGBt5Activity;
import com.lanmevia.solarassist.device.device.ea1_5ktlsi.activity.EA1_5KEngineerActivity;
import com.lanmevia.solarassist.device.device.ea1_5ktlsi.activity.EA1_5KFuntionActivity;
import com.lanmevia.solarassist.device.dispatch.activity.DeviceMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.inverter.InverterStandIn;

import static com.lanmevia.solarassist.LocalStart.open;
import static com.lanmevia.solarassist.device.device.ModelScreens.close;
import static com.lanmevia.solarassist.device.device.ModelScreens.confirm;
import static com.lanmevia.solarassist.device.device.ModelScreens.open;
import static com.lanmevia.solarassist.device.device.ModelScreens.value;
import static com.lanmevia.solarassist.device.device.ModelScreens.waitHolding;
import static com.lanmevia.solarassist.device.device.ModelScreens.waitRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The ea1_5ktlsi and ea1_5ktlsi_II device screens against their stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class EA1_5KTest {

    private InverterStandIn inverter;

    @Before
    public void start() throws Exception {
        inverter = InverterStandIn.start("ea1_5ktlsi", 0);
    }

    @After
    public void stop() {
        close(inverter);
    }

    @Test
    public void realtimeTabShowsPolledValuesOfBothSeries() throws Exception {
        realtime(inverter);
        InverterStandIn second = InverterStandIn.start("ea1_5ktlsi_II", 0);
        try {
            realtime(second);
        } finally {
            second.stop();
        }
    }

    private static void realtime(InverterStandIn inverter) {
        DeviceMainActivity device = open(inverter, 1);
        // The realtime lists sit on the middle tab, which must be selected before they are read.
        device.findViewById(R.id.tab_item_middle).performClick();
        ListView system = device.findViewById(R.id.fragment_parameters_sy);
        // Waiting for row 10 to show Normal means the system list is filled before rows 0, 9 and
        // 11 are read without waiting.
        waitRow(system, 10, R.id.realtime_data, "Normal");
        assertEquals("230.1 V", value(system, 0, R.id.realtime_data));
        assertEquals("1234.56 kWh", value(system, 9, R.id.realtime_data));
        assertEquals("14", value(system, 11, R.id.realtime_data));
        assertEquals("350.2 V", value(device.findViewById(R.id.fragment_parameters_pv), 0, R.id.realtime_data));
        assertEquals("41 ℃", value(device.findViewById(R.id.fragment_parameters_inv), 0, R.id.realtime_data));
        ListView alarms = device.findViewById(R.id.fragment_parameters_alert);
        // The four alarm rows are joined with spaces so that one comparison checks them all.
        assertEquals("Fan fault 1 Grid lost 2301", value(alarms, 0, R.id.realtime_data) + " "
                + value(alarms, 1, R.id.realtime_data) + " " + value(alarms, 2, R.id.realtime_data)
                + " " + value(alarms, 3, R.id.realtime_data));
    }

    @Test
    public void turnOnOffAndRestartSendTheirCommandsAfterConfirmation() {
        DeviceMainActivity device = open(inverter, 1);
        // Turn-off comes first, so register 0x60 changes from 0xAA to 0x55 at turn-on, and each
        // wait proves a new write.
        device.findViewById(R.id.textview_turnoff).performClick();
        // Nothing is sent until the confirmation dialog's positive button is pressed.
        confirm();
        waitHolding(inverter, 0x60, 0xAA);
        device.findViewById(R.id.textview_turnon).performClick();
        confirm();
        waitHolding(inverter, 0x60, 0x55);
        device.findViewById(R.id.textview_restart).performClick();
        confirm();
        // Restart writes 0x55 to its own register, 0x61.
        waitHolding(inverter, 0x61, 0x55);
    }

    @Test
    public void engineerMenuOpensItsScreensInVersion2Only() {
        DeviceMainActivity user = open(inverter, 1);
        // With 1 the engineer entry is GONE.
        assertEquals(View.GONE, user.findViewById(R.id.engineer).getVisibility());

        DeviceMainActivity engineer = open(inverter, 2);
        EA1_5KEngineerActivity menu = open(engineer, R.id.textview_engineer, EA1_5KEngineerActivity.class);
        open(menu, R.id.funtion_four, EA1_5KFuntionActivity.class);
        open(menu, R.id.parameter_control, EA1_5KEGBt1Activity.class);
        // Calibration and malfunction open the same activity and differ only in the intent extra
        // "index", so their intents are checked instead of built.
        int[] rows = {R.id.calibration, R.id.malfunction};
        for (int i = 0; i < rows.length; i++) {
            menu.findViewById(rows[i]).performClick();
            Intent page = shadowOf(menu).getNextStartedActivity();
            assertEquals(EA1_5KEGBt2_3Activity.class.getName(), page.getComponent().getClassName());
            // Calibration carries 2 and malfunction 3; the 0 default would show a missing extra.
            assertEquals(i + 2, page.getIntExtra("index", 0));
        }
        open(menu, R.id.initialization, EA1_5KEGBt5Activity.class);
    }
}
