/*
 * Drives the remote monitoring screens under Robolectric against a MonitorServer. logIn points the
 * app at the server, pins the server's clock to today 12:00 and logs in as "owner" through the
 * model chooser's remote entry. Each test opens PlantActivity with the extras the station list
 * sends and finds a tab's view through its fragment. After every action RemoteSteps.settle runs,
 * so HTTP replies and looper work finish before anything is asserted. Charts are checked without
 * running JavaScript: the test fires onPageFinished itself and parses the option JSON out of the
 * last javascript:drawPowerLines(...) URL. Date-dependent expectations are worked out from the
 * same today calendar the server clock is set from.
 */
package com.lanmevia.solarsystem.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanmevia.solarassist.activity.ActivityModelChoose;
import com.lanmevia.solarsystem.R;
import com.lanmevia.solarsystem.fragment.PlantAlterFragment;
import com.lanmevia.solarsystem.fragment.PlantChartFragment;
import com.lanmevia.solarsystem.fragment.PlantDeviceFragment;
import com.lanmevia.solarsystem.fragment.PlantOverviewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.Calendar;

import standin.server.MonitorServer;

import static com.lanmevia.solarsystem.RemoteSteps.click;
import static com.lanmevia.solarsystem.RemoteSteps.login;
import static com.lanmevia.solarsystem.RemoteSteps.server;
import static com.lanmevia.solarsystem.RemoteSteps.settle;
import static com.lanmevia.solarsystem.RemoteSteps.text;
import static com.lanmevia.solarsystem.RemoteSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Remote monitoring: a station's four tabs, a device's realtime data, rename and
 * history, through the app's screens against the monitoring server stand-in, whose clock is set to
 * today 12:00 (station 1 "Sunny Roof": inverters A1, A2; station 2 "Green Farm": B1 in a serious
 * alarm, B2 offline).
 */
@RunWith(RobolectricTestRunner.class)
public class PlantTest {

    /**
     * Started in logIn and stopped in stopServer, so each test gets a server in its seeded state.
     */
    private MonitorServer server;
    /** Today 12:00, the server's clock. */
    private final Calendar today = Calendar.getInstance();
    /** Energy (kWh) of station 1 two days ago, yesterday and today by 12:00, from the seed readings. */
    private static final double[] DAYS = {56.87, 58.86, 24.625};

    @Before
    public void logIn() throws IOException {
        server = server();
        // Zeroing hour, minute, second and millisecond makes the server clock exactly
        // 12:00:00.000, the time the "12:00" chart points and the today figures are checked
        // against.
        today.set(Calendar.HOUR_OF_DAY, 12);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        server.setNow(today.getTimeInMillis());
        // Login starts from the model chooser's remote entry and goes through the intent it
        // starts, the app's own path; login also asserts that StationActivity comes next.
        ActivityModelChoose choose = Robolectric.buildActivity(ActivityModelChoose.class).setup().get();
        choose.findViewById(com.lanmevia.solarassist.R.id.layout_remote).performClick();
        login(Robolectric.buildActivity(LoginActivity.class, shadowOf(choose).getNextStartedActivity()).setup().get(),
                "owner", "owner123");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The station screen as the station list opens it. */
    private static PlantActivity open(int id, String name) {
        // These extras match what the station list passes; share_station is false for the owner's
        // own station.
        Intent intent = new Intent().putExtra("station_id", id).putExtra("station_name", name)
                .putExtra("share_station", false);
        PlantActivity plant = Robolectric.buildActivity(PlantActivity.class, intent).setup().get();
        // Waits until the tab fragments' first requests are answered, so callers can read figures
        // at once.
        settle();
        return plant;
    }

    private static View tab(PlantActivity plant, Class<? extends Fragment> type) {
        // Returns the view of the first fragment of the given class that the activity's fragment
        // manager holds. A tab the ViewPager has not created yet makes this fail with an
        // AssertionError.
        for (Fragment fragment : plant.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not created");
    }

    private static View row(ListView list, int position) {
        // Asks the adapter for a new row view with no view to reuse, so the row reflects the
        // current data even if the list was never laid out.
        return list.getAdapter().getView(position, null, list);
    }

    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // Creates and binds a holder straight from the adapter, without layout or scrolling, so
        // any position can be read.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The chart page given finishes loading (the WebView engine's part); returns the chart drawn then. */
    private static JsonObject pageLoaded(WebView web, String page) {
        // Checks which asset page was loaded, then fires onPageFinished in place of the WebView
        // engine; the app answers by loading the javascript: URL that chart() then reads.
        assertEquals("file:///android_asset/echart/" + page, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        settle();
        return chart(web);
    }

    /** The option JSON of the last javascript:drawPowerLines(...) the page was given. */
    private static JsonObject chart(WebView web) {
        String url = shadowOf(web).getLastLoadedUrl();
        String prefix = "javascript:drawPowerLines(";
        // The URL must have the form javascript:drawPowerLines(<argument>);, and the argument is
        // the text between the opening parenthesis and the final ");".
        assertTrue(url, url.startsWith(prefix) && url.endsWith(");"));
        String argument = url.substring(prefix.length(), url.length() - 2);
        // A single-quoted argument just has its quotes cut off; for example 'x' gives x. Any other
        // argument is decoded by Gson as a JSON string literal.
        String json = argument.startsWith("'") ? argument.substring(1, argument.length() - 1)
                : new Gson().fromJson(argument, String.class);
        // Whitespace is trimmed before the text is parsed as a JSON object.
        return new JsonParser().parse(json.trim()).getAsJsonObject();
    }

    private static String type(JsonObject chart) {
        // Here series is a single object, so the chart type is read directly from it.
        return chart.getAsJsonObject("series").get("type").getAsString();
    }

    /** The series value at the x category given. */
    private static String at(JsonObject chart, String x) {
        // Finds the index whose xAxis entry has a "value" equal to x and returns the series value
        // at that same index. The value is read as a string, so a quoted "'-'" keeps its quotes.
        // If x is absent, it throws an AssertionError listing the categories.
        JsonArray xs = chart.getAsJsonObject("xAxis").getAsJsonArray("data");
        for (int i = 0; i < xs.size(); i++) {
            if (xs.get(i).getAsJsonObject().get("value").getAsString().equals(x)) {
                return chart.getAsJsonObject("series").getAsJsonArray("data").get(i).getAsString();
            }
        }
        throw new AssertionError("no " + x + " in " + xs);
    }

    private static int size(JsonObject chart) {
        // Counts x categories; 0 means the chart was drawn with no data.
        return chart.getAsJsonObject("xAxis").getAsJsonArray("data").size();
    }

    /** Energy (kWh) of station 1's three days that fall in this month or year (field). */
    private double energy(int field) {
        // Steps through the offsets -2, -1 and 0, adding DAYS[offset + 2] only for a day whose
        // field (MONTH or YEAR) equals today's. For example, on the 1st of a month only today
        // counts, so energy(MONTH) = 24.625; from the 3rd onward all three count, giving 56.87 +
        // 58.86 + 24.625 = 140.355.
        double sum = 0;
        for (int offset = -2; offset <= 0; offset++) {
            Calendar day = (Calendar) today.clone();
            day.add(Calendar.DAY_OF_MONTH, offset);
            sum += day.get(field) == today.get(field) ? DAYS[offset + 2] : 0;
        }
        return sum;
    }

    @Test
    public void overviewShowsFiguresAndTodaysPowerCurve() {
        PlantActivity plant = open(1, "Sunny Roof");
        View overview = tab(plant, PlantOverviewFragment.class);
        assertEquals("16.24", text(overview, R.id.total_energy));
        assertEquals("13807.36", text(overview, R.id.total_income));
        // The daily energy is DAYS[2] = 24.625 shown with two decimals, "24.63".
        assertEquals("24.63", text(overview, R.id.daily_energy));
        assertEquals("6.91", text(overview, R.id.power));
        assertEquals("211", text(overview, R.id.tree));
        assertEquals("16.20", text(overview, R.id.carbon_offset));
        assertEquals("10 kW", text(overview, R.id.plant_capacity));
        assertEquals("2", text(overview, R.id.device_count));
        // The info button makes the plant-info panel visible; click settles after it.
        click(overview, R.id.station_infor_button);
        assertEquals(View.VISIBLE, overview.findViewById(R.id.linear_plant_infor).getVisibility());

        JsonObject curve = pageLoaded((WebView) overview.findViewById(R.id.webview), "todayPower.html");
        assertEquals("line", type(curve));
        // 48 categories, one for each half hour of a day, the spacing that the "10:30" and "12:30"
        // labels follow.
        assertEquals(48, size(curve));
        assertEquals("0.0", at(curve, "06:00"));
        assertEquals("7.225", at(curve, "10:30"));
        // The 12:00 point equals the current power of 6.91 shown above.
        assertEquals("6.91", at(curve, "12:00"));
        // Slots after the 12:00 server clock hold the quoted placeholder "'-'", not zero; the
        // 06:00 slot holds a real "0.0".
        assertEquals("'-'", at(curve, "12:30"));
    }

    @Test
    public void chartsShowDayMonthYearAndAllAndRefuseDatesBefore2017() {
        PlantActivity plant = open(1, "Sunny Roof");
        View charts = tab(plant, PlantChartFragment.class);
        WebView web = (WebView) charts.findViewById(R.id.webview);
        JsonObject day = pageLoaded(web, "report.html");
        assertEquals("line", type(day));
        assertEquals("6.91", at(day, "12:00"));

        // The month and year views redraw on the page already loaded, so the chart is read
        // directly without another onPageFinished.
        click(charts, R.id.radio_month);
        JsonObject month = chart(web);
        assertEquals("bar", type(month));
        // The month chart has one more category than the month has days; for example a 30-day
        // month gives 31.
        assertEquals(today.getActualMaximum(Calendar.DAY_OF_MONTH) + 1, size(month));
        // Today's bar equals the daily figure of 24.63.
        assertEquals("24.63", at(month, String.valueOf(today.get(Calendar.DAY_OF_MONTH))));

        click(charts, R.id.radio_year);
        JsonObject year = chart(web);
        assertEquals(13, size(year));
        String thisMonth = String.valueOf(today.get(Calendar.MONTH) + 1);
        // This month's bar must equal the seed days that fall in this month, within 0.01 kWh.
        assertEquals(energy(Calendar.MONTH), Double.parseDouble(at(year, thisMonth)), 0.01);
        assertEquals(String.valueOf(today.get(Calendar.YEAR)), text(charts, R.id.date));

        click(charts, R.id.radio_all);
        JsonObject all = chart(web);
        String thisYear = String.valueOf(today.get(Calendar.YEAR));
        assertEquals(energy(Calendar.YEAR), Double.parseDouble(at(all, thisYear)), 0.01);
        // Years without data show an unquoted "-", unlike the quoted placeholder in the day curve.
        assertEquals("-", at(all, "2017"));

        click(charts, R.id.radio_day);
        click(charts, R.id.choose);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, so the chosen date is 2017-01-01; stepping back from it must be
        // refused with the toast and leave the date unchanged.
        picker.updateDate(2017, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("2017-01-01", text(charts, R.id.date));
        click(charts, R.id.linear_left);
        assertEquals(plant.getString(R.string.invalid_time_period_less_2017), toast());
        assertEquals("2017-01-01", text(charts, R.id.date));
    }

    @Test
    public void yearStepsForwardAskForTheChosenYear() {
        Calendar yearAgo = (Calendar) today.clone();
        yearAgo.add(Calendar.YEAR, -1);
        // Only the server's clock moves back a year; the app's own clock stays at now, while today
        // still gives the month label used below.
        server.setNow(yearAgo.getTimeInMillis());
        View charts = tab(open(1, "Sunny Roof"), PlantChartFragment.class);
        WebView web = (WebView) charts.findViewById(R.id.webview);
        click(charts, R.id.radio_year);
        // The test expects this first step back to land on yearAgo's year and the next one on a
        // year with no data, which draws an empty chart.
        click(charts, R.id.linear_left);
        String month = String.valueOf(today.get(Calendar.MONTH) + 1);
        String energy = at(chart(web), month);
        click(charts, R.id.linear_left);
        assertEquals(0, size(chart(web)));
        click(charts, R.id.linear_right);
        // Stepping forward again must show yearAgo's year and a fresh value equal to the one read
        // before, not the empty chart.
        assertEquals(String.valueOf(yearAgo.get(Calendar.YEAR)), text(charts, R.id.date));
        assertEquals(energy, at(chart(web), month));
    }

    @Test
    public void devicesListWithTheirStatesAndFilter() {
        PlantActivity plant = open(2, "Green Farm");
        click(plant, R.id.tab_device);
        // Clicking the device tab selects page 2 of the ViewPager.
        assertEquals(2, ((ViewPager) plant.findViewById(R.id.viewpager)).getCurrentItem());
        View devices = tab(plant, PlantDeviceFragment.class);
        // The count text is the total_devices string followed directly by "2".
        assertEquals(plant.getString(R.string.total_devices) + 2, text(devices, R.id.device_num));
        ListView list = (ListView) devices.findViewById(R.id.listview_device);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Inverter B1", text(row(list, 0), R.id.sn));
        assertEquals(plant.getString(R.string.critical_alarm), text(row(list, 0), R.id.statue));
        assertEquals(plant.getString(R.string.offline), text(row(list, 1), R.id.statue));

        Spinner filter = (Spinner) devices.findViewById(R.id.spinner_state_filter);
        // Filter position 1 keeps only the offline B2, position 0 keeps none and position 4 keeps
        // both. Each selection is settled before the list is counted.
        filter.setSelection(1);
        settle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Inverter B2", text(row(list, 0), R.id.sn));
        filter.setSelection(0);
        settle();
        assertEquals(0, list.getAdapter().getCount());
        filter.setSelection(4);
        settle();
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void alertsOfADayAndAFutureDayRefused() {
        PlantActivity plant = open(1, "Sunny Roof");
        View alerts = tab(plant, PlantAlterFragment.class);
        // The alerts tab opens on today, which has no alerts; stepping forward past today is
        // refused with a toast.
        assertEquals(plant.getString(R.string.not_data), text(alerts, R.id.empty));
        click(alerts, R.id.linear_right);
        assertEquals(plant.getString(R.string.invalid_time_period), toast());

        // One day back lists a single unconfirmed "Fan fault"; a further day back lists a
        // confirmed "Grid over-voltage".
        click(alerts, R.id.linear_left);
        ListView list = (ListView) alerts.findViewById(R.id.listview_alter);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Fan fault", text(row(list, 0), R.id.alert_content));
        assertEquals(plant.getString(R.string.unconfirmed), text(row(list, 0), R.id.accepted));
        click(alerts, R.id.linear_left);
        assertEquals("Grid over-voltage", text(row(list, 0), R.id.alert_content));
        assertEquals(plant.getString(R.string.confirmed), text(row(list, 0), R.id.accepted));
    }

    /** Opens the first device of the device tab's list. */
    private static DeviceCommonRealTimeActivity openDevice(PlantActivity plant) {
        ListView list = (ListView) tab(plant, PlantDeviceFragment.class).findViewById(R.id.listview_device);
        // The item click only records the intent; the realtime activity is built from it and
        // settled so its rows are loaded.
        shadowOf(list).performItemClick(0);
        Intent intent = shadowOf(plant).getNextStartedActivity();
        DeviceCommonRealTimeActivity device =
                Robolectric.buildActivity(DeviceCommonRealTimeActivity.class, intent).setup().get();
        settle();
        return device;
    }

    @Test
    public void deviceRealtimeRowsAndRename() {
        DeviceCommonRealTimeActivity device = openDevice(open(1, "Sunny Roof"));
        assertEquals("Inverter A1", text(device, R.id.toolbar_title));
        RecyclerView rows = device.findViewById(R.id.recycler_view);
        // 14 realtime rows, read through row(), which binds each position directly.
        assertEquals(14, rows.getAdapter().getItemCount());
        assertEquals("Running state", text(row(rows, 0), R.id.realtime_title));
        assertTrue(text(row(rows, 1), R.id.realtime_data).startsWith("Running, Grid mode"));
        assertEquals("Output power", text(row(rows, 8), R.id.realtime_message));
        assertEquals("4370.0 W", text(row(rows, 8), R.id.realtime_data));

        assertTrue(shadowOf(device).clickMenuItem(R.id.modify_device_name));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Pressing OK before a name is typed must leave the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(dialog.isShowing());
        EditText input = dialog.findViewById(R.id.input);
        input.setText("Roof east");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(dialog.isShowing());
        // After the rename the toolbar shows the new name, and opening station 1 again shows it in
        // the device list too, so the name was stored on the server.
        assertEquals("Roof east", text(device, R.id.toolbar_title));
        ListView list = (ListView) tab(open(1, "Sunny Roof"), PlantDeviceFragment.class)
                .findViewById(R.id.listview_device);
        assertEquals("Roof east", text(row(list, 0), R.id.sn));
    }

    @Test
    public void historyReportAndALineChosenInTheGrid() {
        DeviceCommonRealTimeActivity device = openDevice(open(1, "Sunny Roof"));
        assertTrue(shadowOf(device).clickMenuItem(R.id.device_history_data));
        DeviceHistoryDataActivity history = Robolectric.buildActivity(DeviceHistoryDataActivity.class,
                shadowOf(device).getNextStartedActivity()).setup().get();
        JsonObject power = pageLoaded((WebView) history.findViewById(R.id.webview), "history_date.html");
        assertEquals(13, size(power));
        // The 12:00 power of 4370.0 matches the "4370.0 W" output-power row of the realtime
        // screen.
        assertEquals("4370.0", at(power, "12:00"));

        AdapterView<?> grid = history.findViewById(R.id.grid_view);
        assertEquals(7, grid.getAdapter().getCount());
        assertEquals("PV voltage", grid.getAdapter().getItem(1));
        // Choosing grid item 1 redraws the chart on the loaded page, so it is read without
        // onPageFinished; legend and y-axis label both follow the chosen quantity.
        shadowOf(grid).performItemClick(1);
        JsonObject pv = chart(history.findViewById(R.id.webview));
        assertEquals("PV voltage", pv.getAsJsonObject("legend").getAsJsonArray("data").get(0).getAsString());
        assertEquals("{value} V", pv.getAsJsonObject("yAxis").getAsJsonObject("axisLabel").get("formatter").getAsString());
    }
}
