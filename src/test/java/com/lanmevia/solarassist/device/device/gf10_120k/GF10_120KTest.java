/*
 * Drives the gf10_120k device screens under Robolectric against an InverterStandIn started for
 * that model. It checks both what the screens show from polled values and which holding registers
 * they write. Each test opens the device main activity through LocalStart.open, reaches a
 * sub-screen by clicking its entry with ModelScreens.open, then works through rows, input dialogs
 * and pickers. start and stop run around every test, so each test gets its own inverter, and
 * writes are checked on the inverter's side by register number.
 */
package com.lanmevia.solarassist.device.device.gf10_120k;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.gf10_120k.activity.GF10_120KBatteryTestActivity;
import com.lanmevia.solarassist.device.device.gf10_120k.activity.GF10_120KRS485Activity;
import com.lanmevia.solarassist.device.device.gf10_120k.activity.GF10_120KTimeSetActivity;
import com.lanmevia.solarassist.device.dispatch.activity.DeviceMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.inverter.InverterStandIn;

import static com.lanmevia.solarassist.LocalStart.open;
import static com.lanmevia.solarassist.LocalStart.waitFor;
import static com.lanmevia.solarassist.device.device.ModelScreens.choose;
import static com.lanmevia.solarassist.device.device.ModelScreens.close;
import static com.lanmevia.solarassist.device.device.ModelScreens.confirm;
import static com.lanmevia.solarassist.device.device.ModelScreens.dialog;
import static com.lanmevia.solarassist.device.device.ModelScreens.enter;
import static com.lanmevia.solarassist.device.device.ModelScreens.open;
import static com.lanmevia.solarassist.device.device.ModelScreens.refused;
import static com.lanmevia.solarassist.device.device.ModelScreens.recycled;
import static com.lanmevia.solarassist.device.device.ModelScreens.row;
import static com.lanmevia.solarassist.device.device.ModelScreens.value;
import static com.lanmevia.solarassist.device.device.ModelScreens.waitHolding;
import static com.lanmevia.solarassist.device.device.ModelScreens.waitRow;
import static com.lanmevia.solarassist.device.device.ModelScreens.waitText;
import static org.junit.Assert.assertEquals;

/** The gf10_120k realtime and settings tabs and the screens they open, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GF10_120KTest {

    /**
     * The inverter of the running test; start replaces it before each test and stop closes it
     * after, so no register written by one test is seen by another.
     */
    private InverterStandIn inverter;

    @Before
    public void start() throws Exception {
        // Starts the InverterStandIn for the "gf10_120k" model, with a second argument of 0 as in
        // every test here.
        inverter = InverterStandIn.start("gf10_120k", 0);
    }

    @After
    public void stop() {
        close(inverter);
    }

    @Test
    public void realtimeTabShowsPolledValues() throws Exception {
        DeviceMainActivity main = open(inverter, 1);
        // Only this first check waits. The asserts after it read the other realtime fragments at
        // once, so they expect those fragments to be filled by the time the DC row shows "620.5
        // V".
        waitRow(main.findViewById(R.id.fragment_realtime_dc), 0, R.id.realtime_data, "620.5 V");
        // The trailing space in "Running " is part of the expected text, so trimming the state
        // text would fail this assert.
        assertEquals("Running ", value(main.findViewById(R.id.fragment_realtime_all), 0, R.id.realtime_data));
        assertEquals("123456.7 kWh", value(main.findViewById(R.id.fragment_realtime_all), 8, R.id.realtime_data));
        // The reactive power keeps its minus sign in the displayed text.
        assertEquals("-1.2 kvar", value(main.findViewById(R.id.fragment_realtime_inv), 1, R.id.realtime_data));
        assertEquals("50.01 Hz", value(main.findViewById(R.id.fragment_realtime_grid), 8, R.id.realtime_data));
    }

    @Test
    public void rs485ScreenReadsRefusesOutOfRangeAndWrites() throws Exception {
        // Clicks the RS485 entry on the main screen and takes the list of the activity it starts.
        ListView list = open(open(inverter, 1), R.id.textview_485, GF10_120KRS485Activity.class).findViewById(R.id.listview);
        // The list is filled only after values come back from the inverter, so the test waits for
        // its four rows before reading any of them.
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("9600", value(list, 1, R.id.textview_value));

        // Row 0 opens an input dialog: "0" must be refused, while "247" is accepted, written to
        // holding register 13, and shown back in the row.
        row(list, 0).performClick();
        refused("0");
        enter("247");
        waitHolding(inverter, 13, 247);
        waitRow(list, 0, R.id.textview_value, "247");

        // bound into the view first made for row 0, as a scrolled list reuses it
        recycled(list, 2, row(list, 0)).performClick();
        // Picks entry 2 of the choice dialog; the inverter must then hold 2 in register 16, so
        // here the written value equals the chosen position.
        choose(2);
        waitHolding(inverter, 16, 2);
    }

    @Test
    public void timeScreenReadsAndSetsDateAndTime() throws Exception {
        GF10_120KTimeSetActivity screen = open(open(inverter, 1), R.id.textview_time, GF10_120KTimeSetActivity.class);
        TextView date = (TextView) screen.findViewById(R.id.textview_date);
        TextView time = (TextView) screen.findViewById(R.id.textview_time);
        // The date first shown is the one read from the inverter, so the test waits for it before
        // opening the picker.
        waitText(date, "2024-05-17");

        screen.findViewById(R.id.item_date).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 11 is December and the row must read
        // "2031-12-24".
        datePicker.updateDate(2031, 11, 24);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitText(date, "2031-12-24");
        // Register 19 holds the full year, 2031, and not a two-digit form.
        assertEquals(2031, inverter.holding(19));

        screen.findViewById(R.id.item_time).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(23, 5);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picker sets only hours and minutes, so the seconds are expected as "00".
        waitText(time, "23:05:00");
    }

    @Test
    public void batteryTestRowsSendTheirCommandsAfterConfirmation() throws Exception {
        ListView list = open(open(inverter, 1), R.id.textview_battery_test, GF10_120KBatteryTestActivity.class).findViewById(R.id.listview);
        row(list, 0).performClick();
        // The row asks for confirmation first; the message text is read from the dialog's standard
        // message view.
        assertEquals("Start battery test ?",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        confirm();
        // After confirming row 0, holding register 5 must reach 0xFFFF.
        waitHolding(inverter, 5, 0xFFFF);

        row(list, 2).performClick();
        confirm();
        waitHolding(inverter, 8, 0xFFFF);
        // Register 6 must still be 0 after both commands, so confirming rows 0 and 2 wrote only
        // their own registers and left this one alone.
        assertEquals(0, inverter.holding(6));
    }
}
