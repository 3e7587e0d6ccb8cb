package com.lanmevia.solarassist.device.device;

import android.app.Activity;
import android.app.Dialog;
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

import java.util.concurrent.Callable;

import standin.inverter.InverterStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the model tests share: the device screen against a stand-in, and the steps on its screens. */
public class ModelScreens {

    public InverterStandIn inverter;

    /** The device screen of a stand-in of the model, opened from the app's local start screen. */
    public Activity openDevice(String type) throws Exception {
        inverter = InverterStandIn.start(type, 0);
        return LocalStart.open(inverter);
    }

    public void close() {
        DeviceManager.getInstance().getDevice().close();
        inverter.stop();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) {
        LocalStart.waitFor(condition);
    }

    /** Waits until the text of the view holds the expected text. */
    public static void waitForText(final TextView view, final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getText().toString().equals(text);
            }
        });
    }

    /** Waits until the holding register of the stand-in holds the value. */
    public void waitForHolding(final int address, final int value) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return inverter.holding(address) == value;
            }
        });
    }

    /** Row of a list (without its header) as built by its adapter. */
    public static View row(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter.getView(position, null, list);
    }

    /** Value text of a row of a realtime list. */
    public static String realtime(Activity activity, int listId, int position) {
        return ((TextView) row(activity, listId, position).findViewById(R.id.realtime_data)).getText().toString();
    }

    /** Value text of a row of a settings list (item_common). */
    public static String setting(Activity activity, int position) {
        return ((TextView) row(activity, R.id.listview, position).findViewById(R.id.textview_value)).getText().toString();
    }

    /** Clicks a view of the device screen and opens the activity it starts. */
    public static Activity open(Activity from, int viewId) {
        from.findViewById(viewId).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The open confirmation or choice dialog. */
    public static AlertDialog dialog() {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /** Presses the positive button of the open dialog. */
    public static void confirm() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Picks an entry of the open list dialog. */
    public static void choose(int position) {
        ListView list = dialog().getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Enters an out-of-range value in the open edit dialog, which must stay open with the code's
     * message, then a value inside the range.
     */
    public static void edit(String refused, String accepted) {
        AlertDialog dialog = dialog();
        EditText edit = (EditText) dialog.findViewById(R.id.edittext_input);
        edit.setText(refused);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        View layout = edit;
        while (!(layout instanceof TextInputLayout)) {
            layout = (View) layout.getParent();
        }
        assertEquals(dialog.getContext().getString(R.string.activity_errortip_putvalue),
                String.valueOf(((TextInputLayout) layout).getError()));
        assertTrue(dialog.isShowing());
        edit.setText(accepted);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
