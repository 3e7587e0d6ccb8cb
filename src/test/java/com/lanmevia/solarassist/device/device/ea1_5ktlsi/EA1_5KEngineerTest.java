package com.lanmevia.solarassist.device.device.ea1_5ktlsi;

import android.widget.ListView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.ea1_5ktlsi.activity.EA1_5KEGBt1Activity;
import com.lanmevia.solarassist.device.device.ea1_5ktlsi.activity.EA1_5KEGBt2_3Activity;
import com.lanmevia.solarassist.device.device.ea1_5ktlsi.activity.EA1_5KEGBt5Activity;
import com.lanmevia.solarassist.device.device.ea1_5ktlsi.activity.EA1_5KEGDebugActivity;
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
import static com.lanmevia.solarassist.LocalStart.waitFor;
import static com.lanmevia.solarassist.device.device.ModelScreens.close;
import static com.lanmevia.solarassist.device.device.ModelScreens.confirm;
import static com.lanmevia.solarassist.device.device.ModelScreens.enter;
import static com.lanmevia.solarassist.device.device.ModelScreens.message;
import static com.lanmevia.solarassist.device.device.ModelScreens.open;
import static com.lanmevia.solarassist.device.device.ModelScreens.refused;
import static com.lanmevia.solarassist.device.device.ModelScreens.row;
import static com.lanmevia.solarassist.device.device.ModelScreens.text;
import static com.lanmevia.solarassist.device.device.ModelScreens.value;
import static com.lanmevia.solarassist.device.device.ModelScreens.waitHolding;
import static com.lanmevia.solarassist.device.device.ModelScreens.waitRow;
import static org.junit.Assert.assertEquals;

/**
 * Engineer edition: the pages of the ea1_5ktlsi engineer menu read their registers,
 * write a value inside the range (read back) and refuse one outside it.
 */
@RunWith(RobolectricTestRunner.class)
public class EA1_5KEngineerTest {

    private InverterStandIn inverter;
    private DeviceMainActivity device;
    private EA1_5KEngineerActivity menu;

    @Before
    public void start() throws Exception {
        inverter = InverterStandIn.start("ea1_5ktlsi", 0);
        // With 2 the device screen shows its engineer entry; with 1 that entry is GONE, as
        // EA1_5KTest checks.
        device = open(inverter, 2);
        menu = open(device, R.id.textview_engineer, EA1_5KEngineerActivity.class);
    }

    @After
    public void stop() {
        close(inverter);
    }

    @Test
    public void functionDataIsRead() {
        // the page takes its units from the polled signals: opened once the overview shows them
        waitFor(() -> "(Normal)".equals(text(device, R.id.textview_running_state)));
        ListView list = open(menu, R.id.funtion_four, EA1_5KFuntionActivity.class).findViewById(R.id.function_04);
        // waitRow also waits for row 0 to exist, so the first read has arrived before rows 1 to 8
        // are read without waiting.
        waitRow(list, 0, R.id.realtime_data, "1460 VA");
        assertEquals("0.99 ", value(list, 1, R.id.realtime_data));
        assertEquals(menu.getString(R.string.pv1_connect), value(list, 6, R.id.realtime_data));
        assertEquals("MPPT tracking", value(list, 7, R.id.realtime_data));
        // Each row carries its own unit; the power factor in row 1 has an empty one, hence "0.99 "
        // with its trailing space.
        assertEquals("1520 h", value(list, 8, R.id.realtime_data));
    }

    @Test
    public void parameterIsReadAndWritten() {
        ListView list = open(menu, R.id.parameter_control, EA1_5KEGBt1Activity.class).findViewById(R.id.listview1);
        // Row 4 shows 400.0 V, and the write stores it scaled by ten, so 420.5 becomes 4205 in
        // register 0x16.
        waitRow(list, 4, R.id.textview_value, "400.0 V");
        row(list, 4).performClick();
        // 600 is outside the row's range, so the edit dialog stays open and the same dialog then
        // takes 420.5.
        refused("600");
        enter("420.5");
        waitHolding(inverter, 0x16, 4205);
        // The row must show the register's new value, not just the typed text.
        waitRow(list, 4, R.id.textview_value, "420.5 V");
    }

    @Test
    public void calibrationFactorIsReadAndWritten() {
        ListView list = open(menu, R.id.calibration, EA1_5KEGBt2_3Activity.class).findViewById(R.id.listview);
        waitRow(list, 0, R.id.t1_value, "1.000");
        // The calibration page lists seven rows.
        assertEquals(7, list.getAdapter().getCount());
        // The edit opens from the row's r1 view, not from the row itself.
        row(list, 0).findViewById(R.id.r1).performClick();
        refused("1.3");
        enter("1.1");
        // After 1.1 is accepted, register 48 must hold 4505, and the row then shows the factor
        // with three decimals.
        waitHolding(inverter, 48, 4505);
        waitRow(list, 0, R.id.t1_value, "1.100");
    }

    @Test
    public void faultThresholdIsReadAndWritten() {
        // Same activity as calibration, opened from the malfunction entry; the intent extra
        // "index" tells the two apart (see EA1_5KTest).
        ListView list = open(menu, R.id.malfunction, EA1_5KEGBt2_3Activity.class).findViewById(R.id.listview);
        waitRow(list, 0, R.id.t1_value, "30.0 mA");
        row(list, 0).findViewById(R.id.r1).performClick();
        refused("700");
        enter("45.5");
        // 45.5 mA is stored with one decimal scaled by ten, as 455.
        waitHolding(inverter, 80, 455);
        waitRow(list, 0, R.id.t1_value, "45.5 mA");
    }

    @Test
    public void initializationSendsCommandsAndTotalEnergy() {
        EA1_5KEGBt5Activity page = open(menu, R.id.initialization, EA1_5KEGBt5Activity.class);
        page.findViewById(R.id.bt1).performClick();
        // The command is sent only once the confirmation is accepted; register 98 then holds 0x55.
        confirm();
        waitHolding(inverter, 98, 0x55);
        page.findViewById(R.id.bt4).performClick();
        waitFor(() -> "Current total energy: 1234.56 kWh".equals(message()));
        refused("1000000000");
        enter("150000");
        // 150000 does not fit one 16-bit register: 150000 = 2 × 65536 + 18928, so register 102
        // holds 18928 (0x49F0) and register 101 holds the 2.
        waitHolding(inverter, 102, 0x49F0);
        assertEquals(2, inverter.holding(101));
    }

    @Test
    public void debugAddressIsReadAndWritten() {
        EA1_5KEGBt5Activity page = open(menu, R.id.initialization, EA1_5KEGBt5Activity.class);
        // The debug page opens from bt7 of the initialization page, two screens below the menu.
        EA1_5KEGDebugActivity debug = open(page, R.id.bt7, EA1_5KEGDebugActivity.class);
        ListView addresses = debug.findViewById(R.id.address);
        // Once the values list shows 1200, the address list's row 0 is read without waiting.
        waitRow(debug.findViewById(R.id.values), 0, R.id.textview_value, "1200 ");
        assertEquals("100 ", value(addresses, 0, R.id.textview_value));
        row(addresses, 0).performClick();
        refused("5001");
        enter("200");
        // The address is stored unscaled: 200 in register 105.
        waitHolding(inverter, 105, 200);
        waitRow(addresses, 0, R.id.textview_value, "200 ");
    }
}
