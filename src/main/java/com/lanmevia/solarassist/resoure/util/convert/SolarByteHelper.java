/*
 * Reads unsigned bytes and big-endian 16-bit values, either unsigned in an int or signed in a
 * short.
 */
package com.lanmevia.solarassist.resoure.util.convert;

public final class SolarByteHelper {

	public static int getIntFromByte(byte data) {
		return  0xff & data;
	}

	public static int getIntFromByte2Big(byte[] data, int offset) {
		return ((data[offset] & 0xff)<<8) | (data[offset + 1] & 0xff);
	}

	/**
	 * The high byte keeps its sign here, so 0xFF 0xFE gives -2.
	 */
	public static short getShortFromByte2Big(byte[] data, int offset) {
		return (short) ((data[offset]<<8) | (data[offset + 1] & 0xff));
	}
}
