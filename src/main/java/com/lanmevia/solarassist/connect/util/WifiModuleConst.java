/*
 * Integer codes for the kinds of Wi-Fi module; the four values are distinct, so a switch can tell
 * them apart.
 */
package com.lanmevia.solarassist.connect.util;

public class WifiModuleConst {
    public static final int WIFI_MODULE_HF_CHYT = 100;
    public static final int WIFI_MODULE_YZ = 1000;
    public static final int WIFI_MODULE_HF_OLD = 1;
    public static final int WIFI_MODULE_NONE = 0;
}
