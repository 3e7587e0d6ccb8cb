package com.lanmevia.solarassist.resoure.util.convert;

public class ByteConvert {

    /**
     * Unsigned big-endian 16-bit value at offset, 0 to 65535, e.g. {0x00, 0x07} gives 7.
     */
    public static int convertInt16(byte[] b, int offset) {
        return ((b[offset] & 0xff) << 8) | (b[offset + 1] & 0xff);
    }
}
