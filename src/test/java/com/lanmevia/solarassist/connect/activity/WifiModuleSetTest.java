/*
 * Opens the module settings screen the way the start screen does and changes each setting,
 * checking the module's stored value after each change. Every accepted command ends in a reboot
 * prompt. declineReboot() waits for that prompt and answers no, so the next step starts with no
 * dialog open and only the final restart reboots the module. confirm(), dialog() and
 * declineReboot() all work on the screen field, set once the intent is built into an activity.
 */
package com.lanmevia.solarassist.connect.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanmevia.solarassist.LocalStart;
import com.lanmevia.solarassist.connect.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.wifimodule.WifiModuleStandIn;

import static org.junit.Assert.assertEquals;

/** The Wi-Fi module settings, reached from the start screen's module check. */
@RunWith(RobolectricTestRunner.class)
public class WifiModuleSetTest {

    private WifiModuleStandIn module;
    private WifiModuleSetActivity screen;

    @Before
    public void standIn() throws Exception {
        module = WifiModuleStandIn.start("127.0.0.2", 48899, 8899);
    }

    @After
    public void stop() {
        module.stop();
    }

    @Test
    public void eachSettingChangesModuleAndShortPasswordIsRefused() {
        HomeActivity home = LocalStart.home();
        LocalStart.type(home, "127.0.0.2", 8899, 1);
        home.findViewById(R.id.home_module_set).performClick();
        Intent intent = LocalStart.nextStarted(home);
        // The module check passes the typed IP on as the module_wifi_ip extra, and the screen is
        // built from that intent by hand.
        assertEquals("127.0.0.2", intent.getStringExtra("module_wifi_ip"));
        screen = Robolectric.buildActivity(WifiModuleSetActivity.class, intent).setup().get();

        confirm(R.id.change_wifi_name, "Roof-Inverter");
        declineReboot();
        assertEquals("Roof-Inverter", module.ssid());

        confirm(R.id.change_wifi_password, "short");
        // "short" is refused with a hint toast and no reboot prompt, so no declineReboot follows
        // it. The longer "goodpass1" is accepted.
        assertEquals(screen.getString(R.string.enter_password_hint), ShadowToast.getTextOfLatestToast());
        confirm(R.id.change_wifi_password, "goodpass1");
        declineReboot();
        assertEquals("goodpass1", module.password());
        // Clearing asks for no text, so confirm gets null and types nothing, and the module's
        // password becomes empty.
        confirm(R.id.clear_wifi_password, null);
        declineReboot();
        assertEquals("", module.password());

        screen.findViewById(R.id.set_module_protocol).performClick();
        // The protocol dialog opens only after the module's current settings come back, hence the
        // wait on its title. Typing address 5 changes the fourth field of the stored string,
        // giving 1,1,1,5,2.
        AlertDialog protocol = dialog(R.string.set_module_protocol);
        ((EditText) protocol.findViewById(R.id.input_address)).setText("5");
        protocol.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        declineReboot();
        assertEquals("1,1,1,5,2", module.protocol());
        screen.findViewById(R.id.set_module_protocol).performClick();
        protocol = dialog(R.string.set_module_protocol);
        // Reopening shows the address read back from the module. The idle lets that read reach the
        // field before it is checked.
        ShadowLooper.idleMainLooper();
        assertEquals("5", ((EditText) protocol.findViewById(R.id.input_address)).getText().toString());
        protocol.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        screen.findViewById(R.id.set_module_serial).performClick();
        AlertDialog serial = dialog(R.string.set_module_serial);
        ((Spinner) serial.findViewById(R.id.spinner_serial_burtrate)).setSelection(4);
        ShadowLooper.idleMainLooper();
        serial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        declineReboot();
        assertEquals("1,19200,8,0,1", module.serial());

        // Restart is confirmed in its own dialog, and the screen finishes once the module
        // acknowledges. This is the only reboot counted, since every earlier prompt was declined.
        screen.findViewById(R.id.module_restart).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalStart.waitFor(() -> screen.isFinishing());
        assertEquals(screen.getString(R.string.comand_execution_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, module.reboots());
    }

    /** Taps the row and confirms its dialog, with the text typed when the dialog asks for one. */
    private void confirm(int row, String text) {
        screen.findViewById(row).performClick();
        // Idling after the click lets the dialog show before it is fetched. Idling after
        // confirming lets the command start, and any answer is awaited later through dialog().
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.edittext_simple)).setText(text);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the dialog the module's answer opens (read settings, or the reboot prompt). */
    private AlertDialog dialog(int text) {
        // A match needs the latest dialog to be a showing AlertDialog whose title, or message, is
        // the expected string, so a stale dialog from an earlier step is not taken.
        LocalStart.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && screen.getString(text).equals(textOf()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The latest dialog's title, or its message when it has none. */
    private static String textOf() {
        // AppCompat dialogs keep the title in alertTitle. A prompt with only a message is matched
        // by its message text instead, and null comes back when neither view exists.
        TextView title = ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return title != null && title.getText().length() > 0 ? title.getText().toString()
                : message == null ? null : message.getText().toString();
    }

    private void declineReboot() {
        dialog(R.string.command_success_restart_wifi).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
