package com.lanmevia.solarassist.device.device.eakmtcb.activity;

import com.lanmevia.solarassist.resoure.base.EBaseActivity;

/**
 * Bare placeholder until the model issue writes it: the eakmtcb engineer menu (settings row
 * textview_engineer, engineer edition). It shows an empty screen and reads or writes nothing.
 */
public class KMTCBEngineerActivity extends EBaseActivity {
}
