/*
 * Sends the "serial?" query and keeps the reply text in mResultStr once the reply's address byte
 * matches this message's IP. decodeResultString turns that text into a WifiModuleSerialInfo, in
 * the same field order HFSetSerialMessage.buildCMD writes.
 */
package com.lanmevia.solarassist.connect.hfwifi.message;

import android.util.Log;

import com.lanmevia.solarassist.resoure.util.convert.ByteConvert;
import com.lanmevia.solarassist.resoure.util.print.BytePrinter;

public class HFGetSerialMessage extends HFMessage {

    private static final String CMD = "serial?";

    public HFGetSerialMessage(String ip) {
        super(ip, CMD);
    }

    @Override
    public void decode(byte[] bytes,int start,int count) {
        BytePrinter.print(bytes, start, count);
        BytePrinter.print(bytes, 0, 4);

        Log.w("HFMessage", "本消息ip:" + (mIP & 0xff) + ",收到的ip:" + (bytes[4] & 0xff));
        // A reply from another module, whose byte 4 differs, fails the decode and leaves
        // mResultStr unchanged.
        if (!(bytes[4] == mIP)) {
            mDecodeResult = false;
        } else {
            mDecodeResult = true;
        }

        if (mDecodeResult) {
            // The text length is the big-endian 16-bit value at absolute offsets 7–8, and the text
            // starts at 9.
            int length = ByteConvert.convertInt16(bytes, 7);
            String result = convert2String(bytes, 9, length);
            Log.d("HFGetProtocolMessage", result);
            mDecodeResult = true;
            mResultStr = result;
        }
    }

    public static HFSetSerialMessage.WifiModuleSerialInfo decodeResultString(String src) {
        HFSetSerialMessage.WifiModuleSerialInfo serialInfo = new HFSetSerialMessage.WifiModuleSerialInfo();
        // This drops "serial=" and the last character. For example, "serial=1,9600,8,0,1X" gives
        // port "1", baudRate "9600", dataBit "8", parityIndex "0" and stopBit "1". Fewer fields
        // throws.
        src = src.substring("serial=".length(), src.length()-1);
        String[] args = src.split("\\,");
        serialInfo.port = args[0];
        serialInfo.baudRate = args[1];
        serialInfo.dataBit = args[2];
        serialInfo.parityIndex = args[3];
        serialInfo.stopBit = args[4];
        return serialInfo;
    }
}
