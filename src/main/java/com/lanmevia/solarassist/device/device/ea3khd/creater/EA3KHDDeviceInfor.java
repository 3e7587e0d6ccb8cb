/*
 * Reads the device's identity strings and firmware versions in one request and fills the two lists
 * behind mDeviceAdapter and mVersionAdapter. refreshData queues a single SolarTask read whose
 * callback decodes three 16-byte text fields into the device list and five scaled version words
 * into the version list, then notifies both adapters so their rows redraw.
 */
package com.lanmevia.solarassist.device.device.ea3khd.creater;

import android.content.Context;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.dispatch.adapter.RealTimeDataAdapter;
import com.lanmevia.solarassist.device.dispatch.model.DeviceInfor;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.util.convert.ParseDataUtil;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.util.Locale;

/**
 * 逆变器 设备信息
 */

public class EA3KHDDeviceInfor extends DeviceInfor {

    @Override
    public void initData(Context context) {
        initDeviceData(context, R.array.device_ea3khd);
        initVersionData(context, R.array.version_ea3khd);
    }

    @Override
    public RealTimeDataAdapter getDeviceAdapter() {
        return mDeviceAdapter;
    }

    @Override
    public RealTimeDataAdapter getVersionAdapter() {
        return mVersionAdapter;
    }

    @Override
    public void refreshData(Context context) {
        // The callback's name spans 32772 to 32800, which is 29 values, the count passed here.
        new SolarTask(context, null, null)
                .add(4, 32772, 29, decodeEA3KHD_32772_to_32800)
                .execute();
    }

    private SolarTask.OnDataCallback decodeEA3KHD_32772_to_32800 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Both lists are rebuilt from scratch on each response, so repeated refreshes never
            // append duplicates; the reads go up to byte 57, so data needs at least 58 bytes.
            mVersionValueList.clear();
            mDeviceValueList.clear();

            String serial = decodeAsciiEightByte(data, 0);
            mDeviceValueList.add(serial);

            String product = decodeAsciiEightByte(data, 16);
            mDeviceValueList.add(product);

            String factory = decodeAsciiEightByte(data, 32);
            mDeviceValueList.add(factory);

            // Version words are hundredths: a raw 123 gives 1.23 and is shown as V1.23.
            float factorySoftVer = 0.01f * SolarByteHelper.getIntFromByte2Big(data, 48);
            mVersionValueList.add(String.format(Locale.CHINA, "V%.2f", factorySoftVer));

            float factoryHardVer = 0.01f * SolarByteHelper.getIntFromByte2Big(data, 50);
            mVersionValueList.add(String.format(Locale.CHINA, "V%.2f", factoryHardVer));

            float localSoftVer = 0.01f * SolarByteHelper.getIntFromByte2Big(data, 52);
            mVersionValueList.add(String.format(Locale.CHINA, "V%.2f", localSoftVer));

            float localConfigVer = 0.01f * SolarByteHelper.getIntFromByte2Big(data, 54);
            mVersionValueList.add(String.format(Locale.CHINA, "V%.2f", localConfigVer));

            float coreSoftVer = 0.01f * SolarByteHelper.getIntFromByte2Big(data, 56);
            mVersionValueList.add(String.format(Locale.CHINA, "V%.2f", coreSoftVer));

            mVersionAdapter.notifyDataSetChanged();
            mDeviceAdapter.notifyDataSetChanged();
        }
    };

    /**
     * 将16个字节按每两字节交换顺序解码为ASCII字符串
     *
     * @param data     数据Byte
     * @param startPos 开始偏移位
     * @return 解码后的字符串
     */
    private String decodeAsciiEightByte(byte[] data, int startPos) {
        // Each byte pair is emitted in swapped order: for bytes b0,b1 the even-index char goes
        // into msgBit first, then the odd one is put before it, so the result is char(b1) followed
        // by char(b0). The swap follows absolute index parity, so startPos must be even for the
        // pairs to line up.
        String value = "";
        String msgBit = "";
        int countEnd = startPos + 16;

        for (int i = startPos; i < countEnd; i++) {
            int msg = SolarByteHelper.getIntFromByte(data[i]);
            if (i % 2 == 0) {
                msgBit = msgBit + ParseDataUtil.IntChangeASC(msg);
            } else {
                msgBit = ParseDataUtil.IntChangeASC(msg) + msgBit;
                value = value + msgBit;
                msgBit = "";
            }
        }
        return value;
    }
}
