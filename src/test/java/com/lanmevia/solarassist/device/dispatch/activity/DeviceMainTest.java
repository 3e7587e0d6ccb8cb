/*
 * Checks the shared device main screen against an ea1_5ktlsi InverterStandIn: overview figures
 * with their units, the state tile, the warning-record list opened from the alarm line, and the
 * device-info screen opened from the menu. openDevice waits until the alarm line reads "2 alarms"
 * before any test runs. That text appears only after a full poll cycle, so each test starts with
 * the overview and its fault list filled. Screens started from the main activity are built by hand
 * from the intent Robolectric recorded.
 */
package com.lanmevia.solarassist.device.dispatch.activity;

import android.content.Intent;
import android.widget.ListView;

import com.lanmevia.solarassist.LocalStart;
import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.common.activity.WarningRecordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.inverter.InverterStandIn;

import static com.lanmevia.solarassist.device.device.ModelScreens.close;
import static com.lanmevia.solarassist.device.device.ModelScreens.text;
import static com.lanmevia.solarassist.device.device.ModelScreens.value;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The overview, warning records and device info of an ea1_5ktlsi stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceMainTest {

    private InverterStandIn inverter;
    /**
     * The main screen opened in openDevice, shared by the test methods.
     */
    private DeviceMainActivity device;

    @Before
    public void openDevice() throws Exception {
        inverter = InverterStandIn.start("ea1_5ktlsi", 0);
        device = LocalStart.open(inverter, 1);
        // the overview's alarm line counts the active faults after a full poll cycle
        LocalStart.waitFor(() -> "2 alarms".equals(text(device, R.id.textview_alerm)));
    }

    @After
    public void stop() {
        close(inverter);
    }

    @Test
    public void overviewShowsPolledFiguresStateTilesAndAlarms() {
        // The main figure is waited for on its own and not only asserted, because the alarm wait
        // in setup does not guarantee this text is already set.
        LocalStart.waitFor(() -> "Active power: 1450 W".equals(text(device, R.id.textview_signal_main)));
        assertEquals("(Normal)", text(device, R.id.textview_running_state));
        // Value and unit sit in separate views, so each tile is checked by joining the two with a
        // space.
        assertEquals("12.5 kWh", text(device, R.id.textview_signal_a) + " " + text(device, R.id.textview_signal_a_unit));
        assertEquals("1.23 MWh", text(device, R.id.textview_signal_b) + " " + text(device, R.id.textview_signal_b_unit));
        assertEquals("1.23 t", text(device, R.id.textview_signal_c) + " " + text(device, R.id.textview_signal_c_unit));
        assertEquals("37.04 kg", text(device, R.id.textview_signal_d) + " " + text(device, R.id.textview_signal_d_unit));
        // With active faults the state tile shows the system-warning string and not a normal
        // state.
        assertEquals(device.getString(R.string.fragment_device_overview_system_warn), text(device, R.id.textview_device_state));
    }

    @Test
    public void warningRecordsListActiveFaults() {
        device.findViewById(R.id.textview_alerm).performClick();
        // performClick only records the intent; the warning screen is built from it so that its
        // list can be read.
        Intent intent = shadowOf(device).getNextStartedActivity();
        WarningRecordActivity records = Robolectric.buildActivity(WarningRecordActivity.class, intent).setup().get();
        ListView list = records.findViewById(R.id.record_warning_new);
        // The two records match the "2 alarms" counted on the overview, in the order checked
        // below.
        assertEquals(2, list.getCount());
        // Each message is formed as fault name, "->", then its state.
        assertEquals("Fan fault->Fault", value(list, 0, R.id.warning_record_message));
        assertEquals("Communication fault->Fault", value(list, 1, R.id.warning_record_message));
    }

    @Test
    public void deviceInfoIsReadFromInverter() {
        // Clicking the menu item records the intent for DeviceInforActivity, which is then built
        // from that intent.
        shadowOf(device).clickMenuItem(R.id.device_rate_info);
        Intent intent = shadowOf(device).getNextStartedActivity();
        DeviceInforActivity info = Robolectric.buildActivity(DeviceInforActivity.class, intent).setup().get();
        ListView deviceList = info.findViewById(R.id.activity_device_message);
        ListView versions = info.findViewById(R.id.activity_device_version);
        // Waits for the version count, the first version and the serial together, as these lists
        // fill from separate reads; the asserts after it read the other rows without waiting.
        LocalStart.waitFor(() -> versions.getCount() == 4 && "1.23".equals(value(versions, 0, R.id.realtime_data)) && "EA1.5KTLSICN202306150042".equals(value(deviceList, 2, R.id.realtime_data)));
        assertEquals("EA1.5KTLSI", value(deviceList, 0, R.id.realtime_data));
        assertEquals("CN", value(deviceList, 1, R.id.realtime_data));
        // The four version rows are joined with spaces in list order.
        assertEquals("1.23 V03 V05 V02", value(versions, 0, R.id.realtime_data) + " " + value(versions, 1, R.id.realtime_data) + " " + value(versions, 2, R.id.realtime_data) + " " + value(versions, 3, R.id.realtime_data));
    }
}
