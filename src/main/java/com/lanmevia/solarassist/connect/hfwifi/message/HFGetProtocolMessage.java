/*
 * Sends the "protocol?" query to the module whose last IPv4 octet matches, and stores the reply
 * text in mResultStr once the reply's address byte matches. decodeResultString then splits that
 * text into the ProtocolInfo holder that HFSetProtocolMessage.buildCMD reads when writing settings
 * back.
 */
package com.lanmevia.solarassist.connect.hfwifi.message;

import android.util.Log;

import com.lanmevia.solarassist.resoure.util.convert.ByteConvert;
import com.lanmevia.solarassist.resoure.util.print.BytePrinter;

public class HFGetProtocolMessage extends HFMessage {

    private static final String CMD = "protocol?";

    public HFGetProtocolMessage(String ip) {
        super(ip, CMD);
    }

    @Override
    public void decode(byte[] bytes, int start, int count) {
        BytePrinter.print(bytes, start, count);
        BytePrinter.print(bytes, 0, 4);

        Log.w("HFMessage", "本消息ip:" + (mIP & 0xff) + ",收到的ip:" + (bytes[4] & 0xff));
        // Byte 4 of a reply holds the low 8 bits of the sender's IP. On a mismatch the decode
        // fails and mResultStr keeps its previous value.
        if (!(bytes[4] == mIP)) {
            mDecodeResult = false;
        } else {
            mDecodeResult = true;
        }

        if (mDecodeResult) {
            // Offsets are absolute from 0, not from start. The length is big-endian at 7–8 and the
            // text begins at 9, as encode lays it out.
            int length = ByteConvert.convertInt16(bytes, 7);
            String result = convert2String(bytes, 9, length);
            Log.d("HFGetProtocolMessage", result);
            mDecodeResult = true;
            mResultStr = result;
        }
    }

    public static HFSetProtocolMessage.ProtocolInfo decodeResultString(String src) {
        HFSetProtocolMessage.ProtocolInfo protocolInfo = new HFSetProtocolMessage.ProtocolInfo();
        // This strips the prefix and the final character. For example, "protocol=1,1,0,1,2X"
        // becomes "1,1,0,1,2". Fewer than five comma fields throws ArrayIndexOutOfBoundsException.
        String data = src.substring("protocol=".length(), src.length() - 1);
        String[] d = data.split("\\,");
        protocolInfo.num = d[0];
        protocolInfo.port = d[1];
        protocolInfo.mode = d[2];
        protocolInfo.slaveAddress = d[3];
        protocolInfo.protocol = d[4];

        Log.d("HFGetProtocolMessage", data);

        return protocolInfo;
    }


}
