/*
 * Sends "Who are you?" to the module at the given IP. The decode succeeds only when the reply is
 * addressed to that IP and its text is exactly "EAST-WIFI-001", and checkResult reports the
 * outcome. The reply text is only logged; mResultStr is not set.
 */
package com.lanmevia.solarassist.connect.hfwifi.message;

import android.util.Log;

import com.lanmevia.solarassist.resoure.util.convert.ByteConvert;
import com.lanmevia.solarassist.resoure.util.print.BytePrinter;

public class HFIdentificeMessage extends HFMessage {
    private static final String CMD_RESPONSE_OK = "EAST-WIFI-001";

    private static final String CMD_REQUEST = "Who are you?";

    public HFIdentificeMessage(String ip) {
        super(ip, CMD_REQUEST);
    }

    @Override
    public void decode(byte[] bytes,int start,int count) {
        BytePrinter.print(bytes, start, count);
        BytePrinter.print(bytes, 0, 4);

        Log.w("HFMessage", "本消息ip:" + (mIP & 0xff) + ",收到的ip:" + (bytes[4] & 0xff));
        if (!(bytes[4] == mIP)) {
            mDecodeResult = false;
        } else {
            mDecodeResult = true;
        }

        if (mDecodeResult) {
            int length = ByteConvert.convertInt16(bytes, 7);
            String result = convert2String(bytes, 9, length);
            Log.d("HFIdentificeMessage", result);
            // An exact, case-sensitive match is needed, so a reply with any extra character, such
            // as a terminator, fails the identification.
            if (result != null && result.equals(CMD_RESPONSE_OK)) {
                mDecodeResult = true;
            } else mDecodeResult = false;
        }
    }
}
