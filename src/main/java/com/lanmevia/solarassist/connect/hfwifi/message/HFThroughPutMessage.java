/*
 * Sends the "throughput" command, and the inherited decode succeeds only when the same IP replies
 * "ok".
 */
package com.lanmevia.solarassist.connect.hfwifi.message;

public class HFThroughPutMessage extends HFMessage {

    private static final String CMD = "throughput";

    public HFThroughPutMessage(String ip) {
        super(ip, CMD);
    }

}
