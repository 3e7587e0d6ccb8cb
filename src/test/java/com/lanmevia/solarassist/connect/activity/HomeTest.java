package com.lanmevia.solarassist.connect.activity;

import com.lanmevia.solarassist.LocalStart;
import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.dispatch.activity.DeviceMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.inverter.InverterStandIn;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void identifiesAndOpensDevice() throws Exception {
        InverterStandIn inverter = InverterStandIn.start("ea1_5ktlsi", 0);
        try {
            DeviceMainActivity device = LocalStart.open(inverter);
            assertEquals("ea1_5ktlsi", DeviceManager.getInstance().getDeviceType());
        } finally {
            inverter.stop();
        }
    }
}
