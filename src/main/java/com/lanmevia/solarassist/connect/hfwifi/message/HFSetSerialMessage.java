/*
 * Sends "serial=" plus a settings string, usually built by buildCMD, and depends on the inherited
 * decode to accept only an "ok" reply. WifiModuleSerialInfo holds the five fields as the text read
 * from HFGetSerialMessage.decodeResultString, and its getters convert data bits, parity and stop
 * bits to ints through StringUtil.
 */
package com.lanmevia.solarassist.connect.hfwifi.message;

import android.util.Log;

import com.lanmevia.solarassist.resoure.util.convert.StringUtil;

public class HFSetSerialMessage extends HFMessage {

    private static final String CMD = "serial=";

    public HFSetSerialMessage(String ip, String serialSetting) {
        super(ip, CMD + serialSetting);
    }

    /**
     * The port is always written as "1" and serialInfo.port is ignored. For example, baudRate
     * "9600", dataBit "8", parityIndex "0" and stopBit "1" give "1,9600,8,0,1\n", in the order
     * HFGetSerialMessage.decodeResultString reads.
     */
    public static String buildCMD(WifiModuleSerialInfo serialInfo) {
        String[] strs = new String[5];
        strs[0] = "1";//端口号
        strs[1] = serialInfo.baudRate;//波特率
        strs[2] = serialInfo.dataBit;//数据位
        strs[3] = serialInfo.parityIndex;//校验
        strs[4] = serialInfo.stopBit;//停止位

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < strs.length; i++) {
            if (i == strs.length - 1) {
                sb.append(strs[i]);
            } else {
                sb.append(strs[i]).append(",");
            }
        }
        // The trailing newline is sent as part of the payload, so the command ends in '\n'.
        sb.append('\n');
        String cmd = sb.toString();
        Log.d("HFSetSerialMessage", cmd);
        return cmd;
    }

    public static class WifiModuleSerialInfo {
        public String port;// 端口号
        public String baudRate;// 波特率
        public String dataBit;// 数据位
        public String parityIndex;// 校验位
        public String stopBit;// 停止位

        public int getDataBit() {
            return StringUtil.stringConvertInt(dataBit, 8);
        }

        public int getParityIndex() {
            return StringUtil.stringConvertInt(parityIndex, 0);
        }

        public int getStopBit() {
            return StringUtil.stringConvertInt(stopBit, 1);
        }
    }
}
