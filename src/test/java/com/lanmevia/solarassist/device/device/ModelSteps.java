package com.lanmevia.solarassist.device.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevia.solarassist.LocalStart;
import com.lanmevia.solarassist.connect.activity.HomeActivity;
import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.dispatch.activity.DeviceMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import standin.inverter.InverterStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Test support (not a test) of the ea50ktlsi and eakmtcb tests: the steps a user takes on a
 * model's settings and engineer screens (open a screen, read a row, type into the code's edit
 * dialog, pick from a list), each waiting for the stand-in's answer.
 */
public final class ModelSteps {

    private ModelSteps() {
    }

    /**
     * The device screen of the stand-in, opened from the start screen in the user edition
     * (version 1, as the mode choice sets it) or the engineer edition (version 2).
     */
    public static DeviceMainActivity open(InverterStandIn inverter, int version) {
        HomeActivity home = LocalStart.home();
        DeviceManager.getInstance().setCurrentVersion(version);
        LocalStart.type(home, "127.0.0.1", inverter.port(), 1);
        home.findViewById(com.lanmevia.solarassist.R.id.home_connect).performClick();
        return next(home, DeviceMainActivity.class);
    }

    /** The activity that from has started (waited for), checked by class and created. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = LocalStart.nextStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void waitText(final TextView view, final String text) {
        LocalStart.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        });
    }

    public static void waitRow(final ListView list, final int position, final int id, final String text) {
        LocalStart.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > position + list.getHeaderViewsCount()
                        && text.equals(((TextView) row(list, position).findViewById(id)).getText().toString());
            }
        });
    }

    public static void waitRegister(final InverterStandIn inverter, final int address, final int value) {
        LocalStart.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return inverter.holding(address) == value;
            }
        });
    }

    /** Row position (after the header views) as the list's adapter draws it, listeners set. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    /** The open (support) AlertDialog, waited for: progress dialogs come and go before it. */
    public static AlertDialog dialog() {
        LocalStart.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest instanceof AlertDialog && latest.isShowing();
            }
        });
        ShadowLooper.idleMainLooper(); // runs its OnShowListener (the range check of SolarRequest)
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types value into the open edit dialog of SolarRequest and confirms. */
    public static AlertDialog enter(String value) {
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.edittext_input)).setText(value);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /** A value outside the range: the dialog stays open and shows the code's message. */
    public static void refused(String value) {
        AlertDialog dialog = enter(value);
        assertTrue(dialog.isShowing());
        View input = dialog.findViewById(R.id.edittext_input);
        while (!(input instanceof TextInputLayout)) {
            input = (View) input.getParent();
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.activity_errortip_putvalue),
                String.valueOf(((TextInputLayout) input).getError()));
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

    /** The open dialog's message (if any), then its positive button. */
    public static String confirm() {
        AlertDialog dialog = dialog();
        TextView view = (TextView) dialog.findViewById(android.R.id.message);
        String message = view == null ? "" : view.getText().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return message;
    }
}
