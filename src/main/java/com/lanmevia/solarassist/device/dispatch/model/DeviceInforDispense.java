package com.lanmevia.solarassist.device.dispatch.model;

/**
 * Chooses the device information class for a device type (the type string DeviceManager holds).
 */
public interface DeviceInforDispense {

    /**
     * @param type device type, e.g. "ea20_40ktlsi"
     * @return the DeviceInfor that reads and shows that model's information
     */
    DeviceInfor deviceDispense(String type);
}
