package com.lanmevia.solarassist.device.device.common.fragment;

/**
 * One tile of the overview page: label, unit and icon.
 */
class SolarSignal {
    public String name;
    public String unit;
    public int rsid;
}
