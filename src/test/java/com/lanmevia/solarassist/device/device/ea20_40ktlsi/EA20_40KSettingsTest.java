package com.lanmevia.solarassist.device.device.ea20_40ktlsi;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.common.activity.EA20_50KCommonSetActivity;
import com.lanmevia.solarassist.device.device.common.activity.EA20_50KNetSetActivity;
import com.lanmevia.solarassist.device.device.common.activity.EA20_50KOtherSetActivity;
import com.lanmevia.solarassist.device.device.ea20_40ktlsi.activity.EA20_40KRS485Activity;
import com.lanmevia.solarassist.device.device.ea20_40ktlsi.activity.TimeSettingActivity;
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
import static com.lanmevia.solarassist.device.device.ModelScreens.enter;
import static com.lanmevia.solarassist.device.device.ModelScreens.latest;
import static com.lanmevia.solarassist.device.device.ModelScreens.message;
import static com.lanmevia.solarassist.device.device.ModelScreens.open;
import static com.lanmevia.solarassist.device.device.ModelScreens.refused;
import static com.lanmevia.solarassist.device.device.ModelScreens.row;
import static com.lanmevia.solarassist.device.device.ModelScreens.text;
import static com.lanmevia.solarassist.device.device.ModelScreens.value;
import static com.lanmevia.solarassist.device.device.ModelScreens.waitHolding;
import static com.lanmevia.solarassist.device.device.ModelScreens.waitLoaded;
import static com.lanmevia.solarassist.device.device.ModelScreens.waitRow;
import static org.junit.Assert.assertEquals;

/**
 * The settings screens of ea20_40ktlsi (with the shared EA20/50K common, other and network
 * screens): each reads its registers, writes a value inside its range and shows it read back, and
 * refuses a value outside it.
 */
@RunWith(RobolectricTestRunner.class)
public class EA20_40KSettingsTest {

    private InverterStandIn inverter;
    private DeviceMainActivity device;

    @Before
    public void start() throws Exception {
        inverter = InverterStandIn.start("ea20_40ktlsi", 0);
        device = open(inverter, 1);
    }

    @After
    public void stop() {
        close(inverter);
    }

    @Test
    public void timeIsReadAndSet() {
        TimeSettingActivity time = open(device, R.id.textview_time, TimeSettingActivity.class);
        waitFor(() -> "07:08:09".equals(text(time, R.id.textview_time)));
        assertEquals("2024-05-06", text(time, R.id.textview_date));
        time.findViewById(R.id.item_time).performClick();
        // The time entry opens a platform TimePickerDialog, not the support AlertDialog that
        // dialog() waits for, so it is taken straight from latest().
        TimePickerDialog picker = (TimePickerDialog) latest();
        picker.updateTime(13, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The hour goes to register 403 and the minute to 404: 13 and 45 here.
        waitHolding(inverter, 404, 45);
        assertEquals(13, inverter.holding(403));
        // Setting the time resets the seconds, so the screen shows 13:45:00.
        waitFor(() -> "13:45:00".equals(text(time, R.id.textview_time)));
    }

    @Test
    public void rs485AddressIsReadAndWritten() {
        EA20_40KRS485Activity rs485 = open(device, R.id.textview_485, EA20_40KRS485Activity.class);
        ListView list = rs485.findViewById(R.id.listview);
        // Waiting for row 4 makes sure row 3 exists before it is read.
        waitRow(list, 4, R.id.textview_value, "9600");
        assertEquals("1", value(list, 3, R.id.textview_value));
        row(list, 3).performClick();
        // 251 is refused and 17 is stored unscaled in register 6.
        refused("251");
        enter("17");
        waitHolding(inverter, 6, 17);
        waitRow(list, 3, R.id.textview_value, "17");
    }

    @Test
    public void networkAddressByteIsReadAndWritten() {
        EA20_50KNetSetActivity net = open(device, R.id.textview_net, EA20_50KNetSetActivity.class);
        ListView list = net.findViewById(R.id.listview);
        // Row 1 holds an address as four bytes in t1 to t4: 192, 168, 1, 100.
        waitRow(list, 1, R.id.t4_value, "100");
        assertEquals("192 168 1", value(list, 1, R.id.t1_value) + " " + value(list, 1, R.id.t2_value)
                + " " + value(list, 1, R.id.t3_value));
        assertEquals("8080", value(list, 6, R.id.t1_value));
        row(list, 1).findViewById(R.id.r4).performClick();
        // 256 does not fit in one byte.
        refused("256");
        enter("200");
        // Two bytes share register 0x6002: 0x01C8 is the third byte 1 high and the new 200 (0xC8)
        // low.
        waitHolding(inverter, 0x6002, 0x01C8);
        waitRow(list, 1, R.id.t4_value, "200");
    }

    @Test
    public void powerDeratingIsReadAndWritten() {
        device.findViewById(R.id.textview_glje).performClick();
        String prompt = device.getString(R.string.fragment_main_tip_power_drop);
        waitFor(() -> (prompt + "100").equals(message()));
        // Here the value has no decimals: 100 is held, 111 is refused, and 80 goes unscaled to
        // register 42, the register the engineer parameter page also writes.
        refused("111");
        enter("80");
        waitHolding(inverter, 42, 80);
        // The write's progress dialog must close so that message() reads the reopened prompt.
        waitLoaded();
        device.findViewById(R.id.textview_glje).performClick();
        waitFor(() -> (prompt + "80").equals(message()));
    }

    @Test
    public void commonSettingsAreReadAndWritten() {
        EA20_50KCommonSetActivity common = open(device, R.id.textview_commen, EA20_50KCommonSetActivity.class);
        ListView list = common.findViewById(R.id.fragment_common_setting);
        waitRow(list, 5, R.id.textview_value, "230 V");
        // Row 1 is read without waiting once row 5 has shown its value.
        assertEquals("1.00", value(list, 1, R.id.textview_value));
        row(list, 0).performClick();
        refused("111");
        enter("90");
        // Row 0 is stored unscaled: 90 in register 0x601C.
        waitHolding(inverter, 0x601C, 90);
        waitRow(list, 0, R.id.textview_value, "90");
        row(list, 5).performClick(); // the grid voltage list opens on the value held (230 V)
        ListView voltages = ((AlertDialog) latest()).getListView();
        // Checked item 1 is the 230 V the row shows.
        assertEquals(1, voltages.getCheckedItemPosition());
        // Item 2 picks the next voltage: 240 is written to register 0x6021 and shown in row 5.
        voltages.performItemClick(null, 2, 2);
        waitHolding(inverter, 0x6021, 240);
        waitRow(list, 5, R.id.textview_value, "240 V");
    }

    @Test
    public void protectionThresholdIsReadAndWritten() {
        EA20_50KOtherSetActivity other = open(device, R.id.textview_otherset, EA20_50KOtherSetActivity.class);
        ListView list = other.findViewById(R.id.listview);
        // Rows 0 and 12 are read without waiting, so every read must be done first.
        waitLoaded();
        assertEquals("276.0V", value(list, 0, R.id.threshold_value));
        assertEquals("50.50Hz", value(list, 12, R.id.threshold_value));
        // The edit opens from the row's layout_threshold view.
        row(list, 0).findViewById(R.id.layout_threshold).performClick();
        refused("330");
        enter("250.5");
        // 250.5 V is stored scaled by ten, as 2505 in register 0x6023.
        waitHolding(inverter, 0x6023, 2505);
        waitRow(list, 0, R.id.threshold_value, "250.5V");
    }
}
