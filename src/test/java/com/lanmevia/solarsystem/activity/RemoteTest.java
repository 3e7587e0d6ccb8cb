/*
 * Drives the app's remote-monitoring screens under Robolectric against a MonitorServer created
 * before each test and stopped after it. Each test builds an activity, fills fields and clicks
 * through the RemoteSteps helpers, and calls settle so that requests and UI updates finish. It
 * then checks toasts, view visibility, list rows or the intent the screen started. The helper next
 * turns such an intent into the following screen, so flows chain from login to the station list
 * and on to the account screens. The logout and expired-session tests end the session on the
 * server side and check how the app reacts when it next asks for data.
 */
package com.lanmevia.solarsystem.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.lanmevia.solarassist.AppContext;
import com.lanmevia.solarsystem.R;
import com.lanmevia.solarsystem.RemoteSteps;
import com.lanmevia.solarsystem.bean.Station;
import com.lanmevia.solarsystem.util.LanguageUtil;
import com.lanmevia.solarsystem.view.StationInfoDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.List;

import standin.server.MonitorServer;

import static com.lanmevia.solarsystem.RemoteSteps.click;
import static com.lanmevia.solarsystem.RemoteSteps.server;
import static com.lanmevia.solarsystem.RemoteSteps.settle;
import static com.lanmevia.solarsystem.RemoteSteps.text;
import static com.lanmevia.solarsystem.RemoteSteps.toast;
import static com.lanmevia.solarsystem.RemoteSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Remote monitoring (login, registration, station list and map, account, session) through the
 * app's screens, against the monitoring server stand-in on 127.0.0.1 (seed users "owner", who owns two stations, and "observer", who
 * sees one of them shared).
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {

    /**
     * The expired-session test reassigns this field to a new instance, so stopServer stops
     * whichever server is current at the end of the test.
     */
    private MonitorServer server;

    @Before
    public void startServer() throws IOException {
        server = server();
        // As the mode choice does on the way to the remote screens: the requests ask for English.
        LanguageUtil.setLanguage(AppContext.getInstance().getLanguage(AppContext.getInstance()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The screen the given one started last, created and resumed. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // screen can be taken only once. If nothing was started, the intent is null and the next
        // line throws NullPointerException rather than failing an assertion.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The class comes from the intent's component name, not from T. Assigning the result
            // to the wrong screen type fails with ClassCastException at the call site.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, resume and visible, so its views
            // and menu exist when it is returned.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Expects the most recently shown dialog to be a support AlertDialog. It settles after the
     * click so that whatever the confirmation sends is answered before the next assertion.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private StationActivity login(String name, String password) {
        // The intent built by RemoteSteps.login carries the credentials. Settling lets the station
        // list load, although the helper itself asserts nothing about whether the login succeeded.
        StationActivity station = Robolectric.buildActivity(StationActivity.class, RemoteSteps.login(name, password)).setup().get();
        settle();
        return station;
    }

    private View row(Activity activity, int position) {
        // The list id depends on the screen: plant_list on StationActivity and station_list on any
        // other screen, which here is PublicStationActivity.
        ListView list = (ListView) activity.findViewById(activity instanceof StationActivity ? R.id.plant_list : R.id.station_list);
        // The row view is built from the adapter for the given position, so it exists whether or
        // not the ListView has laid out any children.
        return list.getAdapter().getView(position, null, list);
    }

    private int rows(Activity activity, int listId) {
        // Counts adapter items, not the ListView's child views.
        return ((ListView) activity.findViewById(listId)).getAdapter().getCount();
    }

    @Test
    public void loginChecksInputAsksCaptchaAfterTwoFailuresAndPrefillsNextTime() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The first two attempts, a one-letter username and then the five-letter password "wrong",
        // are refused with input-hint toasts. Only "wrong12" passes the hints and reaches the
        // server's refusal.
        type(login, R.id.username, "o");
        type(login, R.id.password, "owner123");
        click(login, R.id.login);
        assertEquals(login.getString(R.string.put_hint_username), toast());
        type(login, R.id.username, "owner");
        type(login, R.id.password, "wrong");
        click(login, R.id.login);
        assertEquals(login.getString(R.string.put_hint_password), toast());

        type(login, R.id.password, "wrong12");
        click(login, R.id.login);
        assertEquals("Wrong user name or password", toast());
        // One refusal leaves the captcha row INVISIBLE, still taking its space, rather than GONE.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.verification_code_layout).getVisibility());
        // The same wrong password a second time reveals the captcha row, so the captcha appears
        // after two refusals.
        click(login, R.id.login);
        assertEquals(View.VISIBLE, login.findViewById(R.id.verification_code_layout).getVisibility());
        // With the row shown and no code typed, this click stops at the empty-code check.
        click(login, R.id.login);
        assertEquals(login.getString(R.string.put_hint_code), toast());

        // A login screen opened again in the same session: the server itself demands the captcha.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username, "owner");
        type(login, R.id.password, "owner123");
        click(login, R.id.login);
        assertEquals(View.VISIBLE, login.findViewById(R.id.verification_code_layout).getVisibility());
        // The code comes from server.lastCaptcha(), the captcha the server issued most recently,
        // which is the one this screen asked for.
        type(login, R.id.verification_code, server.lastCaptcha());
        click(login, R.id.login);
        assertEquals(login.getString(R.string.login_success), toast());
        // Only the started intent is checked; the station screen is not built from it.
        assertEquals(StationActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // A third screen is prefilled with the credentials of the login that succeeded.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("owner", text(login, R.id.username));
        assertEquals("owner123", text(login, R.id.password));
    }

    @Test
    public void registerChecksInputThenLogsInToTheStationList() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The register entry is an options-menu item, which the shadow clicks on the menu that
        // setup() created.
        shadowOf(login).clickMenuItem(R.id.register);
        RegisterActivity register = next(login);
        settle();
        click(register, R.id.optional);
        // The optional toggle opens the hidden block and relabels itself with close_optional.
        assertEquals(View.VISIBLE, register.findViewById(R.id.hide_linear).getVisibility());
        assertEquals(register.getString(R.string.close_optional), text(register, R.id.text_optional));

        type(register, R.id.username, "sunny");
        type(register, R.id.password, "secret1");
        type(register, R.id.confirm_password, "secret2");
        // The mismatch is reported before the missing code, so the password check runs first.
        click(register, R.id.submit_register);
        assertEquals(register.getString(R.string.password_inconformity), toast());
        type(register, R.id.confirm_password, "secret1");
        click(register, R.id.submit_register);
        assertEquals(register.getString(R.string.put_hint_code), toast());

        type(register, R.id.code, "x");
        // Tapping the captcha image clears the typed code. lastCaptcha is read only after this
        // tap, so it belongs to the captcha now shown.
        click(register, R.id.imageView_code);
        assertEquals("", text(register, R.id.code));
        type(register, R.id.code, server.lastCaptcha());
        type(register, R.id.phone, "13900000009");
        click(register, R.id.submit_register);
        assertEquals(register.getString(R.string.register_success), toast());
        // A successful registration starts the station list directly, with no login screen in
        // between.
        StationActivity station = next(register);
        settle();
        // Logged in: the new user's (empty) station list loads instead of the login-timeout dialog.
        assertEquals(View.VISIBLE, station.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void publicStationsAreListedFromTheLoginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Public stations are reached from the login screen without logging in.
        click(login, R.id.public_station);
        PublicStationActivity stations = next(login);
        settle();
        assertEquals(1, rows(stations, R.id.station_list));
        assertEquals("Green Farm", text(row(stations, 0), R.id.name));
    }

    @Test
    public void stationListShowsOwnThenSharedStationsAndOpensOne() {
        StationActivity station = login("owner", "owner123");
        // The owner sees both own stations. The first row, "Sunny Roof", keeps plant_tag GONE,
        // while the shared row in the observer's list below shows it.
        assertEquals(2, rows(station, R.id.plant_list));
        assertEquals("Sunny Roof", text(row(station, 0), R.id.name));
        assertEquals(View.GONE, row(station, 0).findViewById(R.id.plant_tag).getVisibility());

        // Logging in again as the observer builds a new list screen. Its single row is the station
        // shared with the observer.
        station = login("observer", "observe123");
        assertEquals(1, rows(station, R.id.plant_list));
        assertEquals(View.VISIBLE, row(station, 0).findViewById(R.id.plant_tag).getVisibility());
        ListView list = (ListView) station.findViewById(R.id.plant_list);
        shadowOf(list).performItemClick(0);
        // peek leaves the intent queued, so next(station) below can still build PlantActivity from
        // it.
        Intent open = shadowOf(station).peekNextStartedActivity();
        assertEquals(1, open.getIntExtra("station_id", 0));
        assertTrue(open.getBooleanExtra("share_station", false));

        // The observer stops following it: PlantActivity returns 156 and the list reloads.
        PlantActivity plant = next(station);
        settle();
        shadowOf(plant).clickMenuItem(R.id.cancel_collect);
        confirm();
        assertEquals(PlantActivity.STATION_LIST_RESULT_CODE, shadowOf(plant).getResultCode());
        // Hands PlantActivity's result back to the list with the original request intent, as the
        // framework would on return.
        shadowOf(station).receiveResult(open, shadowOf(plant).getResultCode(), shadowOf(plant).getResultIntent());
        settle();
        // With nothing followed any more, the reloaded list shows its empty view.
        assertEquals(View.VISIBLE, station.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void mapShowsAMarkerPerStationAndItsDialogOpensTheStation() {
        StationActivity station = login("observer", "observe123");
        click(station, R.id.tab_station_map);
        MapView map = (MapView) station.findViewById(R.id.map);
        // getMapScreenMarkers returns the markers within the map's current screen area, and for
        // the observer that is one.
        List<Marker> markers = map.getMap().getMapScreenMarkers();
        assertEquals(1, markers.size());
        // Each marker carries its Station as its object. The test later compares that object's
        // name and id with the dialog and the started intent.
        Station sunny = (Station) markers.get(0).getObject();
        assertEquals(22.53, markers.get(0).getPosition().latitude, 1e-9);

        // The user moves the map to the marker and taps it.
        map.getMap().animateCamera(CameraUpdateFactory.changeLatLng(markers.get(0).getPosition()));
        settle();
        long now = SystemClock.uptimeMillis();
        float x = map.getWidth() / 2f;
        // The tap point is the view's centre, where the camera move put the marker's position,
        // shifted 2 pixels up.
        float y = map.getHeight() / 2f - 2;
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // An UP at the same point 50 ms after the DOWN makes a tap rather than a drag.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof StationInfoDialog);
        assertEquals(sunny.stationName, text(dialog.getWindow().getDecorView(), R.id.name));

        // The dialog's station button dismisses the dialog and opens PlantActivity for the
        // marker's station as a shared one.
        dialog.findViewById(R.id.station).performClick();
        assertFalse(dialog.isShowing());
        Intent open = shadowOf(station).getNextStartedActivity();
        assertEquals(PlantActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(sunny.id, open.getIntExtra("station_id", 0));
        assertTrue(open.getBooleanExtra("share_station", false));
    }

    @Test
    public void passwordChangeChecksInputAndTheOldPassword() {
        StationActivity station = login("owner", "owner123");
        click(station, R.id.tab_station_user);
        click(station, R.id.change_password);
        ModifyPasswordActivity modify = next(station);
        type(modify, R.id.old_password, "wrong12");
        type(modify, R.id.new_password, "newpass1");
        type(modify, R.id.confirm_password, "newpass2");
        // The modify action is a menu item. A mismatched confirmation is refused with a toast, and
        // the test calls confirm only on the attempts after it.
        shadowOf(modify).clickMenuItem(R.id.modify_password);
        assertEquals(modify.getString(R.string.password_inconformity), toast());
        type(modify, R.id.confirm_password, "newpass1");
        shadowOf(modify).clickMenuItem(R.id.modify_password);
        confirm();
        // The server's message is shown as it is, and the screen stays open for another try.
        assertEquals("The old password is wrong", toast());
        assertFalse(modify.isFinishing());

        type(modify, R.id.old_password, "owner123");
        shadowOf(modify).clickMenuItem(R.id.modify_password);
        confirm();
        assertEquals(modify.getString(R.string.modify_success), toast());
        // Success finishes the screen.
        assertTrue(modify.isFinishing());
        // Logging in again with the new password ends the test. login() only builds and settles
        // the list, so it adds no assertion of its own.
        login("owner", "newpass1");
    }

    @Test
    public void userInfoIsReadCheckedAndSaved() {
        StationActivity station = login("owner", "owner123");
        click(station, R.id.tab_station_user);
        click(station, R.id.user_information);
        ModifyUserInforActivity info = next(station);
        settle();
        assertEquals("owner", text(info, R.id.username));
        assertEquals("13800000001", text(info, R.id.phone));
        // "139" is refused by the phone format check with put_right_phone.
        type(info, R.id.phone, "139");
        shadowOf(info).clickMenuItem(R.id.modify_user_infor);
        assertEquals(info.getString(R.string.put_right_phone), toast());
        type(info, R.id.phone, "13912345678");
        shadowOf(info).clickMenuItem(R.id.modify_user_infor);
        settle();
        assertEquals(info.getString(R.string.modify_success), toast());

        // A new screen built with no intent loads the profile again, so the phone it shows is the
        // one the server saved.
        info = Robolectric.buildActivity(ModifyUserInforActivity.class).setup().get();
        settle();
        assertEquals("13912345678", text(info, R.id.phone));
    }

    @Test
    public void logoutReturnsToLoginAndEndsTheSession() {
        StationActivity station = login("owner", "owner123");
        click(station, R.id.tab_station_user);
        click(station, R.id.logout);
        confirm();
        assertEquals(station.getString(R.string.logout_success), toast());
        assertTrue(station.isFinishing());
        LoginActivity login = next(station);
        // After logout the login screen keeps the username but leaves the password empty, unlike
        // the prefill after a successful login.
        assertEquals("owner", text(login, R.id.username));
        assertEquals("", text(login, R.id.password));

        // The app keeps its cookie, but the server no longer knows the session.
        station = Robolectric.buildActivity(StationActivity.class).setup().get();
        settle();
        assertEquals(station.getString(R.string.login_timeout),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void expiredSessionShowsTheDialogThenTheLoginScreen() throws IOException {
        StationActivity station = login("owner", "owner123");
        // A restarted server has forgotten every session.
        server.stop();
        server = server();
        click(station, R.id.user_information);
        ModifyUserInforActivity info = next(station);
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(info.getString(R.string.login_timeout), text(dialog.getWindow().getDecorView(), android.R.id.message));
        // Confirming the timeout dialog finishes the screen and starts the login screen.
        confirm();
        assertTrue(info.isFinishing());
        Intent login = shadowOf(info).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Only the CLEAR_TOP bit is compared, so other flags on the intent may be set as well.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
