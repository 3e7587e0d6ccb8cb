/*
 * Feeds the device-information screen for this inverter. initData sets up the info and version
 * rows from two string arrays, and refreshData reads one block of registers and fills both value
 * lists from the reply. The value lists and adapters are inherited from DeviceInfor. The callback
 * clears both lists, refills them and notifies each adapter, so the displayed values follow the
 * order of the add calls.
 */
package com.lanmevia.solarassist.device.device.gf10_120k.creater;

import android.content.Context;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.dispatch.adapter.RealTimeDataAdapter;
import com.lanmevia.solarassist.device.dispatch.model.DeviceInfor;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.util.convert.ParseDataUtil;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.util.Locale;

/**
 * 设备信息
 */
public class GF10_120KDeviceInfor extends DeviceInfor {

    @Override
    public void initData(Context context) {
        initDeviceData(context, R.array.gf10_120k_device_info);
        initVersionData(context, R.array.gf10_120k_device_version);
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
        // Requests 0x001F (31) registers starting at 0x8000 (32768) and passes the reply bytes to
        // the callback below.
        new SolarTask(context, null, null)
                .add(4, 0x8000, 0x001F, decodeEALPV_32768_to_32798)
                .execute();
    }

    private SolarTask.OnDataCallback decodeEALPV_32768_to_32798 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            mVersionValueList.clear();
            mDeviceValueList.clear();

            //每个寄存器的高低字节互换后转为ASCII
            int[] deviceNames = new int[8 * 2];
            // The text fields start at byte offset 8, and the two bytes of each register are
            // swapped before ASCII conversion; for example, deviceNames[0] takes data[9] and
            // deviceNames[1] takes data[8].
            for (int i = 0; i < deviceNames.length; i += 2) {
                deviceNames[i] = SolarByteHelper.getIntFromByte(data[i + 8 + 1]);
                deviceNames[i + 1] = SolarByteHelper.getIntFromByte(data[i + 8]);
            }
            String deviceName = ParseDataUtil.IntChangeASC(deviceNames);
            mDeviceValueList.add(deviceName);

            // Each text field spans 16 bytes, so the type starts at offset 24 and the manufacturer
            // at offset 40, right after the name.
            int[] deviceTypes = new int[8 * 2];
            for (int i = 0; i < deviceTypes.length; i += 2) {
                deviceTypes[i] = SolarByteHelper.getIntFromByte(data[i + 8 + 16 + 1]);
                deviceTypes[i + 1] = SolarByteHelper.getIntFromByte(data[i + 8 + 16]);
            }
            String deviceType = ParseDataUtil.IntChangeASC(deviceTypes);
            mDeviceValueList.add(deviceType);

            int[] manufacturers = new int[8 * 2];
            for (int i = 0; i < manufacturers.length; i += 2) {
                manufacturers[i] = SolarByteHelper.getIntFromByte(data[i + 8 + 32 + 1]);
                manufacturers[i + 1] = SolarByteHelper.getIntFromByte(data[i + 8 + 32]);
            }
            String deviceManufacturer = ParseDataUtil.IntChangeASC(manufacturers);
            mDeviceValueList.add(deviceManufacturer);

            mDeviceAdapter.notifyDataSetChanged();

            //软件版本
            mVersionValueList.add(String.format(Locale.CHINA, "V%.1f", SolarByteHelper.getIntFromByte2Big(data, 56) * 0.1));
            // The three version values come from byte offsets 56, 58 and 60, are scaled by 0.1 and
            // are printed with one decimal, so a raw 12 becomes "V1.2". Locale.CHINA keeps the
            // decimal separator as a point.
            mVersionValueList.add(String.format(Locale.CHINA, "V%.1f", SolarByteHelper.getIntFromByte2Big(data, 58) * 0.1));
            mVersionValueList.add(String.format(Locale.CHINA, "V%.1f", SolarByteHelper.getIntFromByte2Big(data, 60) * 0.1));

            mVersionAdapter.notifyDataSetChanged();
        }
    };
}
