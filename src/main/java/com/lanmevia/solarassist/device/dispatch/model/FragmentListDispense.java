package com.lanmevia.solarassist.device.dispatch.model;

/**
 * Chooses the fragment creater for a device type (the type string DeviceManager holds).
 */
public interface FragmentListDispense {

    /**
     * @param deviceType device type, e.g. "ea20_40ktlsi"
     * @return the creater of that model's pages
     */
    FragmentListCreater initFragmentList(String deviceType);
}
