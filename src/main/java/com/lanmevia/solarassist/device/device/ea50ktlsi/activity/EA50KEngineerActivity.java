package com.lanmevia.solarassist.device.device.ea50ktlsi.activity;

import com.lanmevia.solarassist.resoure.base.EBaseActivity;

/**
 * Bare placeholder until the model issue writes it: the ea50ktlsi engineer menu (settings row
 * textview_engineer, engineer edition). It shows an empty screen and reads or writes nothing.
 */
public class EA50KEngineerActivity extends EBaseActivity {
}
