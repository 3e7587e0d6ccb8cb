/*
 * Fetches and shows identity and firmware-version data for this inverter model. initData sets up
 * the device and version data from two array resources. refreshData queues three reads in one
 * SolarTask. Their callbacks write decoded text into mDeviceValueList and mVersionValueList, then
 * notify the matching adapter. The device list uses fixed slots: 0 holds the model name, 1 the
 * area code, and 2 a serial built from the model, area and date parts.
 */
package com.lanmevia.solarassist.device.device.ea1_5ktlsi.creater;

import android.content.Context;
import android.util.Log;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.dispatch.adapter.RealTimeDataAdapter;
import com.lanmevia.solarassist.device.dispatch.model.DeviceInfor;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.util.convert.ParseDataUtil;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.text.DecimalFormat;
import java.util.Locale;

public class EA1_5KDeviceInfor extends DeviceInfor {

    private static final String TAG = EA1_5KDeviceInfor.class.getSimpleName();

    /**
     * 设备空格填充，id 储存产品属性（型号/区域/年/月/日/编号）,mDeviceValueList列表第一个元素储存产品型号
     */
    @Override
    public void initData(Context context) {
        // The callbacks below write slots 0 to 2 of mDeviceValueList with set, which only replaces
        // existing entries, so this setup must run before any reply arrives.
        initDeviceData(context, R.array.device_ea1_5ktlsi);
        initVersionData(context, R.array.version_ea1_5ktlsi);

    }

    @Override
    public RealTimeDataAdapter getDeviceAdapter() {
        return mDeviceAdapter;
    }

    @Override
    public RealTimeDataAdapter getVersionAdapter() {
        return mVersionAdapter;
    }

    /**
     * 刷新DeviceInfo 和 VersionInfo的内容
     *
     * @param context
     */
    @Override
    public void refreshData(Context context) {
        // The model-name read is queued before the ID read because decodeEALPV_2_to_7 starts the
        // serial with whatever slot 0 already holds.
        new SolarTask(context, null, null)
                .add(4, 0x800C, 8, decodeEALPV_32780_to_32787)
                .add(3, 0x0002, 6, decodeEALPV_2_to_7)
                .add(4, 0x801C, 4, decodeEALPV_32796_to_32799)
                .execute();
    }

    private SolarTask.OnDataCallback decodeEALPV_32796_to_32799 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // The list is rebuilt from empty on every reply, so it ends with exactly four entries:
            // one number and three V-labels.
            mVersionValueList.clear();
            DecimalFormat df = new DecimalFormat("#0.00");
            // Four two-byte values are read at offsets 0, 2, 4 and 6, so data must hold at least
            // eight bytes.
            int rawVersion = SolarByteHelper.getIntFromByte2Big(data, 0);
            // The first value is in hundredths: a raw 123 becomes 1.23, and the #0.00 pattern
            // prints "1.23".
            double version = rawVersion * 0.01;
            mVersionValueList.add(df.format(version));
            int subVersion1 = SolarByteHelper.getIntFromByte2Big(data, 2);
            // Each sub-version is zero-padded to two digits, so 5 shows as "V05".
            mVersionValueList.add(String.format(Locale.CHINA, "V%02d", subVersion1));
            int subVersion2 = SolarByteHelper.getIntFromByte2Big(data, 4);
            mVersionValueList.add(String.format(Locale.CHINA, "V%02d", subVersion2));
            int subVersion3 = SolarByteHelper.getIntFromByte2Big(data, 6);
            mVersionValueList.add(String.format(Locale.CHINA, "V%02d", subVersion3));
            mVersionAdapter.notifyDataSetChanged();
        }
    };
    /**
     * 产品型号
     */
    private SolarTask.OnDataCallback decodeEALPV_32780_to_32787 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            String modelName = "";
            // Every byte becomes one character via ParseDataUtil.IntChangeASC, so the name is as
            // long as the reply.
            for (int i = 0, length = data.length; i < length; i++) {
                modelName += ParseDataUtil.IntChangeASC(SolarByteHelper.getIntFromByte(data[i]));
            }

            // Slot 0 is replaced rather than appended, which keeps the fixed slot layout that
            // decodeEALPV_2_to_7 relies on.
            mDeviceValueList.set(0, modelName);
            mDeviceAdapter.notifyDataSetChanged();
        }
    };
    /**
     * 产品ID
     */
    private SolarTask.OnDataCallback decodeEALPV_2_to_7 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            String deviceName = "";
            if (mDeviceValueList.get(0) != null)
                deviceName = (String) mDeviceValueList.get(0);


            String area = "";
            try {
                // Bytes 4 and 5 are the area code; if decoding throws, area stays empty and falls
                // back to the default below.
                area = new String(data, 4, 2, "UTF-8");
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }

            // Two zero bytes decode to two NUL characters, not an empty string, so they are
            // checked separately.
            if ((data[4] == 0 && data[5] == 0) || "".equals(area)) {
                area = "DG";//默认
            }
            mDeviceValueList.set(1, area);

            deviceName += area;

            // The remaining parts need at least twelve bytes: a two-byte year at 6, single bytes
            // for month and day at 8 and 9, and a two-byte number at 10. Each part is zero-padded
            // and appended after model and area; for example, month 3 gives "03" and number 42
            // gives "0042".
            int vYear = SolarByteHelper.getIntFromByte2Big(data, 6);
            deviceName += String.format(Locale.CHINA, "%04d", vYear);

            int vMonth = SolarByteHelper.getIntFromByte(data[8]);
            deviceName += String.format(Locale.CHINA, "%02d", vMonth);

            int vDay = SolarByteHelper.getIntFromByte(data[9]);
            deviceName += String.format(Locale.CHINA, "%02d", vDay);

            int vNum = SolarByteHelper.getIntFromByte2Big(data, 10);
            deviceName += String.format(Locale.CHINA, "%04d", vNum);

            mDeviceValueList.set(2, deviceName);
            mDeviceAdapter.notifyDataSetChanged();
        }
    };

}
