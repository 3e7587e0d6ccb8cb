package com.lanmevia.solarassist.device.solar;

/**
 * One write command for SolarDevice.sendBatchCommand: function code, first register, register
 * count and the register bytes, big-endian (high byte first).
 */
public class Solar0x {
    private final int functionCode;
    private final int address;
    private final int count;
    private final byte[] data;

    public Solar0x(int functionCode, int address, int count, byte[] data) {
        this.functionCode = functionCode;
        this.address = address;
        this.count = count;
        this.data = data;
    }

    public int getAddress() {
        return address;
    }

    public byte[] getData() {
        return data;
    }
}
