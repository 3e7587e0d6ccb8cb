/*
 * Tests the ea50ktlsi device app against an InverterStandIn started before each test: the realtime
 * tab, the settings screens reached from DeviceMainActivity, and the engineer menu with its pages.
 * Most write tests follow the same shape. They wait for the read value, click a row and check that
 * an out-of-range entry is refused. Then they enter a valid value, wait for the target holding
 * register and often check a companion register for UNLOCK. The engineerMenu and page helpers open
 * the engineer screens from a version 2 main activity and assert visibility or the page index
 * along the way. Scaled values are entered in display units and written as integers: 500 V becomes
 * 5000 and 51 Hz becomes 5100.
 */
package com.lanmevia.solarassist.device.device.ea50ktlsi;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevia.solarassist.LocalStart;
import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.common.activity.EA20_50KCommonSetActivity;
import com.lanmevia.solarassist.device.device.common.activity.EA20_50KOtherSetActivity;
import com.lanmevia.solarassist.device.device.ea50ktlsi.activity.EA50KEGBt1Activity;
import com.lanmevia.solarassist.device.device.ea50ktlsi.activity.EA50KEGBt2_3_4Activity;
import com.lanmevia.solarassist.device.device.ea50ktlsi.activity.EA50KEGBt5Activity;
import com.lanmevia.solarassist.device.device.ea50ktlsi.activity.EA50KEngineerActivity;
import com.lanmevia.solarassist.device.device.ea50ktlsi.activity.EA50KRS485Activity;
import com.lanmevia.solarassist.device.device.ea50ktlsi.activity.EA50KTimeSetActivity;
import com.lanmevia.solarassist.device.dispatch.activity.DeviceMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.concurrent.Callable;

import standin.inverter.InverterStandIn;

import static com.lanmevia.solarassist.LocalStart.open;
import static com.lanmevia.solarassist.device.device.ModelScreens.choose;
import static com.lanmevia.solarassist.device.device.ModelScreens.close;
import static com.lanmevia.solarassist.device.device.ModelScreens.confirm;
import static com.lanmevia.solarassist.device.device.ModelScreens.dialog;
import static com.lanmevia.solarassist.device.device.ModelScreens.enter;
import static com.lanmevia.solarassist.device.device.ModelScreens.open;
import static com.lanmevia.solarassist.device.device.ModelScreens.refused;
import static com.lanmevia.solarassist.device.device.ModelScreens.row;
import static com.lanmevia.solarassist.device.device.ModelScreens.value;
import static com.lanmevia.solarassist.device.device.ModelScreens.waitHolding;
import static com.lanmevia.solarassist.device.device.ModelScreens.waitRow;
import static com.lanmevia.solarassist.device.device.ModelScreens.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The ea50ktlsi tabs, settings screens and engineer menu against the inverter stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EA50KTLSITest {

    /**
     * Value expected in a companion register after a write, one of 500, 501, 502, 504, 506 or 508
     * depending on the screen; the tests only compare against it.
     */
    private static final int UNLOCK = 0xEAFF;
    private InverterStandIn inverter;

    @Before
    public void startInverter() throws IOException {
        inverter = InverterStandIn.start("ea50ktlsi", 0);
    }

    @After
    public void stopInverter() {
        close(inverter);
    }

    @Test
    public void realtimeTabShowsPolledValues() {
        DeviceMainActivity device = open(inverter, 1);
        // The grid list is awaited first, and the realtime_all and dc lists are then read without
        // waiting.
        waitRow((ListView) device.findViewById(R.id.fragment_realtime_grid), 0, R.id.realtime_data, "50.02 Hz");
        ListView all = (ListView) device.findViewById(R.id.fragment_realtime_all);
        assertEquals("Running", value(all, 0, R.id.realtime_data));
        assertEquals("12345.67 kWh", value(all, 2, R.id.realtime_data));
        ListView dc = (ListView) device.findViewById(R.id.fragment_realtime_dc);
        // Row 19 of the DC list reads 612.3 V, so that list must have at least twenty rows.
        assertEquals("612.3 V", value(dc, 19, R.id.realtime_data));
    }

    @Test
    public void rs485ReadsWritesAddressAndRefusesOutOfRange() {
        DeviceMainActivity device = open(inverter, 1);
        ListView list = (ListView) open(device, R.id.textview_485, EA50KRS485Activity.class).findViewById(R.id.listview);
        // Row 4 is awaited at 9600 before row 3 is clicked, so the list has loaded when the
        // address row is opened.
        waitRow(list, 4, R.id.textview_value, "9600");
        row(list, 3).performClick();
        // 251 is expected to be refused; 17 then goes unscaled to holding 6, with UNLOCK in
        // holding 500.
        refused("251");
        enter("17");
        waitHolding(inverter, 6, 17);
        assertEquals(UNLOCK, inverter.holding(500));
        waitRow(list, 3, R.id.textview_value, "17");
    }

    @Test
    public void timeScreenReadsAndWritesTheDate() {
        DeviceMainActivity device = open(inverter, 1);
        EA50KTimeSetActivity time = open(device, R.id.textview_time, EA50KTimeSetActivity.class);
        TextView date = (TextView) time.findViewById(R.id.textview_date);
        waitText(date, "2024-05-17");
        assertEquals("10:30:45", ((TextView) time.findViewById(R.id.textview_time)).getText().toString());
        time.findViewById(R.id.item_time).performClick();
        TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The time is set to 00:05 first so that the later date write has to carry hour 0.
        clock.updateTime(0, 5);
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitText((TextView) time.findViewById(R.id.textview_time), "00:05:00");
        // the date write resends the device's hour, midnight included
        time.findViewById(R.id.item_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2025, 0, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Year and month share register 280 as high and low byte, so January 2025 is (25 << 8) | 1
        // = 6401; register 281 then holds day 2 in its high byte, 512, with hour 0 in the low
        // byte.
        waitHolding(inverter, 280, (25 << 8) | 1);
        assertEquals(2 << 8, inverter.holding(281));
        // The date write leaves UNLOCK in 508, the same register the on, off and restart commands
        // use.
        assertEquals(UNLOCK, inverter.holding(508));
        waitText(date, "2025-01-02");
    }

    @Test
    public void powerDeratingShowsTheReadValueAndWritesInRange() {
        DeviceMainActivity device = open(inverter, 1);
        device.findViewById(R.id.textview_glje).performClick();
        TextView message = (TextView) dialog().findViewById(android.R.id.message);
        // The dialog message is the power-drop tip followed by the raw value read from the
        // inverter, 100.
        assertEquals(device.getString(R.string.fragment_main_tip_power_drop) + "100", message.getText().toString());
        // 101 is refused, and 80 is written to holding 40 as entered, with no scaling, together
        // with UNLOCK in 501.
        refused("101");
        enter("80");
        waitHolding(inverter, 40, 80);
        assertEquals(UNLOCK, inverter.holding(501));
    }

    @Test
    public void turnOnOffAndRestartSendTheirCommandsAfterConfirmation() {
        final DeviceMainActivity device = open(inverter, 1);
        device.findViewById(R.id.textview_turnoff).performClick();
        // Holding 283 is still 0 right after the click, so nothing is sent before confirm.
        assertEquals(0, inverter.holding(283));
        // confirm returns the dialog text, which must contain the close string here and the reboot
        // string for turn-on below.
        assertTrue(confirm().contains(device.getString(R.string.fragment_device_main_setting_close)));
        waitHolding(inverter, 283, 0xAA);
        assertEquals(UNLOCK, inverter.holding(508));
        device.findViewById(R.id.textview_turnon).performClick();
        assertTrue(confirm().contains(device.getString(R.string.fragment_device_main_setting_reboot)));
        waitHolding(inverter, 283, 0x55);
        device.findViewById(R.id.textview_restart).performClick();
        confirm();
        // Restart goes to register 291 rather than 283, and the main activity then finishes, which
        // the anonymous Callable polls for.
        waitHolding(inverter, 291, 0x55AA);
        LocalStart.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return device.isFinishing();
            }
        });
    }

    @Test
    public void commonAndOtherSettingsTakeTheEa50kRanges() {
        DeviceMainActivity device = open(inverter, 1);
        ListView common = (ListView) open(device, R.id.textview_commen, EA20_50KCommonSetActivity.class).findViewById(R.id.fragment_common_setting);
        // Row 5 reads 480 V; 1001 is refused, and 500 is written to 0x6021 unscaled.
        waitRow(common, 5, R.id.textview_value, "480 V");
        row(common, 5).performClick();
        refused("1001");
        enter("500");
        waitHolding(inverter, 0x6021, 500);
        ListView other = (ListView) open(device, R.id.textview_otherset, EA20_50KOtherSetActivity.class).findViewById(R.id.listview);
        waitRow(other, 4, R.id.threshold_value, "50.50Hz");
        // The other-settings row is clicked on its threshold layout rather than on the row itself.
        // 65.1 is refused, and 51 Hz goes to 0x603B as 5100, a hundred times the value, which
        // matches the two decimals of the 50.50Hz display.
        row(other, 4).findViewById(R.id.layout_threshold).performClick();
        refused("65.1");
        enter("51");
        waitHolding(inverter, 0x603B, 5100);
    }

    /**
     * Opens the main activity in version 2, asserts that the engineer entry is visible there and
     * opens the menu from it, so every engineer test also checks that visibility.
     */
    private EA50KEngineerActivity engineerMenu() {
        DeviceMainActivity device = open(inverter, 2);
        assertEquals(View.VISIBLE, device.findViewById(R.id.textview_engineer).getVisibility());
        return open(device, R.id.textview_engineer, EA50KEngineerActivity.class);
    }

    /**
     * Opens EA50KEGBt2_3_4Activity from a menu row and asserts its index extra; a missing extra
     * reads 0 and fails against the expected 2, 3 or 4.
     */
    private EA50KEGBt2_3_4Activity page(EA50KEngineerActivity menu, int rowId, int index) {
        EA50KEGBt2_3_4Activity page = open(menu, rowId, EA50KEGBt2_3_4Activity.class);
        assertEquals(index, page.getIntent().getIntExtra("index", 0));
        return page;
    }

    @Test
    public void engineerMenuIsHiddenInVersion1AndOpensItsScreensInVersion2() {
        assertEquals(View.GONE, open(inverter, 1).findViewById(R.id.textview_engineer).getVisibility());
        EA50KEngineerActivity menu = engineerMenu();
                open(menu, R.id.parameter_control, EA50KEGBt1Activity.class);
        // The three shared-page rows map to indices 2, 3 and 4, while parameter_control and
        // initialization open activities of their own.
        page(menu, R.id.calibration, 2);
        page(menu, R.id.malfunction, 3);
        page(menu, R.id.ride_through, 4);
                open(menu, R.id.initialization, EA50KEGBt5Activity.class);
    }

    @Test
    public void engineerParametersWriteInRangeAndKeepTheControlWord() {
        EA50KEngineerActivity menu = engineerMenu();
        EA50KEGBt1Activity parameters = open(menu, R.id.parameter_control, EA50KEGBt1Activity.class);
        ListView base = (ListView) parameters.findViewById(R.id.listview1);
        // Row 7 shows 1kW/s; 51 is refused, and 7 is written unscaled to 231, with UNLOCK in 506.
        waitRow(base, 7, R.id.textview_value, "1kW/s");
        row(base, 7).performClick();
        refused("51");
        enter("7");
        waitHolding(inverter, 231, 7);
        assertEquals(UNLOCK, inverter.holding(506));
        waitRow(base, 7, R.id.textview_value, "7kW/s");
        // The control word as read (bits 0, 2, 7) with bit 0 cleared: no other bit changes.
        row((ListView) parameters.findViewById(R.id.listview2), 0).performClick();
        // Choice 0 on the control-word row clears bit 0, so the value 0x85 read with bits 0, 2 and
        // 7 set becomes 0x84 once confirmed.
        choose(0);
        confirm();
        waitHolding(inverter, 39, 0x0084);
    }

    @Test
    public void engineerCalibrationProtectionAndRideThroughPagesWriteInRange() {
        EA50KEngineerActivity menu = engineerMenu();
        ListView list = (ListView) page(menu, R.id.calibration, 2).findViewById(R.id.listview);
        // Calibration factors show three decimals of the raw value: 1000 displays as 1.000, so
        // entering 1020 writes 1020 to 51 and displays 1.020, while 10001 is refused.
        waitRow(list, 0, R.id.t1_value, "1.000");
        row(list, 0).findViewById(R.id.r1).performClick();
        refused("10001");
        enter("1020");
        waitHolding(inverter, 51, 1020);
        assertEquals(UNLOCK, inverter.holding(502));
        waitRow(list, 0, R.id.t1_value, "1.020");

        EA50KEGBt2_3_4Activity protection = page(menu, R.id.malfunction, 3);
        // The page waits for its region label before its list is read.
        waitText((TextView) protection.findViewById(R.id.textview_a39), "China");
        list = (ListView) protection.findViewById(R.id.listview);
        // Protection voltages show one decimal and are written at ten times the value, so entering
        // 500 writes 5000 to holding 94; 700 is refused.
        waitRow(list, 0, R.id.t2_value, "550.0V");
        row(list, 0).findViewById(R.id.r2).performClick();
        refused("700");
        enter("500");
        waitHolding(inverter, 94, 5000);
        waitRow(list, 0, R.id.t2_value, "500.0V");
        // The delay of row 8 is a number like the others, not an enable word.
        row(list, 8).findViewById(R.id.r3).performClick();
        // Entering 300 for the row 8 delay writes 300 unchanged to holding 127.
        enter("300");
        waitHolding(inverter, 127, 300);

        list = (ListView) page(menu, R.id.ride_through, 4).findViewById(R.id.listview);
        // Ride-through values show whole volts, so 500 is written to 153 unscaled; 1001 is
        // refused.
        waitRow(list, 0, R.id.t1_value, "480V");
        row(list, 0).findViewById(R.id.r1).performClick();
        refused("1001");
        enter("500");
        waitHolding(inverter, 153, 500);
        assertEquals(UNLOCK, inverter.holding(504));
    }

    @Test
    public void engineerInitializationSendsCommandsAndCalibratesTotalEnergy() {
        EA50KEngineerActivity menu = engineerMenu();
        EA50KEGBt5Activity init = open(menu, R.id.initialization, EA50KEGBt5Activity.class);
        Button derating = (Button) init.findViewById(R.id.bt5);
        // The derating button text is the bt5 format filled with the current value, 100 before the
        // write to 290 and 60 after it.
        waitText(derating, String.format(init.getString(R.string.activity_series_engineer_recovery_bt5), 100));
        derating.performClick();
        refused("101");
        enter("60");
        waitHolding(inverter, 290, 60);
        waitText(derating, String.format(init.getString(R.string.activity_series_engineer_recovery_bt5), 60));
        init.findViewById(R.id.bt1).performClick();
        confirm();
        // The bt1 command writes 0xAA to 286 only after confirmation.
        waitHolding(inverter, 286, 0xAA);
        init.findViewById(R.id.bt7).performClick();
        // The energy dialog shows the total formatted from 12345.67 before anything is entered.
        assertEquals(String.format(init.getString(R.string.total_electric_energy), 12345.67f),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        enter("1234600");
        // The entered 1234600 is 0x0012D6A8, split into two 16-bit words: the low word 0xD6A8 goes
        // to 288 and the high word 0x0012 to 289.
        waitHolding(inverter, 288, 0xD6A8);
        assertEquals(0x0012, inverter.holding(289));
    }
}
