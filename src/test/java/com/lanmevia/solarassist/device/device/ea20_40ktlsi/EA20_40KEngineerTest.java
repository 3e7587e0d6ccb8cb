package com.lanmevia.solarassist.device.device.ea20_40ktlsi;

import android.widget.Button;
import android.widget.ListView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.ea20_40ktlsi.activity.EA20_40KEGBt1Activity;
import com.lanmevia.solarassist.device.device.ea20_40ktlsi.activity.EA20_40KEGBt2_3_4Activity;
import com.lanmevia.solarassist.device.device.ea20_40ktlsi.activity.EA20_40KEGBt5Activity;
import com.lanmevia.solarassist.device.device.ea20_40ktlsi.activity.EA20_40KEngineerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.inverter.InverterStandIn;

import static com.lanmevia.solarassist.LocalStart.open;
import static com.lanmevia.solarassist.LocalStart.waitFor;
import static com.lanmevia.solarassist.device.device.ModelScreens.close;
import static com.lanmevia.solarassist.device.device.ModelScreens.confirm;
import static com.lanmevia.solarassist.device.device.ModelScreens.enter;
import static com.lanmevia.solarassist.device.device.ModelScreens.open;
import static com.lanmevia.solarassist.device.device.ModelScreens.refused;
import static com.lanmevia.solarassist.device.device.ModelScreens.row;
import static com.lanmevia.solarassist.device.device.ModelScreens.value;
import static com.lanmevia.solarassist.device.device.ModelScreens.waitHolding;
import static com.lanmevia.solarassist.device.device.ModelScreens.waitLoaded;
import static com.lanmevia.solarassist.device.device.ModelScreens.waitRow;
import static org.junit.Assert.assertEquals;

/**
 * Engineer edition: the pages of the ea20_40ktlsi engineer menu read their registers,
 * write a value inside the range (read back) and refuse one outside it.
 */
@RunWith(RobolectricTestRunner.class)
public class EA20_40KEngineerTest {

    private InverterStandIn inverter;
    private EA20_40KEngineerActivity menu;

    @Before
    public void start() throws Exception {
        inverter = InverterStandIn.start("ea20_40ktlsi", 0);
        // The inner open builds the device screen with the engineer entry; only the menu it leads
        // to is kept.
        menu = open(open(inverter, 2), R.id.textview_engineer, EA20_40KEngineerActivity.class);
    }

    @After
    public void stop() {
        close(inverter);
    }

    @Test
    public void parameterIsReadAndWritten() {
        EA20_40KEGBt1Activity page = open(menu, R.id.parameter_control, EA20_40KEGBt1Activity.class);
        ListView list = page.findViewById(R.id.listview1);
        // Row 1 shows 100, and 111 lies above its range.
        waitRow(list, 1, R.id.textview_value, "100");
        row(list, 1).performClick();
        refused("111");
        enter("90");
        // The value is stored unscaled: 90 in register 42.
        waitHolding(inverter, 42, 90);
        waitRow(list, 1, R.id.textview_value, "90");
        // The same write must also leave 0xEAFF in register 501.
        assertEquals(0xEAFF, inverter.holding(501));

        // The power step (register 57) takes values above 256, as its default 405 is.
        ListView steps = page.findViewById(R.id.listview8);
        waitRow(steps, 0, R.id.textview_value, "405");
        row(steps, 0).performClick();
        // No refused value is tried here; only the write of 400 to register 57 is checked.
        enter("400");
        waitHolding(inverter, 57, 400);
    }

    @Test
    public void calibrationCoefficientIsReadAndWritten() {
        ListView list = page(R.id.calibration);
        // Column t1 shows the coefficient 1000; 40000 lies outside its range.
        waitRow(list, 0, R.id.t1_value, "1000");
        row(list, 0).findViewById(R.id.r1).performClick();
        refused("40000");
        enter("1200");
        waitHolding(inverter, 63, 1200);
        waitRow(list, 0, R.id.t1_value, "1200");
    }

    @Test
    public void protectionThresholdIsReadAndWritten() {
        ListView list = page(R.id.malfunction);
        waitLoaded();
        // Row 0 carries two values, 276.0 and 200, each with its own edit view; r2 edits t2.
        assertEquals("276.0 200", value(list, 0, R.id.t2_value) + " " + value(list, 0, R.id.t3_value));
        row(list, 0).findViewById(R.id.r2).performClick();
        refused("330");
        enter("250.5");
        // 250.5 is stored scaled by ten, as 2505 in register 152.
        waitHolding(inverter, 152, 2505);
        waitRow(list, 0, R.id.t2_value, "250.5");
    }

    @Test
    public void rideThroughInsulationThresholdIsReadAndWritten() {
        ListView list = page(R.id.initialization);
        // In this row r2 edits t2 (33) while t1 shows 230; the new 50 is stored unscaled in
        // register 284.
        waitRow(list, 0, R.id.t2_value, "33");
        assertEquals("230", value(list, 0, R.id.t1_value));
        row(list, 0).findViewById(R.id.r2).performClick();
        refused("101");
        enter("50");
        waitHolding(inverter, 284, 50);
        waitRow(list, 0, R.id.t2_value, "50");
    }

    /**
     * Calibration, malfunction and initialization all open EA20_40KEGBt2_3_4Activity, whose list
     * is under R.id.listview.
     */
    private ListView page(int id) {
        return open(menu, id, EA20_40KEGBt2_3_4Activity.class).findViewById(R.id.listview);
    }

    @Test
    public void maintenanceReadsAndWritesDeratingAndSendsCommands() {
        // The maintenance page opens from the recovery entry; bt5's label shows the derating in
        // percent.
        EA20_40KEGBt5Activity page = open(menu, R.id.recovery, EA20_40KEGBt5Activity.class);
        Button derating = page.findViewById(R.id.bt5);
        waitFor(() -> "Power derating: 100%".equals(derating.getText().toString()));
        derating.performClick();
        refused("0");
        enter("80");
        // 80 % is stored unscaled in register 410, and the button label then follows it.
        waitHolding(inverter, 410, 80);
        waitFor(() -> "Power derating: 80%".equals(derating.getText().toString()));
        page.findViewById(R.id.bt1).performClick();
        // bt1's command is sent only after confirmation; register 408 then holds 0xAA.
        confirm();
        waitHolding(inverter, 408, 0xAA);
    }
}
