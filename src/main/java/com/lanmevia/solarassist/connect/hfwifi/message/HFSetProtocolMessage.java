/*
 * Sends "protocol=" plus a settings string, usually one from buildCMD, and relies on the inherited
 * decode to accept only an "ok" reply. ProtocolInfo carries the five comma-separated fields that
 * buildCMD writes and HFGetProtocolMessage.decodeResultString reads, kept as strings with int
 * getters for mode and protocol.
 */
package com.lanmevia.solarassist.connect.hfwifi.message;

import android.util.Log;

import com.lanmevia.solarassist.resoure.util.convert.StringUtil;

public class HFSetProtocolMessage extends HFMessage {

    private static final String CMD = "protocol=";

    public HFSetProtocolMessage(String ip, String protocolSetting) {
        super(ip, CMD + protocolSetting);
    }

    /**
     * Count and port are always written as "1", whatever num and port hold. For example, mode "0",
     * slaveAddress "1" and protocol "2" give "1,1,0,1,2\n". A null field is appended as the text
     * "null".
     */
    public static String buildCMD(ProtocolInfo protocolInfo) {
//        数量，端口号，模式，从站地址，协议
        String[] strs = new String[5];
        strs[0] = "1";//数量
        strs[1] = "1";//端口号
        strs[2] = protocolInfo.mode;//封包方式
        strs[3] = protocolInfo.slaveAddress;//从站地址
        strs[4] = protocolInfo.protocol;//协议
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < strs.length; i++) {
            if (i == strs.length - 1) {
                sb.append(strs[i]);
            } else {
                sb.append(strs[i]).append(",");
            }
        }
        // The trailing newline becomes the last byte of the command payload after the "protocol="
        // prefix.
        sb.append('\n');
        String cmd = sb.toString();
        Log.d("HFSetProtocolMessage", cmd);
        return cmd;
    }

    public static class ProtocolInfo {
        public String num;// 个数
        public String port;// 端口号
        public String mode;// 封包方式
        public String slaveAddress;// 从站地址
        public String protocol;// 协议

        public int getMode() {
            return StringUtil.stringConvertInt(mode, 0);
        }

        public int getProtocolIndex() {
            return StringUtil.stringConvertInt(protocol, 1);
        }
    }
}
