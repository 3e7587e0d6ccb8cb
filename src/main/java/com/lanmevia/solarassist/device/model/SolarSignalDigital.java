/*
 * Maps a raw value of 0 or 1 to the text v0 or v1, keeps the raw value in realValue, and sets a
 * decode-error text for any other value.
 */
package com.lanmevia.solarassist.device.model;

/**
 * 当前类功能：数字量信号
 */
public class SolarSignalDigital extends SolarSignal {
    public String v0;
    public String v1;

    public int realValue;

    public SolarSignalDigital(int sourceAddress, String name) {
        super(sourceAddress, name);
    }

    public void decode(int rawVal) {
        realValue = rawVal;
        if (rawVal == 0) {
            val = v0;
        } else if (rawVal == 1) {
            val = v1;
        } else {
            val = "解码错误";
        }
    }

    /**
     * Builds the alert text as name + "->" + v1.
     */
    public String getAlertSting(){
        return name + "->" + v1;
    }

}
