/*
 * Turns Modbus input registers into display text for an analog signal. decode picks the parse rule
 * and combines one register, or two for the 32-bit rules, into a raw integer. When digit is
 * positive it divides that integer by factor and formats the result with digit decimals. Enum
 * signals then replace the text with a lookup on the first register, and a unit of null or "no" is
 * cleared to an empty string.
 */
package com.lanmevia.solarassist.device.model;

import android.util.SparseArray;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.wimpi.modbus.procimg.InputRegister;

/**
 * 当前类功能：模拟量信号
 */
public class SolarSignalAnalog extends SolarSignal {
    public static final String PARSE_UINT16 = "uint16";//无符号两字节
    public static final String PARSE_INT16 = "int16";//有符号两字节
    public static final String PARSE_INT32 = "int32";//有符号四字节，高字在前
    public static final String PARSE_UINT32 = "uint32";//无符号四字节，高字在前
    public static final String PARSE_UINT32_SWAP = "uint32swap";//无符号四字节，高字在后

    /**
     * Must be non-null and match one of the PARSE_ constants, because decode calls equals on it;
     * any other value gives the unsupported-decode text.
     */
    public String parse;//解码规则
    /**
     * Divisor applied only when digit > 0; for example raw 2305, factor 10 and digit 1 give
     * "230.5".
     */
    public int factor;//倍数
    public int digit;//小数点后有效位数
    public String unit;//单位
    public int unitFactor = 1;//单位份数

    public String signalCode = null;//信号序号类型

    public boolean isEnum = false;//是否枚举型
    public SparseArray<String> enumValues;//枚举值

    public int length;

    public SolarSignalAnalog(int sourceAddress, String name) {
        super(sourceAddress, name);
    }

    /**
     * index must point at a valid register, and the 32-bit rules also read registers[index + 1].
     */
    public void decode(InputRegister[] registers, int index) {
        if (parse.equals(PARSE_UINT16)) {
            int rawVal = registers[index].getValue();
            if (digit > 0) {
                val = String.format("%." + digit + "f", (float) rawVal / factor);
            } else {
                val = rawVal + "";
            }
        } else if (parse.equals(PARSE_INT16)) {
            short rawVa2 = registers[index].toShort();
            if (digit > 0) {
                val = String.format("%." + digit + "f", (float) rawVa2 / factor);
            } else {
                val = rawVa2 + "";
            }
        } else if (parse.equals(PARSE_INT32)) {
            // The first register is the high word, and the four bytes are read as a signed
            // big-endian int, so 0xFFFF, 0xFFFE decodes to -2.
            byte[] high = registers[index].toBytes();
            byte[] low = registers[index + 1].toBytes();
            byte[] mixByte = new byte[4];
            System.arraycopy(high, 0, mixByte, 0, 2);
            System.arraycopy(low, 0, mixByte, 2, 2);
            ByteBuffer bb = ByteBuffer.wrap(mixByte).order(ByteOrder.BIG_ENDIAN);
            int rawVal = bb.getInt();
            if (digit > 0) {
                val = String.format("%." + digit + "f", (float) rawVal / factor);
            } else {
                val = rawVal + "";
            }
        } else if (parse.equals(PARSE_UINT32)) {
            byte[] high = registers[index].toBytes();
            byte[] low = registers[index + 1].toBytes();
            // Four leading zero bytes make this an 8-byte long, so the top bit is not read as a
            // sign; 0xFFFF, 0xFFFF gives 4294967295.
            byte[] mixByte = new byte[8];
            System.arraycopy(new byte[]{0, 0, 0, 0}, 0, mixByte, 0, 4);
            mixByte[4] = high[0];
            mixByte[5] = high[1];
            mixByte[6] = low[0];
            mixByte[7] = low[1];
            ByteBuffer bb = ByteBuffer.wrap(mixByte).order(ByteOrder.BIG_ENDIAN);
            long rawVal = bb.getLong();
            if (digit > 0) {
                val = String.format("%." + digit + "f", (float) rawVal / factor);
            } else {
                val = rawVal + "";
            }
        } else if (parse.equals(PARSE_UINT32_SWAP)) {
            // The first register is taken as the low word and moved into the low position, so
            // 0x0001, 0x0002 gives 0x00020001 = 131073.
            byte[] low = registers[index].toBytes();
            byte[] high = registers[index + 1].toBytes();
            byte[] mixByte = new byte[8];
            System.arraycopy(new byte[]{0, 0, 0, 0}, 0, mixByte, 0, 4);
            mixByte[4] = high[0];
            mixByte[5] = high[1];
            mixByte[6] = low[0];
            mixByte[7] = low[1];
            ByteBuffer bb = ByteBuffer.wrap(mixByte).order(ByteOrder.BIG_ENDIAN);
            long rawVal = bb.getLong();
            if (digit > 0) {
                val = String.format("%." + digit + "f", (float) rawVal / factor);
            } else {
                val = rawVal + "";
            }
        } else {
            val = "不支持该解码";
        }
        // Runs after the numeric branch and replaces its text with a lookup on only the first
        // register's unsigned 16-bit value.
        if (isEnum) {
            int rawVal = registers[index].getValue();
            decodeEnum(rawVal);
        }
        if (unit == null || "no".equals(unit)) {
            unit = "";
        }
    }

    /**
     * A missing map gives the decode-error text, and a value with no entry in the map gives "N/A".
     */
    private void decodeEnum(int rawVal) {
        if (enumValues == null) {
            val = "解码错误";
        } else {
            String enumName = enumValues.get(rawVal);
            if (enumName == null) {
                val = "N/A";
            } else {
                val = enumName;
            }
        }
    }
}
