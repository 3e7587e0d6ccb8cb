package com.lanmevia.solarassist.device.device.ea1_5ktlsi;

import android.widget.ListView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.ea1_5ktlsi.activity.EA1_5KElectricSetActivity;
import com.lanmevia.solarassist.device.device.ea1_5ktlsi.activity.EA1_5KSCISetActivity;
import com.lanmevia.solarassist.device.dispatch.activity.DeviceMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.inverter.InverterStandIn;

import static com.lanmevia.solarassist.LocalStart.open;
import static com.lanmevia.solarassist.LocalStart.waitFor;
import static com.lanmevia.solarassist.device.device.ModelScreens.close;
import static com.lanmevia.solarassist.device.device.ModelScreens.enter;
import static com.lanmevia.solarassist.device.device.ModelScreens.message;
import static com.lanmevia.solarassist.device.device.ModelScreens.open;
import static com.lanmevia.solarassist.device.device.ModelScreens.refused;
import static com.lanmevia.solarassist.device.device.ModelScreens.row;
import static com.lanmevia.solarassist.device.device.ModelScreens.text;
import static com.lanmevia.solarassist.device.device.ModelScreens.value;
import static com.lanmevia.solarassist.device.device.ModelScreens.waitHolding;
import static com.lanmevia.solarassist.device.device.ModelScreens.waitLoaded;
import static com.lanmevia.solarassist.device.device.ModelScreens.waitRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screens of ea1_5ktlsi read their registers, write a value inside the range
 * (read back) and refuse one outside it.
 */
@RunWith(RobolectricTestRunner.class)
public class EA1_5KSettingsTest {

    private InverterStandIn inverter;
    private DeviceMainActivity device;

    @Before
    public void start() throws Exception {
        inverter = InverterStandIn.start("ea1_5ktlsi", 0);
        // With 1 the device screen opens in the edition without the engineer entry.
        device = open(inverter, 1);
    }

    @After
    public void stop() {
        close(inverter);
    }

    @Test
    public void sciAddressIsReadAndWritten() {
        EA1_5KSCISetActivity sci = open(device, R.id.textview_sci, EA1_5KSCISetActivity.class);
        ListView list = sci.findViewById(R.id.listview);
        // Waiting for row 4 also makes sure rows 0 to 2 exist before they are read without
        // waiting.
        waitRow(list, 4, R.id.textview_value, "9600");
        assertEquals("1 1 None", value(list, 0, R.id.textview_value) + " " + value(list, 1, R.id.textview_value)
                + " " + value(list, 2, R.id.textview_value));
        row(list, 0).performClick();
        // 0 is outside the address range.
        refused("0");
        enter("5");
        // The address shares register 8 with another byte: 0x0501 carries the new address 5 in its
        // high byte and 1 in its low byte.
        waitHolding(inverter, 8, 0x0501);
        waitFor(() -> sci.getString(R.string.communication_address_modify_success).equals(message()));
        shadowOf(sci).clickMenuItem(R.id.item_refresh);
        waitRow(list, 0, R.id.textview_value, "5");
    }

    @Test
    public void gridVoltageLimitIsReadAndWritten() {
        EA1_5KElectricSetActivity grid = open(device, R.id.textview_electric, EA1_5KElectricSetActivity.class);
        ListView voltage = grid.findViewById(R.id.fragment_setting_voltage);
        waitRow(voltage, 0, R.id.textview_value, "264.0 V");
        waitLoaded(); // the frequencies are the screen's last read
        // Country and frequency are asserted only after waitLoaded, once every read is done.
        assertEquals("China", text(grid, R.id.countryCode));
        assertEquals("50.50Hz", value(grid.findViewById(R.id.fragment_setting_frequency), 0, R.id.textview_value));
        row(voltage, 0).performClick();
        refused("290");
        enter("270.5");
        // 270.5 V is stored scaled by ten, as 2705 in register 0x40.
        waitHolding(inverter, 0x40, 2705);
        waitRow(voltage, 0, R.id.textview_value, "270.5 V");
    }

    @Test
    public void powerDeratingIsReadAndWritten() {
        // Power derating has no screen of its own: the device screen's entry opens a dialog whose
        // message is the prompt followed by the value held.
        device.findViewById(R.id.textview_glje).performClick();
        String prompt = device.getString(R.string.fragment_main_tip_power_drop);
        waitFor(() -> (prompt + "1.100").equals(message()));
        refused("1.2");
        enter("0.8");
        // The factor is stored with three decimals scaled by a thousand, so 0.8 becomes 800 in
        // register 0x13.
        waitHolding(inverter, 0x13, 800);
        // The write's progress dialog must close first, so message() reads the reopened dialog
        // rather than the old one.
        waitLoaded();
        device.findViewById(R.id.textview_glje).performClick();
        waitFor(() -> (prompt + "0.800").equals(message()));
    }
}
