/*
 * Supplies the device-information and version rows for this device type. initData loads both label
 * sets through inherited helpers. refreshData queues two SolarTask reads, one starting at 32768
 * and one at 32796, each handled by a callback field. Each callback decodes four big-endian words
 * (eight bytes) and rebuilds the matching inherited value list. It then notifies the adapter,
 * which the getters return unchanged.
 */
package com.lanmevia.solarassist.device.device.eakmtcb.creater;

import android.content.Context;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.dispatch.adapter.RealTimeDataAdapter;
import com.lanmevia.solarassist.device.dispatch.model.DeviceInfor;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.util.Locale;

public class EAKMTCBDeviceInfor extends DeviceInfor {

    @Override
    public void initData(Context context) {
        initDeviceData(context, R.array.device_eakmtcb);
        initVersionData(context, R.array.version_eakmtcb);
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
        // Both reads are chained on one task and run by a single execute call. Each result is
        // delivered to the callback registered with its add call.
        new SolarTask(context, null, null)
                .add(4, 32768, 4, decodeEAKMTCB_32768_to_32771)
                .add(4, 32796, 4, decodeEAKMTCB_32796_to_32799)
                .execute();
    }

    /**
     * A field initializer, so the callback exists before any refresh. It reads the inherited lists
     * and adapter only when data arrives.
     */
    private SolarTask.OnDataCallback decodeEAKMTCB_32768_to_32771 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            int powerGrid = SolarByteHelper.getIntFromByte2Big(data, 0);
            int wordActive1 = SolarByteHelper.getIntFromByte2Big(data, 2);
            int wordActive2 = SolarByteHelper.getIntFromByte2Big(data, 4);
            int CPU = SolarByteHelper.getIntFromByte2Big(data, 6);

            // Each time, seven values are rebuilt in a fixed order: the scaled first word, two
            // identity texts, the CPU text and three fixed strings.
            mDeviceValueList.clear();
            // The word is divided by 100 and shown with two decimals; for example, 12345 shows
            // "123.45". The fixed locale keeps a dot as the decimal mark.
            mDeviceValueList.add(String.format(Locale.CHINA, "%.2f", (float) powerGrid / 100));
            mDeviceValueList.add(checkIdentify(wordActive1));
            mDeviceValueList.add(checkIdentify(wordActive2));
            // Only CPU codes 1 and 2 have model texts; every other code gets the unknown-device
            // text.
            if (CPU == 1)
                mDeviceValueList.add("STM32F107光伏智能汇流箱");
            else if (CPU == 2)
                mDeviceValueList.add("STM32F207光伏智能汇流箱");
            else
                mDeviceValueList.add("未知设备");
            // These three rows are constant and do not depend on the received data.
            mDeviceValueList.add("Solar SCB");
            mDeviceValueList.add("EA080KMTCB");
            mDeviceValueList.add("Acme Solar Inc.");

            mDeviceAdapter.notifyDataSetChanged();
        }
    };

    private SolarTask.OnDataCallback decodeEAKMTCB_32796_to_32799 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            int softwareVersion = SolarByteHelper.getIntFromByte2Big(data, 0);
            int dspVersion = SolarByteHelper.getIntFromByte2Big(data, 2);
            int lcdVersion = SolarByteHelper.getIntFromByte2Big(data, 4);
            int hardwareVersion = SolarByteHelper.getIntFromByte2Big(data, 6);

            mVersionValueList.clear();
            // %03d pads to at least three digits: 5 becomes "V005", while 1234 stays "V1234".
            mVersionValueList.add(String.format(Locale.CHINA, "V%03d", softwareVersion));
            mVersionValueList.add(String.format(Locale.CHINA, "V%03d", dspVersion));
            mVersionValueList.add(String.format(Locale.CHINA, "V%03d", lcdVersion));
            mVersionValueList.add(String.format(Locale.CHINA, "V%03d", hardwareVersion));

            mVersionAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Maps a product-type code to a fixed text. Code 6, codes below 1 and codes above 10 all
     * return the unknown-device text.
     */
    private String checkIdentify(int msg) {
        if (msg == 1)
            return "光伏新能源产品";
        else if (msg == 2)
            return "UPS产品";
        else if (msg == 3)
            return "电力产品";
        else if (msg == 4)
            return "协议转换卡产品";
        else if (msg == 5)
            return "EPS产品";
        else if (msg == 7)
            return "直流配电柜";
        else if (msg == 8)
            return "光伏直流母线绝缘检测仪";
        else if (msg == 9)
            return "光伏智能汇流箱";
        else if (msg == 10)
            return "光伏组串30-35KVA并网逆变器";
        else
            return "未知设备";
    }
}
