/*
 * Holds one shared record of the chosen inverter type, language and access level, and lazily
 * builds a SolarDevice for them through SolarDeviceFactory. The device is built on the first
 * getDevice(Context) call and cached. setDeviceType stops and drops it, so the next such call
 * builds one for the new type.
 */
package com.lanmevia.solarassist.device.device;

import android.content.Context;

import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.device.solar.SolarDeviceFactory;

public class DeviceManager {
    /**
     * Singleton instance
     */
    private static DeviceManager instance = null;

    /**
     * The activities compare against this same string to choose which registers to read.
     */
    private String deviceType = "ea20_40ktlsi";
    private String language = "zh";
    private SolarDevice device = null;

    public static final int VERSION_USER = 1;
    public static final int VERSION_ENGINEER = 2;
    private int currentVersion = VERSION_USER;

    public static DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    public SolarDevice getDevice(Context mContext) {
        if (device == null) {
            if (language == null || "".equals(language)) {
                // Reached only after setLanguage(""), because the default is non-empty and
                // setLanguage ignores null; it stores the locale's country code, e.g. "CN" for
                // zh_CN.
                language = mContext.getResources().getConfiguration().locale.getCountry();
            }
            device = SolarDeviceFactory.getDevice(mContext, "east", deviceType, language);
        }
        return device;
    }

    /**
     * Returns null until getDevice(Context) has run, and again after setDeviceType.
     */
    public SolarDevice getDevice() {
        return device;
    }

    public void setDeviceType(String type) {
        deviceType = type;
        if (device != null) {
            device.stop();
            device = null;
        }
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setLanguage(String languages) {

        if (languages != null) {
            language = languages;
        }
    }

    public String getLanguage() {
        return language;
    }

    public void setCurrentVersion(int version) {
        currentVersion = version;
    }

    public int getCurrentVersion() {
        return currentVersion;
    }

}
