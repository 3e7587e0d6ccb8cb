/*
 * Builds the request frames for the Wi-Fi module and checks its replies. The constructor turns the
 * destination IP and command into an address byte, a UTF-8 payload and a big-endian length. encode
 * lays these out as header, address, fixed bytes, length and payload. decode reads a reply at the
 * same absolute offsets and sets the flag that checkResult returns. Subclasses supply the command
 * text and may override decode to keep the reply text for getResultStr, so the reply should be
 * decoded before either getter is read.
 */
package com.lanmevia.solarassist.connect.hfwifi.message;

import android.util.Log;

import com.lanmevia.solarassist.resoure.util.convert.ByteConvert;
import com.lanmevia.solarassist.resoure.util.print.BytePrinter;

import java.io.UnsupportedEncodingException;

/**
 * 基本消息
 */
public abstract class HFMessage {

    private static final byte[] HEAD = {'w', 'i', 'f', 'i'};
    /**
     * These two fixed bytes fill offsets 5–6 of every outgoing frame; decode never checks them.
     */
    private static final byte[] CF = {0x01, 0x00};
    protected static final String CMD_OK = "ok";

    private byte[] mContent;
    private byte[] mLength = new byte[2];

    /**
     * Holds the low 8 bits of the last IPv4 octet and is compared with byte 4 of each reply.
     */
    protected byte mIP;

    protected boolean mDecodeResult = false;

    protected String mResultStr = "";

    public HFMessage(String destIP, String cmd) {
        try {
            String ipPartEnd = destIP.split("\\.")[3];
            int intNum = Integer.parseInt(ipPartEnd);
            // IP当成是一个无符号整型, 取低8位存放
            mIP = (byte) (intNum & 0xff);
            mContent = cmd.getBytes("UTF-8");
            int length = mContent.length;
            // For example, the 6-byte command "reboot" yields 00 06. The two bytes carry lengths
            // only up to 65535.
            mLength[0] = (byte) (length >>> 8 & 0xff);
            mLength[1] = (byte) (length & 0xff);
        } catch (Exception ex) {
            Log.e("HFMessage", ex.getMessage());
        }
    }

    public boolean checkResult() {
        return mDecodeResult;
    }

    /**
     * The frame is 9 bytes plus the payload, so a "reboot" frame is 15 bytes.
     */
    public byte[] encode() {
        // 创建目标数组: 帧头(4) + ip(1) + CF(2) + 长度(2) + 内容
        byte[] messageBytes = new byte[4 + 1 + 2 + 2 + mContent.length];

        // 1. 帧头 77 69 66 69
        System.arraycopy(HEAD, 0, messageBytes, 0, HEAD.length);

        // 2. ip的低8位
        messageBytes[4] = mIP;

        // 3. 01 00
        System.arraycopy(CF, 0, messageBytes, 5, CF.length);

        // 4. 内容长度, eg: 00 06
        System.arraycopy(mLength, 0, messageBytes, 7, mLength.length);

        // 5. 所有内容一起贴过去
        System.arraycopy(mContent, 0, messageBytes, 9, mContent.length);

        BytePrinter.print(messageBytes, 0, messageBytes.length);
        return messageBytes;
    }

    /**
     * This default decode, used by the set, reboot and throughput commands, accepts a reply only
     * if it is addressed to this IP and its text is exactly "ok".
     */
    public void decode(byte[] bytes, int start, int count) {
        BytePrinter.print(bytes, start, count);
        BytePrinter.print(bytes, 0, 4);

        Log.i("HFMessage", "本消息ip:" + (mIP & 0xff) + ",收到的ip:" + (bytes[4] & 0xff));
        if (!(bytes[4] == mIP)) {
            mDecodeResult = false;
        } else {
            mDecodeResult = true;
        }
        Log.i("HFMessage", "decode: mDecodeResult : " + mDecodeResult);
        if (mDecodeResult) {
            // bytes must hold at least 9 + length bytes from index 0, otherwise the String
            // constructor throws IndexOutOfBoundsException. start and count only drive the
            // printing.
            int length = ByteConvert.convertInt16(bytes, 7);
            String result = convert2String(bytes, 9, length);
            Log.d("HFMessage", result);
            if (result != null && result.equals(CMD_OK)) {
                mDecodeResult = true;
            } else {
                mDecodeResult = false;
            }
        }
    }

    public final String getResultStr() {
        return mResultStr;
    }

    /**
     * Returns null only when UTF-8 is reported unsupported, which is why callers check for null
     * before comparing.
     */
    protected String convert2String(byte[] bytes, int start, int length) {
        String result = null;
        try {
            result = new String(bytes, start, length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }


}
