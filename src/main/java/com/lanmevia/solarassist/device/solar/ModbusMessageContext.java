package com.lanmevia.solarassist.device.solar;

/**
 * One polled read request: function code (1 to 4), first address and how many registers or
 * bits to read from it. SolarDeviceFactory fills offset and count while grouping signals.
 */
public class ModbusMessageContext {
    public int functionCode;
    public int offset;
    public int count;

    public ModbusMessageContext(int functionCode) {
        this.functionCode = functionCode;
    }
}
