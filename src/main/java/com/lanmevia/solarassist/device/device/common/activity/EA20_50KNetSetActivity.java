package com.lanmevia.solarassist.device.device.common.activity;

import com.lanmevia.solarassist.resoure.base.EBaseActivity;

/**
 * Bare placeholder until the model issue writes it: the net settings screen of ea20_40ktlsi and
 * ea50ktlsi (settings row textview_net). It shows an empty screen and reads or writes nothing.
 */
public class EA20_50KNetSetActivity extends EBaseActivity {
}
