/*
 * Sends "reboot", and the inherited decode succeeds only on an "ok" reply from the same IP.
 */
package com.lanmevia.solarassist.connect.hfwifi.message;

public class HFRebootMessage extends HFMessage {
    private static final String CMD_REBOOT = "reboot";

    public HFRebootMessage(String ip) {
        super(ip, CMD_REBOOT);
    }
}
