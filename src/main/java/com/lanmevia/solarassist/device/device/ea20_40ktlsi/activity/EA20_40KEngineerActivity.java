package com.lanmevia.solarassist.device.device.ea20_40ktlsi.activity;

import com.lanmevia.solarassist.resoure.base.EBaseActivity;

/**
 * Bare placeholder until the model issue writes it: the ea20_40ktlsi engineer menu (settings row
 * textview_engineer, engineer edition). It shows an empty screen and reads or writes nothing.
 */
public class EA20_40KEngineerActivity extends EBaseActivity {
}
