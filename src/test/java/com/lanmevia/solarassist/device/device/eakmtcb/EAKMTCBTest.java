/*
 * Tests the eakmtcb device screens under Robolectric against an InverterStandIn started before
 * each test. It covers the realtime tab, the time, RS485 and on/off controls, and the engineer
 * menu with its four pages. Each write follows the same order: the read value is shown, an
 * out-of-range entry is refused, a valid one is entered, and the test waits for the target holding
 * register, usually with UNLOCK in a second register. The version passed to open decides engineer
 * access. Version 1 leaves the entry clickable but shows a toast and starts nothing, while version
 * 2 opens KMTCBEngineerActivity. The time screen reuses TimeSettingActivity from the ea20_40ktlsi
 * package.
 */
package com.lanmevia.solarassist.device.device.eakmtcb;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanmevia.solarassist.LocalStart;
import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.ea20_40ktlsi.activity.TimeSettingActivity;
import com.lanmevia.solarassist.device.device.eakmtcb.activity.KMTCBEGBt1Activity;
import com.lanmevia.solarassist.device.device.eakmtcb.activity.KMTCBEGBt2Activity;
import com.lanmevia.solarassist.device.device.eakmtcb.activity.KMTCBEGBt3Activity;
import com.lanmevia.solarassist.device.device.eakmtcb.activity.KMTCBEGBt4Activity;
import com.lanmevia.solarassist.device.device.eakmtcb.activity.KMTCBEngineerActivity;
import com.lanmevia.solarassist.device.device.eakmtcb.activity.KMTCBRS485Activity;
import com.lanmevia.solarassist.device.dispatch.activity.DeviceMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.Callable;

import standin.inverter.InverterStandIn;

import static com.lanmevia.solarassist.LocalStart.open;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The eakmtcb tabs, settings screens and engineer menu against the inverter stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EAKMTCBTest {

    /**
     * Compared against the companion register that each write is expected to set next to its
     * target, one of 500, 501, 503, 504 or 508 in these tests.
     */
    private static final int UNLOCK = 0xEAFF;
    private InverterStandIn inverter;

    @Before
    public void startInverter() throws IOException {
        inverter = InverterStandIn.start("eakmtcb", 0);
    }

    @After
    public void stopInverter() {
        close(inverter);
    }

    @Test
    public void realtimeTabShowsPolledValuesAndStates() {
        DeviceMainActivity device = open(inverter, 1);
        // Only the PV list is awaited, and the state, system and boost lists are read right after
        // it.
        waitRow((ListView) device.findViewById(R.id.fragment_box_pv), 0, R.id.realtime_data, "8.12 A");
        ListView states = (ListView) device.findViewById(R.id.fragment_box_state);
        assertEquals("Yes", value(states, 0, R.id.realtime_data));
        assertEquals("No", value(states, 1, R.id.realtime_data));
        assertEquals("Closed", value(states, 2, R.id.realtime_data));
        // The adapter count includes header views, so they are subtracted, leaving exactly five
        // state rows.
        assertEquals(5, states.getAdapter().getCount() - states.getHeaderViewsCount());
        assertEquals("Running", value((ListView) device.findViewById(R.id.fragment_box_system), 4, R.id.realtime_data));
        assertEquals("650.1 V", value((ListView) device.findViewById(R.id.fragment_box_boost), 0, R.id.realtime_data));
    }

    @Test
    public void timeScreenReadsAndWritesTheDate() {
        DeviceMainActivity device = open(inverter, 1);
        TimeSettingActivity time = open(device, R.id.textview_time, TimeSettingActivity.class);
        TextView date = (TextView) time.findViewById(R.id.textview_date);
        waitText(date, "2024-05-17");
        assertEquals("10:30:45", ((TextView) time.findViewById(R.id.textview_time)).getText().toString());
        time.findViewById(R.id.item_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2025, 0, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This date write stores the full year 2025, month 1 and day 2 each in its own register,
        // 400 to 402, with UNLOCK in 508.
        waitHolding(inverter, 400, 2025);
        assertEquals(1, inverter.holding(401));
        assertEquals(2, inverter.holding(402));
        assertEquals(UNLOCK, inverter.holding(508));
        waitText(date, "2025-01-02");
    }

    @Test
    public void rs485ReadsWritesAndRefusesOutOfRange() {
        DeviceMainActivity device = open(inverter, 1);
        ListView list = (ListView) open(device, R.id.textview_485, KMTCBRS485Activity.class).findViewById(R.id.listview);
        // 9600 in row 1 is awaited before row 0 is clicked, so the list has loaded.
        waitRow(list, 1, R.id.textview_value, "9600");
        row(list, 0).performClick();
        // 251 is refused, and 17 goes to holding 84 with UNLOCK in 501.
        refused("251");
        enter("17");
        waitHolding(inverter, 84, 17);
        assertEquals(UNLOCK, inverter.holding(501));
        waitRow(list, 0, R.id.textview_value, "17");
        String disabled = device.getString(R.string.activity_RS485_not_enable);
        row(list, 5).performClick();
        // Choosing the disabled option by its text writes 0 to holding 89, and the row then shows
        // that same string.
        choose(disabled);
        waitHolding(inverter, 89, 0);
        waitRow(list, 5, R.id.textview_value, disabled);
    }

    @Test
    public void turnOnOffSendTheirCommandsAfterConfirmation() {
        DeviceMainActivity device = open(inverter, 1);
        device.findViewById(R.id.textview_turnoff).performClick();
        // Holding 406 is still 0 after the click, so nothing is sent until the dialog is
        // confirmed.
        assertEquals(0, inverter.holding(406));
        assertTrue(confirm().contains(device.getString(R.string.fragment_device_main_setting_close)));
        waitHolding(inverter, 406, 0xAA);
        assertEquals(UNLOCK, inverter.holding(508));
        device.findViewById(R.id.textview_turnon).performClick();
        assertTrue(confirm().contains(device.getString(R.string.fragment_device_main_setting_reboot)));
        waitHolding(inverter, 406, 0x55);
    }

    /**
     * Each engineer test starts here from a fresh version 2 main activity and clicks the engineer
     * entry to reach KMTCBEngineerActivity.
     */
    private KMTCBEngineerActivity engineerMenu() {
        DeviceMainActivity device = open(inverter, 2);
        return open(device, R.id.textview_engineer, KMTCBEngineerActivity.class);
    }

    @Test
    public void engineerMenuIsRefusedInVersion1AndOpensItsScreensInVersion2() {
        DeviceMainActivity user = open(inverter, 1);
        user.findViewById(R.id.textview_engineer).performClick();
        // Idling the main looper runs the pending main-thread work from the click before the toast
        // text is read.
        ShadowLooper.idleMainLooper();
        assertEquals(user.getString(R.string.fragment_main_tip_funtion), ShadowToast.getTextOfLatestToast());
        // Version 1 must start no activity, so access is refused at click time rather than by
        // hiding the entry.
        assertNull(shadowOf(user).getNextStartedActivity());
        KMTCBEngineerActivity menu = engineerMenu();
                open(menu, R.id.parameter_control, KMTCBEGBt1Activity.class);
                open(menu, R.id.system_debug, KMTCBEGBt2Activity.class);
                open(menu, R.id.system_command, KMTCBEGBt3Activity.class);
                open(menu, R.id.calibration, KMTCBEGBt4Activity.class);
    }

    @Test
    public void engineerParametersWriteInRange() {
        KMTCBEngineerActivity menu = engineerMenu();
        final ExpandableListView list = (ExpandableListView) open(menu, R.id.parameter_control, KMTCBEGBt1Activity.class).findViewById(R.id.expandlist);
        // Group 0 is expanded so that child 3 has a flat list position to click.
        list.expandGroup(0);
        LocalStart.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getChildView builds a new view for group 0, child 3 with nothing to reuse, so
                // the check reads the adapter's current data rather than a view on screen.
                View child = list.getExpandableListAdapter().getChildView(0, 3, false, null, list);
                return "110".equals(((TextView) child.findViewById(R.id.value)).getText().toString());
            }
        });
        // getPackedPositionForChild and getFlatListPosition turn group 0, child 3 into the
        // position that performItemClick expects; the row showed 110, 111 is refused and 100 goes
        // to 140.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 3)), 3);
        refused("111");
        enter("100");
        waitHolding(inverter, 140, 100);
        assertEquals(UNLOCK, inverter.holding(503));
    }

    @Test
    public void engineerDebugScreenWritesInRange() {
        KMTCBEngineerActivity menu = engineerMenu();
        KMTCBEGBt2Activity debug = open(menu, R.id.system_debug, KMTCBEGBt2Activity.class);
        TextView a71 = (TextView) debug.findViewById(R.id.textview_a71);
        waitText(a71, "1");
        debug.findViewById(R.id.layout_c71).performClick();
        // 32768 is one past 32767, the largest signed 16-bit value, and is refused; 5 goes to
        // holding 71 with UNLOCK in 500.
        refused("32768");
        enter("5");
        waitHolding(inverter, 71, 5);
        assertEquals(UNLOCK, inverter.holding(500));
        waitText(a71, "5");
    }

    @Test
    public void engineerCommandsSendAfterConfirmation() {
        KMTCBEngineerActivity menu = engineerMenu();
        KMTCBEGBt3Activity commands = open(menu, R.id.system_command, KMTCBEGBt3Activity.class);
        commands.findViewById(R.id.bt1).performClick();
        // Holding 409 is still 0 until confirm, and after it the command writes 0xAA.
        assertEquals(0, inverter.holding(409));
        confirm();
        waitHolding(inverter, 409, 0xAA);
        assertEquals(UNLOCK, inverter.holding(508));
        commands.findViewById(R.id.bt7).performClick();
        // bt7 opens a list of choices rather than a confirmation, and choice 1 writes 1 to 429.
        choose(1);
        waitHolding(inverter, 429, 1);
    }

    @Test
    public void engineerCalibrationWritesInRangeAndReadsThePickedPair() {
        KMTCBEngineerActivity menu = engineerMenu();
        KMTCBEGBt4Activity calibration = open(menu, R.id.calibration, KMTCBEGBt4Activity.class);
        TextView a = (TextView) calibration.findViewById(R.id.textview_164_to_211_a);
        waitText(a, "1000");
        calibration.findViewById(R.id.layout_pv_a).performClick();
        // 32768 is refused here as well; 1200 goes to holding 164 with UNLOCK in 504.
        refused("32768");
        enter("1200");
        waitHolding(inverter, 164, 1200);
        assertEquals(UNLOCK, inverter.holding(504));
        waitText(a, "1200");
        ((Spinner) calibration.findViewById(R.id.spinner1)).setSelection(4);
        // After spinner item 4 is selected, b shows -3 and a changes from the written 1200 to
        // 1100, so a follows the selected pair rather than register 164 alone.
        waitText((TextView) calibration.findViewById(R.id.textview_164_to_211_b), "-3");
        assertEquals("1100", a.getText().toString());
    }
}
