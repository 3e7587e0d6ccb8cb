package com.lanmevia.solarassist.device.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevia.solarassist.LocalStart;
import com.lanmevia.solarassist.connect.activity.HomeActivity;
import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.dispatch.activity.DeviceMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.inverter.InverterStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support (not a test) for the model screens: the device screen opened from the start screen
 * in the user (1) or engineer (2) edition, the screens its rows open, and the app's dialogs.
 */
public final class ModelEdits {

    private ModelEdits() {
    }

    /** The device screen of the stand-in; version 2 is set as the engineer edition does. */
    public static DeviceMainActivity device(InverterStandIn inverter, int version) {
        HomeActivity home = LocalStart.home();
        DeviceManager.getInstance().setCurrentVersion(version);
        LocalStart.type(home, "127.0.0.1", inverter.port(), 1);
        home.findViewById(R.id.home_connect).performClick();
        Intent next = LocalStart.nextStarted(home);
        return Robolectric.buildActivity(DeviceMainActivity.class, next).setup().get();
    }

    /** Clicks the view and builds the activity it started, which must be of the class. */
    public static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Row of a list's own adapter (headers skipped), built afresh. */
    public static View row(ListView list, int position) {
        return adapter(list).getView(position, null, list);
    }

    private static ListAdapter adapter(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    public static String value(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    public static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /** Types the text into the latest edit dialog and presses its confirm button. */
    public static AlertDialog enter(String text) {
        ShadowLooper.idleMainLooper(); // the dialog sets its checking confirm button when shown
        AlertDialog dialog = (AlertDialog) latest();
        ((EditText) dialog.findViewById(R.id.edittext_input)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /** The edit dialog stayed open with the code's input error (it can take another value). */
    public static void assertRefused(AlertDialog dialog) {
        assertTrue(dialog.isShowing());
        View view = dialog.findViewById(R.id.edittext_input);
        while (!(view instanceof TextInputLayout)) {
            view = (View) view.getParent();
        }
        assertEquals(dialog.getContext().getString(R.string.activity_errortip_putvalue),
                String.valueOf(((TextInputLayout) view).getError()));
    }

    /** Presses the positive button (yes / confirm) of the latest dialog. */
    public static void confirm() {
        ((AlertDialog) latest()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the screen's reads are done (their progress dialog closed). */
    public static void waitLoaded() {
        LocalStart.waitFor(() -> latest() == null || !latest().isShowing());
    }

    /** Waits until the stand-in holds the value in the register. */
    public static void waitHolding(InverterStandIn inverter, int address, int value) {
        LocalStart.waitFor(() -> inverter.holding(address) == value);
    }

    /** Waits until the list row shows the text in its view id. */
    public static void waitRow(ListView list, int position, int id, String expected) {
        LocalStart.waitFor(() -> position < adapter(list).getCount() && expected.equals(value(list, position, id)));
    }
}
