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
import com.lanmevia.solarassist.device.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.inverter.InverterStandIn;

import static com.lanmevia.solarassist.LocalStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Test support (not a test) for the model tests: the steps a user takes on the screens of the
 * device screen (opened by {@link LocalStart#open}): open a screen from a row, read a row, type
 * into the code's edit dialog, pick from a list, confirm, each waiting for the stand-in's answer.
 */
public final class ModelScreens {

    private ModelScreens() {
    }

    /** Closes the device the test opened (its polls) and stops the stand-in. */
    public static void close(InverterStandIn inverter) {
        if (DeviceManager.getInstance().getDevice() != null) {
            DeviceManager.getInstance().getDevice().close();
        }
        inverter.stop();
    }

    /** Clicks the view and builds the activity it started (waited for), which must be of the class. */
    public static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        Intent intent = LocalStart.nextStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Row of a list's own adapter (headers skipped), built afresh with its listeners. */
    public static View row(ListView list, int position) {
        return adapter(list).getView(position, null, list);
    }

    /** Row of a list's own adapter bound into a view the adapter made for another row. */
    public static View recycled(ListView list, int position, View reused) {
        return adapter(list).getView(position, reused, list);
    }

    private static ListAdapter adapter(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Text of the view id in a row of the list. */
    public static String value(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    public static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /** The latest dialog's message, "" when there is none. */
    public static String message() {
        TextView message = latest() == null ? null : latest().findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** The open (support) AlertDialog, waited for: progress dialogs come and go before it. */
    public static AlertDialog dialog() {
        waitFor(() -> latest() instanceof AlertDialog && latest().isShowing());
        ShadowLooper.idleMainLooper(); // runs its OnShowListener (the range check of SolarRequest)
        return (AlertDialog) latest();
    }

    /** Types the text into the open edit dialog and presses its confirm button. */
    public static AlertDialog enter(String text) {
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.edittext_input)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /** A value outside the range: the edit dialog stays open with the code's input error. */
    public static void refused(String value) {
        AlertDialog dialog = enter(value);
        assertTrue(dialog.isShowing());
        View view = dialog.findViewById(R.id.edittext_input);
        while (!(view instanceof TextInputLayout)) {
            view = (View) view.getParent();
        }
        assertEquals(dialog.getContext().getString(R.string.activity_errortip_putvalue),
                String.valueOf(((TextInputLayout) view).getError()));
    }

    /** Picks the item at which of the open list dialog. */
    public static void choose(int which) {
        ListView list = dialog().getListView();
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
        ShadowLooper.idleMainLooper();
    }

    /** Picks the item labelled label of the open list dialog. */
    public static void choose(String label) {
        ListAdapter items = dialog().getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (label.equals(String.valueOf(items.getItem(i)))) {
                choose(i);
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    /** The open dialog's message ("" if none), then its positive button (yes / confirm). */
    public static String confirm() {
        AlertDialog dialog = dialog();
        String message = message();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return message;
    }

    /** Waits until the screen's reads are done (their progress dialog closed). */
    public static void waitLoaded() {
        waitFor(() -> latest() == null || !latest().isShowing());
    }

    /** Waits until the stand-in holds the value in the register. */
    public static void waitHolding(InverterStandIn inverter, int address, int value) {
        waitFor(() -> inverter.holding(address) == value);
    }

    /** Waits until the view shows the text. */
    public static void waitText(TextView view, String text) {
        waitFor(() -> text.equals(view.getText().toString()));
    }

    /** Waits until the list row shows the text in its view id. */
    public static void waitRow(ListView list, int position, int id, String text) {
        waitFor(() -> position < adapter(list).getCount() && text.equals(value(list, position, id)));
    }
}
