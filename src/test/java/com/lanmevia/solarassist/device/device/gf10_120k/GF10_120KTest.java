package com.lanmevia.solarassist.device.device.gf10_120k;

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
import static com.lanmevia.solarassist.device.device.ModelScreens.dialog;
import static com.lanmevia.solarassist.device.device.ModelScreens.edit;
import static com.lanmevia.solarassist.device.device.ModelScreens.open;
import static com.lanmevia.solarassist.device.device.ModelScreens.realtime;
import static com.lanmevia.solarassist.device.device.ModelScreens.row;
import static com.lanmevia.solarassist.device.device.ModelScreens.setting;
import static com.lanmevia.solarassist.device.device.ModelScreens.waitFor;
import static com.lanmevia.solarassist.device.device.ModelScreens.waitForText;
import static org.junit.Assert.assertEquals;

/** Job M6: the gf10_120k realtime and settings tabs and the screens they open, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GF10_120KTest {

    private final ModelScreens screens = new ModelScreens();

    @After
    public void close() {
        screens.close();
    }

    @Test
    public void realtimeTabShowsPolledValues() throws Exception {
        final Activity main = screens.openDevice("gf10_120k");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return realtime(main, R.id.fragment_realtime_dc, 0).equals("620.5 V");
            }
        });
        assertEquals("Running ", realtime(main, R.id.fragment_realtime_all, 0));
        assertEquals("123456.7 kWh", realtime(main, R.id.fragment_realtime_all, 8));
        assertEquals("-1.2 kvar", realtime(main, R.id.fragment_realtime_inv, 1));
        assertEquals("50.01 Hz", realtime(main, R.id.fragment_realtime_grid, 8));
    }

    @Test
    public void rs485ScreenReadsRefusesOutOfRangeAndWrites() throws Exception {
        final Activity screen = open(screens.openDevice("gf10_120k"), R.id.textview_485);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ListView) screen.findViewById(R.id.listview)).getAdapter().getCount() == 4;
            }
        });
        assertEquals("9600", setting(screen, 1));

        row(screen, R.id.listview, 0).performClick();
        edit("0", "247");
        screens.waitForHolding(13, 247);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return setting(screen, 0).equals("247");
            }
        });

        row(screen, R.id.listview, 2).performClick();
        choose(2);
        screens.waitForHolding(16, 2);
    }

    @Test
    public void timeScreenReadsAndSetsDateAndTime() throws Exception {
        Activity screen = open(screens.openDevice("gf10_120k"), R.id.textview_time);
        TextView date = (TextView) screen.findViewById(R.id.textview_date);
        TextView time = (TextView) screen.findViewById(R.id.textview_time);
        waitForText(date, "2024-05-17");

        screen.findViewById(R.id.item_date).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(2031, 11, 24);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForText(date, "2031-12-24");
        assertEquals(2031, screens.inverter.holding(19));

        screen.findViewById(R.id.item_time).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(23, 5);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForText(time, "23:05:00");
    }

    @Test
    public void batteryTestRowsSendTheirCommandsAfterConfirmation() throws Exception {
        Activity screen = open(screens.openDevice("gf10_120k"), R.id.textview_battery_test);
        row(screen, R.id.listview, 0).performClick();
        assertEquals("Start battery test ?",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        confirm();
        screens.waitForHolding(5, 0xFFFF);

        row(screen, R.id.listview, 2).performClick();
        confirm();
        screens.waitForHolding(8, 0xFFFF);
        assertEquals(0, screens.inverter.holding(6));
    }
}
