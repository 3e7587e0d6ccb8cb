package com.lanmevia.solarassist.device.solar;

public class Solar0x06 extends Solar0x {

    public Solar0x06(int address, byte[] data) {
        // 6 is 0x06, one register; only the first 2 bytes of data are written.
        super(6, address, 1, data);
    }

    public Solar0x06(int address, short value) {
        this(address, new byte[]{(byte) (value >> 8), (byte) value});
    }

    public Solar0x06(int address, int value) {
        // Only the low 16 bits are kept, e.g. 0xEAFF gives the bytes EA FF.
        this(address, new byte[]{(byte) (value >> 8), (byte) value});
    }

}
