package com.lanmevia.solarassist.connect.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanmevia.solarassist.LocalStart;
import com.lanmevia.solarassist.connect.R;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.dispatch.activity.DeviceMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.inverter.InverterStandIn;
import standin.wifimodule.WifiModuleStandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The local start screen and the router setup of the Wi-Fi module. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private WifiModuleStandIn module;
    private InverterStandIn inverter;

    @Before
    public void standIns() throws Exception {
        // the module has its own loopback address: the app binds the search port on all of them
        System.setProperty("solar.broadcast", "127.0.0.2");
        // The module is started with two ports and two scan rows, Office first. The start screen's
        // fields use 8899, and the router test picks the first row.
        module = WifiModuleStandIn.start("127.0.0.2", 48899, 8899,
                "6,Office,ACCF23A1B2C3,WPA2PSK/AES,78", "11,Guest,ACCF23D4E5F6,OPEN/NONE,40");
        // Port 0 asks for any free port, which the test reads back through inverter.port().
        inverter = InverterStandIn.start("ea1_5ktlsi", 0);
    }

    @After
    public void stop() {
        module.stop();
        inverter.stop();
    }

    @Test
    public void findsModuleRefusesBadEntryAndOpensDeviceScreen() throws Exception {
        HomeActivity home = LocalStart.home();
        home.findViewById(R.id.home_search).performClick();
        ListView modules = home.findViewById(R.id.home_module_list);
        // The search answers over sockets, so the list is polled until its one module appears.
        // Clicking the row copies the row's leading address into the IP field.
        LocalStart.waitFor(() -> modules.getCount() == 1);
        assertEquals("127.0.0.2  HF-LPB100  ACCF23000002", modules.getItemAtPosition(0));
        shadowOf(modules).performItemClick(0);
        assertEquals("127.0.0.2", ((EditText) home.findViewById(R.id.home_ip)).getText().toString());

        String refused = home.getString(R.string.home_input_error);
        // Each row breaks one field: an IP with three parts, port 65536 (one past the largest TCP
        // port), and slave 256 (one past a byte). Each must bring the input-error toast, and the
        // toast is reset first so an earlier one cannot satisfy the wait.
        for (String[] bad : new String[][]{{"1.2.3", "8899", "1"}, {"127.0.0.1", "65536", "1"}, {"127.0.0.1", "8899", "256"}}) {
            ShadowToast.reset();
            ((EditText) home.findViewById(R.id.home_ip)).setText(bad[0]);
            ((EditText) home.findViewById(R.id.home_port)).setText(bad[1]);
            ((EditText) home.findViewById(R.id.home_slave)).setText(bad[2]);
            home.findViewById(R.id.home_connect).performClick();
            LocalStart.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        }

        LocalStart.type(home, "127.0.0.1", inverter.port(), 1);
        home.findViewById(R.id.home_connect).performClick();
        Intent next = LocalStart.nextStarted(home);
        assertEquals(DeviceMainActivity.class.getName(), next.getComponent().getClassName());
        // A connect with valid fields identifies the model, and DeviceManager keeps its type
        // string.
        assertEquals("ea1_5ktlsi", DeviceManager.getInstance().getDeviceType());

        // the same over RTU frames (a module in pass-through mode), to another model
        InverterStandIn second = InverterStandIn.start("ea1_5ktlsi_II", 0);
        // Spinner position 1 selects RTU framing. The second model, on its own port, shows that
        // identification replaces the type DeviceManager held. Stopping it in finally frees its
        // port even when an assertion fails.
        try {
            LocalStart.type(home, "127.0.0.1", second.port(), 1);
            ((Spinner) home.findViewById(R.id.home_channel)).setSelection(1);
            home.findViewById(R.id.home_connect).performClick();
            assertEquals(DeviceMainActivity.class.getName(), LocalStart.nextStarted(home).getComponent().getClassName());
            assertEquals("ea1_5ktlsi_II", DeviceManager.getInstance().getDeviceType());
        } finally {
            second.stop();
        }
    }

    @Test
    public void routerSetupReachesModule() {
        HomeActivity home = LocalStart.home();
        LocalStart.type(home, "127.0.0.2", 8899, 1);
        home.findViewById(R.id.home_router).performClick();
        // The router button queries the module first. The network dialog is the sign that it
        // answered, and by then the mode field reads AP.
        LocalStart.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Module Wi-Fi mode: AP", ((TextView) home.findViewById(R.id.home_module_mode)).getText().toString());
        AlertDialog networks = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, networks.getListView().getCount());
        shadowOf(networks.getListView()).performItemClick(0);

        // Picking Office opens the key dialog. After confirming, the module holds the SSID, plus
        // the security taken from its scan row (WPA2PSK/AES becomes WPA2PSK,AES) joined with the
        // typed key, and STA mode. It reboots once, and the done toast follows.
        AlertDialog key = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) key.findViewById(R.id.edittext_simple)).setText("secret123");
        key.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalStart.waitFor(() -> module.reboots() == 1);
        assertEquals("Office", module.routerSsid());
        assertEquals("WPA2PSK,AES,secret123", module.routerKey());
        assertEquals("STA", module.mode());
        LocalStart.waitFor(() -> home.getString(R.string.home_router_done).equals(ShadowToast.getTextOfLatestToast()));
    }
}
