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
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.device.ModelSteps;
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

import static com.lanmevia.solarassist.device.device.ModelSteps.choose;
import static com.lanmevia.solarassist.device.device.ModelSteps.confirm;
import static com.lanmevia.solarassist.device.device.ModelSteps.enter;
import static com.lanmevia.solarassist.device.device.ModelSteps.next;
import static com.lanmevia.solarassist.device.device.ModelSteps.open;
import static com.lanmevia.solarassist.device.device.ModelSteps.refused;
import static com.lanmevia.solarassist.device.device.ModelSteps.row;
import static com.lanmevia.solarassist.device.device.ModelSteps.waitRegister;
import static com.lanmevia.solarassist.device.device.ModelSteps.waitRow;
import static com.lanmevia.solarassist.device.device.ModelSteps.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job M4: the eakmtcb tabs, settings screens and engineer menu against the inverter stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EAKMTCBTest {

    private static final int UNLOCK = 0xEAFF;
    private InverterStandIn inverter;

    @Before
    public void startInverter() throws IOException {
        inverter = InverterStandIn.start("eakmtcb", 0);
    }

    @After
    public void stopInverter() {
        if (DeviceManager.getInstance().getDevice() != null) {
            DeviceManager.getInstance().getDevice().close();
        }
        inverter.stop();
    }

    private static String value(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.realtime_data)).getText().toString();
    }

    @Test
    public void realtimeTabShowsPolledValuesAndStates() {
        DeviceMainActivity device = open(inverter, 1);
        waitRow((ListView) device.findViewById(R.id.fragment_box_pv), 0, R.id.realtime_data, "8.12 A");
        ListView states = (ListView) device.findViewById(R.id.fragment_box_state);
        assertEquals("Yes", value(states, 0));
        assertEquals("No", value(states, 1));
        assertEquals("Closed", value(states, 2));
        assertEquals(5, states.getAdapter().getCount() - states.getHeaderViewsCount());
        assertEquals("Running", value((ListView) device.findViewById(R.id.fragment_box_system), 4));
        assertEquals("650.1 V", value((ListView) device.findViewById(R.id.fragment_box_boost), 0));
    }

    @Test
    public void timeScreenReadsAndWritesTheDate() {
        DeviceMainActivity device = open(inverter, 1);
        device.findViewById(R.id.textview_time).performClick();
        TimeSettingActivity time = next(device, TimeSettingActivity.class);
        TextView date = (TextView) time.findViewById(R.id.textview_date);
        waitText(date, "2024-05-17");
        assertEquals("10:30:45", ((TextView) time.findViewById(R.id.textview_time)).getText().toString());
        time.findViewById(R.id.item_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2025, 0, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitRegister(inverter, 400, 2025);
        assertEquals(1, inverter.holding(401));
        assertEquals(2, inverter.holding(402));
        assertEquals(UNLOCK, inverter.holding(508));
        waitText(date, "2025-01-02");
    }

    @Test
    public void rs485ReadsWritesAndRefusesOutOfRange() {
        DeviceMainActivity device = open(inverter, 1);
        device.findViewById(R.id.textview_485).performClick();
        ListView list = (ListView) next(device, KMTCBRS485Activity.class).findViewById(R.id.listview);
        waitRow(list, 1, R.id.textview_value, "9600");
        row(list, 0).performClick();
        refused("251");
        enter("17");
        waitRegister(inverter, 84, 17);
        assertEquals(UNLOCK, inverter.holding(501));
        waitRow(list, 0, R.id.textview_value, "17");
        String disabled = device.getString(R.string.activity_RS485_not_enable);
        row(list, 5).performClick();
        choose(disabled);
        waitRegister(inverter, 89, 0);
        waitRow(list, 5, R.id.textview_value, disabled);
    }

    @Test
    public void turnOnOffSendTheirCommandsAfterConfirmation() {
        DeviceMainActivity device = open(inverter, 1);
        device.findViewById(R.id.textview_turnoff).performClick();
        assertEquals(0, inverter.holding(406));
        assertTrue(confirm().contains(device.getString(R.string.fragment_device_main_setting_close)));
        waitRegister(inverter, 406, 0xAA);
        assertEquals(UNLOCK, inverter.holding(508));
        device.findViewById(R.id.textview_turnon).performClick();
        assertTrue(confirm().contains(device.getString(R.string.fragment_device_main_setting_reboot)));
        waitRegister(inverter, 406, 0x55);
    }

    private KMTCBEngineerActivity engineerMenu() {
        DeviceMainActivity device = open(inverter, 2);
        device.findViewById(R.id.textview_engineer).performClick();
        return next(device, KMTCBEngineerActivity.class);
    }

    @Test
    public void engineerMenuIsRefusedInVersion1AndOpensItsScreensInVersion2() {
        DeviceMainActivity user = open(inverter, 1);
        user.findViewById(R.id.textview_engineer).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(user.getString(R.string.fragment_main_tip_funtion), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(user).getNextStartedActivity());
        KMTCBEngineerActivity menu = engineerMenu();
        menu.findViewById(R.id.parameter_control).performClick();
        next(menu, KMTCBEGBt1Activity.class);
        menu.findViewById(R.id.system_debug).performClick();
        next(menu, KMTCBEGBt2Activity.class);
        menu.findViewById(R.id.system_command).performClick();
        next(menu, KMTCBEGBt3Activity.class);
        menu.findViewById(R.id.calibration).performClick();
        next(menu, KMTCBEGBt4Activity.class);
    }

    @Test
    public void engineerParametersWriteInRange() {
        KMTCBEngineerActivity menu = engineerMenu();
        menu.findViewById(R.id.parameter_control).performClick();
        final ExpandableListView list = (ExpandableListView) next(menu, KMTCBEGBt1Activity.class).findViewById(R.id.expandlist);
        list.expandGroup(0);
        LocalStart.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View child = list.getExpandableListAdapter().getChildView(0, 3, false, null, list);
                return "110".equals(((TextView) child.findViewById(R.id.value)).getText().toString());
            }
        });
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 3)), 3);
        refused("111");
        enter("100");
        waitRegister(inverter, 140, 100);
        assertEquals(UNLOCK, inverter.holding(503));
    }

    @Test
    public void engineerDebugScreenWritesInRange() {
        KMTCBEngineerActivity menu = engineerMenu();
        menu.findViewById(R.id.system_debug).performClick();
        KMTCBEGBt2Activity debug = next(menu, KMTCBEGBt2Activity.class);
        TextView a71 = (TextView) debug.findViewById(R.id.textview_a71);
        waitText(a71, "1");
        debug.findViewById(R.id.layout_c71).performClick();
        refused("32768");
        enter("5");
        waitRegister(inverter, 71, 5);
        assertEquals(UNLOCK, inverter.holding(500));
        waitText(a71, "5");
    }

    @Test
    public void engineerCommandsSendAfterConfirmation() {
        KMTCBEngineerActivity menu = engineerMenu();
        menu.findViewById(R.id.system_command).performClick();
        KMTCBEGBt3Activity commands = next(menu, KMTCBEGBt3Activity.class);
        commands.findViewById(R.id.bt1).performClick();
        assertEquals(0, inverter.holding(409));
        confirm();
        waitRegister(inverter, 409, 0xAA);
        assertEquals(UNLOCK, inverter.holding(508));
        commands.findViewById(R.id.bt7).performClick();
        choose(1);
        waitRegister(inverter, 429, 1);
    }

    @Test
    public void engineerCalibrationWritesInRangeAndReadsThePickedPair() {
        KMTCBEngineerActivity menu = engineerMenu();
        menu.findViewById(R.id.calibration).performClick();
        KMTCBEGBt4Activity calibration = next(menu, KMTCBEGBt4Activity.class);
        TextView a = (TextView) calibration.findViewById(R.id.textview_164_to_211_a);
        waitText(a, "1000");
        calibration.findViewById(R.id.layout_pv_a).performClick();
        refused("32768");
        enter("1200");
        waitRegister(inverter, 164, 1200);
        assertEquals(UNLOCK, inverter.holding(504));
        waitText(a, "1200");
        ((Spinner) calibration.findViewById(R.id.spinner1)).setSelection(4);
        waitText((TextView) calibration.findViewById(R.id.textview_164_to_211_b), "-3");
        assertEquals("1100", a.getText().toString());
    }
}
