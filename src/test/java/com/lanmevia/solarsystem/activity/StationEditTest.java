/*
 * Drives the station editing screens under Robolectric against a MonitorServer started and stopped
 * around each test. Each test begins with RemoteSteps.login for the user it acts as. Instead of
 * settling, it waits with waitFor on something visible, such as a toast text, a finishing screen,
 * a field value or a list count. The helpers chain the screens: next takes the intent a screen
 * started, start builds the target screen from it, and ownerMenu opens PlantActivity and picks one
 * of its menu items. scan and pickLocation answer the capture and map screens and return their
 * results. Outcomes are then read back from the server through call, which makes a SolarAPI
 * request and waits for its callback.
 */
package com.lanmevia.solarsystem.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dtr.zxing.activity.CaptureActivity;
import com.lanmevia.solarsystem.R;
import com.lanmevia.solarsystem.api.SolarAPI;
import com.lanmevia.solarsystem.bean.JsonPlant;
import com.lanmevia.solarsystem.bean.JsonStation;
import com.lanmevia.solarsystem.bean.JsonUnits;
import com.lanmevia.solarsystem.bean.Station;
import com.lanmevia.solarsystem.util.GsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import okhttp3.Call;
import standin.server.MonitorServer;

import static com.lanmevia.solarassist.LocalStart.waitFor;
import static com.lanmevia.solarsystem.RemoteSteps.login;
import static com.lanmevia.solarsystem.RemoteSteps.server;
import static com.lanmevia.solarsystem.RemoteSteps.text;
import static com.lanmevia.solarsystem.RemoteSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding and modifying a station, adding a collector, share settings and cancelling a shared
 * station, through the app's screens against the monitoring server stand-in, on the AMap and
 * QR scanner stand-ins. Seed: owner/owner123 owns "Sunny Roof" (1, shared with observer) and
 * "Green Farm" (2, units Barn and Shed); free collectors SA200001-SA200003.
 */
@RunWith(RobolectricTestRunner.class)
public class StationEditTest {

    private MonitorServer server;

    @Before
    public void startServer() throws Exception {
        server = server();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void addStationFromMapWithUnitsAndScannedSn() {
        login("owner", "owner123");
        // This first map is left at once through its next item, so the intent it starts carries no
        // location. The form built from it shows the empty country text.
        MapActivity skipped = Robolectric.buildActivity(MapActivity.class).setup().get();
        shadowOf(skipped).clickMenuItem(R.id.next);
        Intent bare = next(skipped);
        assertNull(bare.getParcelableExtra(MapActivity.LOCATION_INFORMATION));
        AddStationActivity form = start(AddStationActivity.class, bare);
        assertEquals(form.getString(R.string.empty), text(form, R.id.country_name));

        // The second map waits for its address and submits it, so the form receives the country
        // and the formatted site.
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        pickLocation(map);
        form = start(AddStationActivity.class, next(map));
        assertEquals("United Kingdom", text(form, R.id.country_name));
        // The site is the fix latitude 51.477928 marked N and the longitude -0.001545 written as
        // 0.001545° W. The modify test below reads that negative longitude back from the server.
        assertEquals("51.477928° N, 0.001545° W", text(form, R.id.installation_site));
        type(form, R.id.station_name, "Field One");
        type(form, R.id.station_capacity, "12");
        type(form, R.id.energy_price, "0.5");
        shadowOf(form).clickMenuItem(R.id.next);

        AddStationUnitsActivity units = start(AddStationUnitsActivity.class, next(form));
        // The form starts the units screen with a unit block at child 0. Two taps of
        // add_collector_sn leave serial rows at positions 0 and 1 of its collector_sn group.
        ViewGroup unit = (ViewGroup) ((ViewGroup) units.findViewById(R.id.linearLayout)).getChildAt(0);
        unit.findViewById(R.id.add_collector_sn).performClick();
        unit.findViewById(R.id.add_collector_sn).performClick();
        ViewGroup rows = (ViewGroup) unit.findViewById(R.id.collector_sn);
        shadowOf(units).clickMenuItem(R.id.submit);
        // With the unit name empty, submit is refused by a toast that puts the unit's 1-based
        // number between two strings.
        assertEquals(units.getString(R.string.please_enter_the) + 1 + units.getString(R.string.plant_name_or_delete),
                ShadowToast.getTextOfLatestToast());
        ((EditText) unit.findViewById(R.id.unit_name)).setText("Roof");
        ((EditText) rows.getChildAt(0).findViewById(R.id.text_sn)).setText("SA100001");
        // The second row's scan button starts the capture screen, which scan() answers with
        // SA200001.
        rows.getChildAt(1).findViewById(R.id.collector_scan).performClick();
        scan(units, "SA200001");
        assertEquals("SA200001", ((EditText) rows.getChildAt(1).findViewById(R.id.text_sn)).getText().toString());
        shadowOf(units).clickMenuItem(R.id.submit);
        // SA100001 is not one of the free collectors. The refusal, built from the unit name and
        // the serial, arrives as an answer from the server, hence the wait.
        final String refused = units.getString(R.string.sentence_in) + "Roof" + units.getString(R.string.sentence_unit_in)
                + "SA100001" + units.getString(R.string.collector_sn_error);
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) rows.getChildAt(0).findViewById(R.id.text_sn)).setText("SA200002");
        shadowOf(units).clickMenuItem(R.id.submit);
        waitFor(() -> shadowOf(units).peekNextStartedActivity() != null);
        assertEquals(StationActivity.class.getName(), next(units).getComponent().getClassName());
        assertEquals(units.getString(R.string.add_new_plant_success), ShadowToast.getTextOfLatestToast());
        // The new station is found by name in the owner's list on the server.
        Station created = station(GsonUtils.toBean(JsonStation.class, call(cb -> SolarAPI.GetPlantList(cb))).data.stations, "Field One");
        assertEquals(12, created.capacity);
        assertEquals("United Kingdom", created.countryName);
        assertEquals(51.477928, created.latitude, 1e-6);
        // A device count above zero shows that the collectors were attached to the new station.
        assertTrue(created.deviceCount > 0);
    }

    @Test
    public void modifyStationWithCountryFromListAndLocationFromMap() {
        login("owner", "owner123");
        ModifyStationActivity modify = start(ModifyStationActivity.class, ownerMenu(1, "Sunny Roof", R.id.edit_station_infor));
        // Waits until the loaded name is shown and the country row is clickable, so the form is
        // filled before it is edited.
        waitFor(() -> "Sunny Roof".equals(text(modify, R.id.station_name))
                && modify.findViewById(R.id.country_name_layout).isClickable());
        type(modify, R.id.station_capacity, "12.5");
        shadowOf(modify).clickMenuItem(R.id.save);
        // 12.5 is refused with enter_correct_capacity, while 15 is accepted below.
        assertEquals(modify.getString(R.string.enter_correct_capacity), ShadowToast.getTextOfLatestToast());

        modify.findViewById(R.id.map).performClick();
        // The map is opened for a result. Its result intent is handed back with this request
        // through receiveResult.
        Intent pick = next(modify);
        MapActivity map = start(MapActivity.class, pick);
        pickLocation(map);
        shadowOf(modify).receiveResult(pick, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        // The country list is opened after the map result. The station is saved with France, while
        // its address and longitude come from the map fix.
        modify.findViewById(R.id.country_name_layout).performClick();
        ListView countries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < countries.getCount(); i++) {
            // Every entry equal to "France" is clicked, so a list without it would leave the
            // country as it was.
            if ("France".equals(countries.getItemAtPosition(i))) {
                countries.performItemClick(null, i, i);
            }
        }
        type(modify, R.id.station_name, "Sunny Roof II");
        type(modify, R.id.station_capacity, "15");
        shadowOf(modify).clickMenuItem(R.id.save);
        waitFor(modify::isFinishing);
        assertEquals(modify.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());

        Station saved = GsonUtils.toBean(JsonPlant.class, call(cb -> SolarAPI.GetPlantInfor(1, cb))).data;
        assertEquals("Sunny Roof II", saved.stationName);
        assertEquals(15, saved.capacity);
        assertEquals("France", saved.countryName);
        assertEquals("51.477928° N, 0.001545° W", saved.address);
        // The W hemisphere of the fix is stored as the negative longitude -0.001545.
        assertEquals(-0.001545, saved.longitude, 1e-6);
    }

    @Test
    public void addCollectorToExistingAndNewUnit() {
        login("owner", "owner123");
        // The intent is kept so that a second AddDeviceActivity can be built from it below.
        Intent add = ownerMenu(2, "Green Farm", R.id.new_device);
        AddDeviceActivity existing = start(AddDeviceActivity.class, add);
        // Barn, the station's first unit, is shown once the units have loaded.
        waitFor(() -> "Barn".equals(text(existing, R.id.unit_name)));
        existing.findViewById(R.id.collector_scan).performClick();
        scan(existing, "SA200001");
        shadowOf(existing).clickMenuItem(R.id.submit);
        waitFor(existing::isFinishing);
        assertEquals(existing.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());

        AddDeviceActivity fresh = start(AddDeviceActivity.class, add);
        waitFor(() -> "Barn".equals(text(fresh, R.id.unit_name)));
        fresh.findViewById(R.id.popup_view).performClick();
        ListView choice = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listview);
        // The popup lists Barn, Shed and then the new-unit entry at position 2.
        assertEquals(fresh.getString(R.string.new_station_unit), choice.getItemAtPosition(2));
        choice.performItemClick(null, 2, 2);
        type(fresh, R.id.unit_name, "Carport");
        // The seven-character SA20000 is refused with hint_collector_sn_edit, while the
        // eight-character SA200002 is accepted below.
        type(fresh, R.id.text_sn, "SA20000");
        shadowOf(fresh).clickMenuItem(R.id.submit);
        assertEquals(fresh.getString(R.string.hint_collector_sn_edit), ShadowToast.getTextOfLatestToast());
        type(fresh, R.id.text_sn, "SA200002");
        shadowOf(fresh).clickMenuItem(R.id.submit);
        waitFor(fresh::isFinishing);
        // The new unit Carport is listed after the two existing ones.
        assertEquals("[Barn, Shed, Carport]", unitNames(2).toString());
    }

    @Test
    public void collectorToStationWithoutUnitsMakesNewUnit() {
        login("owner", "owner123");
        // A station with an empty units array is created directly through the API, without going
        // through the screens.
        call(cb -> SolarAPI.AddStation("{\"name\":\"Bare\",\"capacity\":1,\"units\":[]}", cb));
        int id = station(GsonUtils.toBean(JsonStation.class, call(cb -> SolarAPI.GetPlantList(cb))).data.stations, "Bare").id;
        AddDeviceActivity add = start(AddDeviceActivity.class, ownerMenu(id, "Bare", R.id.new_device));
        // With no units to choose from, the unit field shows the new-unit hint, and the wait
        // checks for that hint.
        waitFor(() -> add.getString(R.string.hint_input_new_unit_name).equals(String.valueOf(((EditText) add.findViewById(R.id.unit_name)).getHint())));
        type(add, R.id.unit_name, "Main");
        type(add, R.id.text_sn, "SA200003");
        shadowOf(add).clickMenuItem(R.id.submit);
        waitFor(add::isFinishing);
        assertEquals("[Main]", unitNames(id).toString());
    }

    @Test
    public void shareStationWithUserAndChangeShareState() {
        login("owner", "owner123");
        Intent intent = ownerMenu(2, "Green Farm", R.id.share_plant);
        SharePlantSetActivity share = start(SharePlantSetActivity.class, intent);
        assertEquals("Green Farm", text(share, R.id.toolbar_title));
        // Green Farm starts out public, with no share users.
        waitFor(() -> ((SwitchCompat) share.findViewById(R.id.public_share)).isChecked());
        assertEquals(0, ((ListView) share.findViewById(R.id.share_users)).getCount());

        share.findViewById(R.id.add_share_user).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        final TextInputLayout input = (TextInputLayout) dialog.findViewById(R.id.textInput);
        ((EditText) dialog.findViewById(R.id.input)).setText("nobody");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An unknown user sets an error on the input layout and keeps the dialog open.
        waitFor(() -> input.getError() != null);
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.input)).setText("observer");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A known user closes the dialog and adds one row to the share list.
        waitFor(() -> !dialog.isShowing() && ((ListView) share.findViewById(R.id.share_users)).getCount() == 1);

        // private_share is checked once the user has been added. The next click turns public_share
        // off, and the reopened screen shows that state read back from the server.
        assertTrue(((SwitchCompat) share.findViewById(R.id.private_share)).isChecked());
        share.findViewById(R.id.public_share).performClick();
        shadowOf(share).clickMenuItem(R.id.save);
        waitFor(() -> share.getString(R.string.setting_success).equals(ShadowToast.getTextOfLatestToast()));
        // A second screen built from the same intent reads the saved settings from the server.
        SharePlantSetActivity again = start(SharePlantSetActivity.class, intent);
        waitFor(() -> ((ListView) again.findViewById(R.id.share_users)).getCount() == 1);
        assertEquals("observer", ((ListView) again.findViewById(R.id.share_users)).getItemAtPosition(0));
        assertTrue(!((SwitchCompat) again.findViewById(R.id.public_share)).isChecked()
                && ((SwitchCompat) again.findViewById(R.id.private_share)).isChecked());
    }

    @Test
    public void observerCancelsSharedStation() {
        login("observer", "observe123");
        PlantActivity plant = start(PlantActivity.class, plantIntent(1, "Sunny Roof", true));
        shadowOf(plant).clickMenuItem(R.id.cancel_collect);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(plant::isFinishing);
        assertEquals(PlantActivity.STATION_LIST_RESULT_CODE, shadowOf(plant).getResultCode());
        assertEquals(plant.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());
        JsonStation list = GsonUtils.toBean(JsonStation.class, call(cb -> SolarAPI.GetPlantList(cb)));
        // sharedStations may come back null or empty when nothing is shared.
        assertTrue(list.data.sharedStations == null || list.data.sharedStations.isEmpty());
    }

    // ---- helpers ----

    private static Intent plantIntent(int id, String name, boolean shared) {
        // share_station is true for the observer's shared station and false when the owner's menu
        // is wanted.
        return new Intent(RuntimeEnvironment.getApplication(), PlantActivity.class)
                .putExtra("station_id", id).putExtra("station_name", name).putExtra("share_station", shared);
    }

    /**
     * The screen an item of the owner menu of the station's PlantActivity opens.
     */
    private static Intent ownerMenu(int id, String name, int item) {
        // The PlantActivity is only a launcher: it is left running once the intent of the picked
        // menu item has been taken.
        PlantActivity plant = start(PlantActivity.class, plantIntent(id, name, false));
        shadowOf(plant).clickMenuItem(item);
        return next(plant);
    }

    /**
     * Waits on the map for the address of the fix and submits it.
     */
    private static void pickLocation(MapActivity map) {
        // The address counts as resolved once it contains a degree sign, which the formatted
        // coordinates do.
        waitFor(() -> text(map, R.id.address).contains("°"));
        map.findViewById(R.id.address_submit).performClick();
        // Submitting finishes the map, so its result code and intent are ready to be handed back.
        assertTrue(map.isFinishing());
    }

    /**
     * Answers the scanner the activity started with the code, as the user would.
     */
    private static void scan(Activity activity, String code) {
        Intent request = next(activity);
        CaptureActivity capture = start(CaptureActivity.class, request);
        // The capture screen's content root holds an EditText at child 0 and a button at child 1.
        // The code is typed into the first, and the second is clicked.
        ViewGroup root = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(0)).setText(code);
        root.getChildAt(1).performClick();
        // The scan result is handed back to the requesting screen together with the original
        // request intent.
        shadowOf(activity).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    private static List<String> unitNames(int stationId) {
        List<String> names = new ArrayList<>();
        for (JsonUnits.PlantUnits.Unit unit : GsonUtils.toBean(JsonUnits.class,
                call(cb -> SolarAPI.getStationUnits(stationId, "en_US", cb))).data.units) {
            names.add(unit.stationUnitName);
        }
        return names;
    }

    private static Station station(List<Station> stations, String name) {
        for (Station station : stations) {
            if (name.equals(station.stationName)) {
                return station;
            }
        }
        // A missing name fails the test instead of returning null.
        throw new AssertionError("no station " + name);
    }

    /**
     * The body of one API call, made through the app's own client.
     */
    private static String call(Consumer<StringCallback> api) {
        // A one-element array lets the anonymous callback store the body that the wait below
        // reads.
        final String[] body = new String[1];
        api.accept(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // An error is also stored as a non-null string, so the wait ends and the caller
                // gets the error text in place of a body.
                body[0] = "error: " + e;
            }

            @Override
            public void onResponse(String response, int id) {
                body[0] = response;
            }
        });
        // Waits until either callback has run.
        waitFor(() -> body[0] != null);
        return body[0];
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Like RemoteTest.next, this builds the screen through setup(), so its views and menu
        // exist when it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent next(Activity activity) {
        // Removes the intent from the queue. Unlike RemoteTest.next, it returns the intent and
        // asserts that one was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }
}
