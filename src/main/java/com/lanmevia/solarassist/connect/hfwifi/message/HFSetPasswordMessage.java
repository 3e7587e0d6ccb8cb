/*
 * Sends "psd=" followed by the password as one UTF-8 command, with success judged by the inherited
 * "ok" reply check.
 */
package com.lanmevia.solarassist.connect.hfwifi.message;

public class HFSetPasswordMessage extends HFMessage {

    private static final String CMD = "psd=";

    public HFSetPasswordMessage(String ip, String password) {
        super(ip, CMD + password);
    }

}
