/*
 * Passes 16, the address, half the data byte count (6 bytes give 3) and the data itself to the
 * parent constructor.
 */
package com.lanmevia.solarassist.device.solar;

public class Solar0x10 extends Solar0x{

    public Solar0x10(int address, byte[] data) {
        super(16,address, data.length/2,data);
    }

}
