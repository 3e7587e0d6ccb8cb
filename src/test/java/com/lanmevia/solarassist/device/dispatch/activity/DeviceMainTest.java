package com.lanmevia.solarassist.device.dispatch.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Jobs L4 (overview), L5 (warning records) and L6 (device info) of an ea1_5ktlsi stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceMainTest {

    private InverterStandIn inverter;
    private DeviceMainActivity device;

    @Before
    public void openDevice() throws Exception {
        inverter = InverterStandIn.start("ea1_5ktlsi", 0);
        device = LocalStart.open(inverter);
        // the overview's alarm line counts the active faults after a full poll cycle
        LocalStart.waitFor(() -> "2 alarms".equals(text(device, R.id.textview_alerm)));
    }

    @After
    public void stop() {
        inverter.stop();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The value column of a list row. */
    private static String row(ListView list, int position) {
        return text(list.getAdapter().getView(position, null, list), R.id.realtime_data);
    }

    @Test
    public void overviewShowsPolledFiguresStateTilesAndAlarms() {
        LocalStart.waitFor(() -> "Active power: 1450 W".equals(text(device, R.id.textview_signal_main)));
        assertEquals("(Normal)", text(device, R.id.textview_running_state));
        assertEquals("12.5 kWh", text(device, R.id.textview_signal_a) + " " + text(device, R.id.textview_signal_a_unit));
        assertEquals("1.23 MWh", text(device, R.id.textview_signal_b) + " " + text(device, R.id.textview_signal_b_unit));
        assertEquals("1.23 t", text(device, R.id.textview_signal_c) + " " + text(device, R.id.textview_signal_c_unit));
        assertEquals("37.04 kg", text(device, R.id.textview_signal_d) + " " + text(device, R.id.textview_signal_d_unit));
        assertEquals(device.getString(R.string.fragment_device_overview_system_warn), text(device, R.id.textview_device_state));
    }

    @Test
    public void warningRecordsListActiveFaults() {
        device.findViewById(R.id.textview_alerm).performClick();
        Intent intent = shadowOf(device).getNextStartedActivity();
        WarningRecordActivity records = Robolectric.buildActivity(WarningRecordActivity.class, intent).setup().get();
        ListView list = records.findViewById(R.id.record_warning_new);
        assertEquals(2, list.getCount());
        assertEquals("Fan fault->Fault", text(list.getAdapter().getView(0, null, list), R.id.warning_record_message));
        assertEquals("Communication fault->Fault", text(list.getAdapter().getView(1, null, list), R.id.warning_record_message));
    }

    @Test
    public void deviceInfoIsReadFromInverter() {
        shadowOf(device).clickMenuItem(R.id.device_rate_info);
        Intent intent = shadowOf(device).getNextStartedActivity();
        DeviceInforActivity info = Robolectric.buildActivity(DeviceInforActivity.class, intent).setup().get();
        ListView deviceList = info.findViewById(R.id.activity_device_message);
        ListView versions = info.findViewById(R.id.activity_device_version);
        LocalStart.waitFor(() -> versions.getCount() == 4 && "EA1.5KTLSICN202306150042".equals(row(deviceList, 2)));
        assertEquals("EA1.5KTLSI", row(deviceList, 0));
        assertEquals("CN", row(deviceList, 1));
        assertEquals("1.23 V03 V05 V02", row(versions, 0) + " " + row(versions, 1) + " " + row(versions, 2) + " " + row(versions, 3));
    }
}
