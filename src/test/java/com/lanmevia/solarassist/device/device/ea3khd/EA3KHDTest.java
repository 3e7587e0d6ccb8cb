/*
 * Exercises the ea3khd screens under Robolectric against an InverterStandIn started before each
 * test. It covers the realtime tab and the communication, base and time screens, which open from
 * DeviceMainActivity through their menu text views. Settings are read from the inverter into lists
 * or text views and then changed through dialogs driven by the ModelScreens helpers. Each write is
 * checked by waiting for the expected value in a holding register and, where shown, for the screen
 * to display the new value. Every check that depends on polling uses a wait helper, because the
 * app reads and writes asynchronously.
 */
package com.lanmevia.solarassist.device.device.ea3khd;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.ea3khd.activity.EA3KHDBaseSetActivity;
import com.lanmevia.solarassist.device.device.ea3khd.activity.EA3KHDCommunicateActivity;
import com.lanmevia.solarassist.device.device.ea3khd.activity.EA3KHDTimeSetActivity;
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
import static com.lanmevia.solarassist.device.device.ModelScreens.enter;
import static com.lanmevia.solarassist.device.device.ModelScreens.open;
import static com.lanmevia.solarassist.device.device.ModelScreens.refused;
import static com.lanmevia.solarassist.device.device.ModelScreens.row;
import static com.lanmevia.solarassist.device.device.ModelScreens.value;
import static com.lanmevia.solarassist.device.device.ModelScreens.waitHolding;
import static com.lanmevia.solarassist.device.device.ModelScreens.waitRow;
import static com.lanmevia.solarassist.device.device.ModelScreens.waitText;
import static org.junit.Assert.assertEquals;

/** The ea3khd realtime and settings tabs and the screens they open, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EA3KHDTest {

    private InverterStandIn inverter;

    @Before
    public void start() throws Exception {
        inverter = InverterStandIn.start("ea3khd", 0);
    }

    @After
    public void stop() {
        close(inverter);
    }

    @Test
    public void realtimeTabShowsPolledValuesAndStates() throws Exception {
        DeviceMainActivity main = open(inverter, 1);
        // Waiting on the first PV row gates the other realtime assertions, which read the battery,
        // whole and state lists without waiting.
        waitRow(main.findViewById(R.id.fragment_pv), 0, R.id.realtime_data, "360.5 V");
        assertEquals("15.3 A", value(main.findViewById(R.id.fragment_battery), 1, R.id.realtime_data));
        assertEquals("12345.6 kWh", value(main.findViewById(R.id.fragment_whole), 3, R.id.realtime_data));
        // states 32..39, 50..55: "Off-grid running" (35) is set
        assertEquals("No", value(main.findViewById(R.id.fragment_state), 2, R.id.realtime_data));
        assertEquals("Yes", value(main.findViewById(R.id.fragment_state), 3, R.id.realtime_data));
    }

    @Test
    public void communicationScreenReadsRefusesOutOfRangeAndWritesAddress() throws Exception {
        ListView list = open(open(inverter, 1), R.id.textview_485, EA3KHDCommunicateActivity.class).findViewById(R.id.listview);
        // The reads of rows 0 and 1 below need a filled adapter, and waiting for a count of
        // exactly 4 also rules out a partly built list.
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("1", value(list, 0, R.id.textview_value));
        assertEquals("9600", value(list, 1, R.id.textview_value));

        // Row 0 holds the address: 248 is expected to be refused, and then 17 is entered in the
        // same dialog and lands in holding 16.
        row(list, 0).performClick();
        refused("248");
        enter("17");
        waitHolding(inverter, 16, 17);
        // The row is awaited too, so the list must show the written value and not only the
        // register.
        waitRow(list, 0, R.id.textview_value, "17");

        row(list, 1).performClick();
        // Row 1 shows 9600, and picking choice 1 writes 2 to holding 17, so the stored value is
        // the chosen index plus one.
        choose(1);
        waitHolding(inverter, 17, 2);
    }

    @Test
    public void baseScreenReadsAndWritesModeAndSendsCommands() throws Exception {
        EA3KHDBaseSetActivity screen = open(open(inverter, 1), R.id.textview_base, EA3KHDBaseSetActivity.class);
        TextView mode = (TextView) screen.findViewById(R.id.grid_model);
        waitText(mode, "Working mode: Off-grid");

        mode.performClick();
        // Choosing index 2 writes 2 to holding 56, and the label then changes from Off-grid to
        // Hybrid.
        choose(2);
        waitHolding(inverter, 56, 2);
        waitText(mode, "Working mode: Hybrid");

        screen.findViewById(R.id.clear_history).performClick();
        // The clear-history click writes 0xFFFF to holding 3 only after the dialog is confirmed.
        confirm();
        waitHolding(inverter, 3, 0xFFFF);
    }

    @Test
    public void timeScreenReadsAndSetsDateAndTime() throws Exception {
        EA3KHDTimeSetActivity screen = open(open(inverter, 1), R.id.textview_time, EA3KHDTimeSetActivity.class);
        TextView date = (TextView) screen.findViewById(R.id.textview_date);
        TextView time = (TextView) screen.findViewById(R.id.textview_time);
        waitText(date, "2024-05-17");
        assertEquals("10:30:00", time.getText().toString());

        screen.findViewById(R.id.item_date).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 0 is January and the label reads
        // 2025-01-02.
        datePicker.updateDate(2025, 0, 2);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitText(date, "2025-01-02");

        screen.findViewById(R.id.item_time).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets only the hour and minute, so the seconds show as 00 and 8:45 appears as
        // 08:45:00.
        timePicker.updateTime(8, 45);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitText(time, "08:45:00");
        // Holding 22 holds 25 after 2025 was picked, so the year is stored without its century,
        // and the later time write leaves that value in place.
        assertEquals(25, inverter.holding(22));
    }
}
