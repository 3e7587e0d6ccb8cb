/*
 * Parses one scan line of the form "channel,ssid,mac,auth/encryption,strength" plus one end
 * character into public fields. decode returns null when any part fails to parse. Equality and
 * hashing use only the MAC, so repeated lines for one access point collapse in sets and maps.
 * getAuth and getEncry split security at "/" and map each half onto a known name, defaulting to
 * WPA2PSK and AES.
 */
package com.lanmevia.solarassist.connect.hfwifi.module;

import android.util.Log;

public class HFSSID {

    // 格式: 信道,ssid,mac,认证/加密,信号强度 加一个结尾字符

    private static final String[] AUTH = {
        "WPAPSK",
        "WPA2PSK",
        "OPEN",
        "SHARED",
    };
    /**
     * Order matters because getEncry returns the first entry contained in the text after "/".
     */
    private static final String[] ENCRY = {
            "NONE",
            "WEP-H",
            "WEP-A",
            "TKIP",
            "AES",
    };

    public HFSSID(String ssid) {
        data = ssid;
    }
    public int ch;
    public String ssid;
    public String mac;
    public String security;
    public int indicator;
    public String data;

    @Override
    public boolean equals(Object o) {
        // Only decoded HFSSID instances should be compared: another type throws
        // ClassCastException, and a null mac throws NullPointerException, in hashCode too.
        HFSSID s = (HFSSID) o;
        return mac.equals(s.mac);
    }

    @Override
    public int hashCode() {
        return mac.hashCode();
    }

    public static HFSSID decode(String dataStr) {
        HFSSID m = new HFSSID(dataStr);
        try {
            // For example, "6,Home,AA:BB,WPA2PSK/AES,80X" gives channel 6 and indicator 80 after
            // the end character is dropped. Too few fields or a non-numeric number logs the error
            // and returns null.
            String [] data = dataStr.split("\\,");
            m.ch = Integer.parseInt(data[0]);
            m.ssid = data[1];
            m.mac = data[2];
            m.security = data[3];
            m.indicator = Integer.parseInt(data[4].substring(0, data[4].length()-1));
        } catch (Exception ex) {
            Log.e("ssid", "ssid转化失败：" + dataStr, ex);
            m = null;
        }
        return m;
    }

    public String getAuth() {
        String result = "WPA2PSK";
        // The first AUTH entry contained in the text before "/" wins, and with no match the result
        // stays WPA2PSK.
        String[] sec = security.split("/");
        for (String ss : AUTH) {
            if (sec[0].contains(ss)) {
                result = ss;
                break;
            }
        }
        return result;
    }

    public String getEncry() {
        String result = "AES";
        // security must contain "/", otherwise sec[1] throws. For example, "WPA2PSK/TKIP" yields
        // "TKIP", and unmatched text yields "AES".
        String[] sec = security.split("/");
        for (String ss : ENCRY) {
            if (sec[1].contains(ss)) {
                result = ss;
                break;
            }
        }
        return result;
    }


}
