package com.lanmevia.solarassist.resoure.util.convert;

public class StringUtil {

    /**
     * Decimal text to int; null or text that is not an integer gives defaultValue.
     */
    public static int stringConvertInt(String s, int defaultValue) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
