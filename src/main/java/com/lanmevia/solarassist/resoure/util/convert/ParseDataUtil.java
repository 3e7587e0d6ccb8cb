/*
 * Converts text and integer codes to values and falls back instead of throwing: a double parse
 * returns 0.0 on failure, codes 0 to 127 become characters with spaces dropped, and a UTF-16 byte
 * slice that fails to decode gives a fixed text.
 */
package com.lanmevia.solarassist.resoure.util.convert;

import android.util.Log;

public class ParseDataUtil {
    private static final String TAG = ParseDataUtil.class.getSimpleName() ;

    /**
     * A failed parse is logged and gives 0.0, so the caller cannot tell it apart from a real zero.
     */
    public static double convertDouble(String val){
        double r = 0.0D;
        try {
            r = Double.parseDouble(val);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
        return r ;
    }

    public static String IntChangeASC(int number) {
        String str = "";
        char charg;
        if (number >= 0 && number <= 127) {
            if (number == 32) {
                str = "";
            } else {
                charg = (char) number;
                str = String.valueOf(charg);
            }
        }
        return str;
    }

    /**
     * For example, {72, 32, 105, 200} gives "Hi", because 32 (space) and 200 (out of range) are
     * skipped.
     */
    public static String IntChangeASC(int[] number) {
        String str = "";
        char charg;
        String value;
        for (int i : number) {
            if (i >= 0 && i <= 127) {
                if (i != 32) {
                    charg = (char) i;
                    value = String.valueOf(charg);
                    str += value;
                }
            }
        }
        return str;
    }


    public static String getUTF16String(byte[] mByte, int offset, int count) {
        String resStr = "解码错误";
        try {
            resStr = new String(mByte, offset, count, "utf-16");
        } catch (Exception e) {
        }
        return resStr;
    }


}
