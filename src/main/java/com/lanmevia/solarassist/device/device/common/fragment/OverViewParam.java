/*
 * Holds the main and four side signals plus the refresh listener that Builder fills; apply hands
 * them to a fragment.
 */
package com.lanmevia.solarassist.device.device.common.fragment;

class OverViewParam {

    public SolarSignal main;
    public SolarSignal a;
    public SolarSignal b;
    public SolarSignal c;
    public SolarSignal d;

    public FragmentDeviceMainOverview.OnDataRefresh onDataRefresh;

    public void apply(FragmentDeviceMainOverview fragment) {
        fragment.setParams(this);
    }

}
