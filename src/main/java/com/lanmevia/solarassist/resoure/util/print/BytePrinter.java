/*
 * Logs a slice of bytes at debug level, either as uppercase hex or decoded as UTF-8.
 */
package com.lanmevia.solarassist.resoure.util.print;

import android.util.Log;

public class BytePrinter {
    public static final String TAG = BytePrinter.class.getSimpleName();
    private final static char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Each byte takes three chars, two hex digits and a space, so {0x0A, 0xFF} gives "0A FF ". An
     * empty buffer or a negative length gives an empty string.
     */
    private static String hexEncode(final byte[] buffer, int start, int length) {
        String result = "";
        if (buffer.length != 0 && length >= 0) {
            char[] chars = new char[length * 2 + length];
            // Starts at -1 and is pre-incremented at the high digit, so byte n fills chars n*3 to
            // n*3+2.
            int pos = -1;
            for (int i = start, h; i < start + length; i++) {
                h = (buffer[i] & 0xF0) >> 4;
                chars[++pos * 3] = HEX[h];
                h = buffer[i] & 0x0F;
                chars[pos * 3 + 1] = HEX[h];
                chars[pos * 3 + 2] = ' ';
            }
            result = new String(chars);
        }
        return result;
    }

    public static void print(byte[] data, int offset, int count) {
        String t = hexEncode(data, offset, count);
        Log.d(TAG, t);
    }

    public static void printUTF8(byte[] data, int offset, int count) {
        try {
            String t = new String(data, offset, count, "UTF-8");
            Log.d(TAG, t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
