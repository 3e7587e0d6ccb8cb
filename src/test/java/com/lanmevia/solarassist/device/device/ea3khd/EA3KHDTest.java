package com.lanmevia.solarassist.device.device.ea3khd;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.ModelScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static com.lanmevia.solarassist.device.device.ModelScreens.choose;
import static com.lanmevia.solarassist.device.device.ModelScreens.confirm;
import static com.lanmevia.solarassist.device.device.ModelScreens.edit;
import static com.lanmevia.solarassist.device.device.ModelScreens.open;
import static com.lanmevia.solarassist.device.device.ModelScreens.realtime;
import static com.lanmevia.solarassist.device.device.ModelScreens.setting;
import static com.lanmevia.solarassist.device.device.ModelScreens.waitFor;
import static com.lanmevia.solarassist.device.device.ModelScreens.waitForText;
import static org.junit.Assert.assertEquals;

/** Job M5: the ea3khd realtime and settings tabs and the screens they open, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EA3KHDTest {

    private final ModelScreens screens = new ModelScreens();

    @After
    public void close() {
        screens.close();
    }

    @Test
    public void realtimeTabShowsPolledValuesAndStates() throws Exception {
        final Activity main = screens.openDevice("ea3khd");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return realtime(main, R.id.fragment_pv, 0).equals("360.5 V");
            }
        });
        assertEquals("15.3 A", realtime(main, R.id.fragment_battery, 1));
        assertEquals("12345.6 kWh", realtime(main, R.id.fragment_whole, 3));
        // states 32..39, 50..55: "Off-grid running" (35) is set
        assertEquals("No", realtime(main, R.id.fragment_state, 2));
        assertEquals("Yes", realtime(main, R.id.fragment_state, 3));
    }

    @Test
    public void communicationScreenReadsRefusesOutOfRangeAndWritesAddress() throws Exception {
        final Activity screen = open(screens.openDevice("ea3khd"), R.id.textview_485);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) screen.findViewById(R.id.listview)).getAdapter().getCount() == 4;
            }
        });
        assertEquals("1", setting(screen, 0));
        assertEquals("9600", setting(screen, 1));

        ModelScreens.row(screen, R.id.listview, 0).performClick();
        edit("248", "17");
        screens.waitForHolding(16, 17);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return setting(screen, 0).equals("17");
            }
        });

        ModelScreens.row(screen, R.id.listview, 1).performClick();
        choose(1);
        screens.waitForHolding(17, 2);
    }

    @Test
    public void baseScreenReadsAndWritesModeAndSendsCommands() throws Exception {
        Activity screen = open(screens.openDevice("ea3khd"), R.id.textview_base);
        TextView mode = (TextView) screen.findViewById(R.id.grid_model);
        waitForText(mode, "Working mode: Off-grid");

        mode.performClick();
        choose(2);
        screens.waitForHolding(56, 2);
        waitForText(mode, "Working mode: Hybrid");

        screen.findViewById(R.id.clear_history).performClick();
        confirm();
        screens.waitForHolding(3, 0xFFFF);
    }

    @Test
    public void timeScreenReadsAndSetsDateAndTime() throws Exception {
        Activity screen = open(screens.openDevice("ea3khd"), R.id.textview_time);
        TextView date = (TextView) screen.findViewById(R.id.textview_date);
        TextView time = (TextView) screen.findViewById(R.id.textview_time);
        waitForText(date, "2024-05-17");
        assertEquals("10:30:00", time.getText().toString());

        screen.findViewById(R.id.item_date).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(2025, 0, 2);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForText(date, "2025-01-02");

        screen.findViewById(R.id.item_time).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(8, 45);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForText(time, "08:45:00");
        assertEquals(25, screens.inverter.holding(22));
    }
}
