/*
 * Validates the Wi-Fi connection fields and converts HTML to styled text across Android versions,
 * using stateless static helpers.
 */
package com.lanmevia.solarassist.connect.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import java.net.InetAddress;

/**
 * descriptions：输入校验
 */

public class InputCheckUtil {

    /**
     * 检测Wifi相关的参数
     *
     * @param textIpWifi
     * @param textPortWifi
     * @param textSlaveAddressWifi
     * @return
     */
    public static boolean checkWifiParameters(String textIpWifi, String textPortWifi, String textSlaveAddressWifi) {

        boolean isPass = false;
        int port = 0;
        int slaveAddress = 0;
        InetAddress adds;

        // Arguments must be non-null because these checks run outside the try block; the
        // seven-character minimum fits the shortest dotted IPv4 address, such as 1.1.1.1.
        if ("".equals(textIpWifi)
                || "".equals(textPortWifi)
                || "".equals(textSlaveAddressWifi)) {
        } else if (textIpWifi.length() < 7 || textPortWifi.length() < 1
                || textSlaveAddressWifi.length() > 3) {
        } else {
            try {
                port = Integer.parseInt(textPortWifi);
                if (port < 1 || port > 65535) {
                } else {
                    // A host name rather than a literal address triggers a lookup, and lookup
                    // failures are caught and return false.
                    adds = InetAddress.getByName(textIpWifi);
                    if (adds == null) {
                    } else {
                        slaveAddress = Integer.parseInt(textSlaveAddressWifi);
                        if (slaveAddress < 0 || slaveAddress > 255) {
                        } else {
                            isPass = true;
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        return isPass;
    }

    @SuppressWarnings("deprecation")
    public static Spanned textFromHtml(String text) {
        // API level 24 added the flags overload, and legacy mode keeps the parsing of the older
        // overload.
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(text);
        }
    }
}
