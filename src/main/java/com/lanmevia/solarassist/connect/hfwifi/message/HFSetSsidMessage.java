/*
 * Sends "ssid=" followed by the SSID as one UTF-8 command, with the inherited check expecting an
 * "ok" reply.
 */
package com.lanmevia.solarassist.connect.hfwifi.message;

public class HFSetSsidMessage extends HFMessage {

    private static final String CMD = "ssid=";

    public HFSetSsidMessage(String destIP, String ssid) {
        super(destIP, CMD + ssid);
    }

}
