/*
 * Supplies the device-information and firmware-version rows for the GF500-3000W. initData loads
 * the row label arrays. refreshData queues two reads on one SolarTask, and each read's callback
 * refills an inherited value list and notifies the matching adapter.
 */
package com.lanmevia.solarassist.device.device.gf500_3000w.creater;

import android.content.Context;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.dispatch.adapter.RealTimeDataAdapter;
import com.lanmevia.solarassist.device.dispatch.model.DeviceInfor;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.util.convert.ParseDataUtil;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.util.Locale;

/**
 * 产品型号,软件升级信息
 */
public class GFDeviceInfor extends DeviceInfor {


    @Override
    public void initData(Context context) {
        initDeviceData(context, R.array.device_gf500_3000w);
        initVersionData(context, R.array.version_gf500_3000w);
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
        // Both reads are added to the same task before execute, and each result is routed to its
        // own callback: the first fills the device list and the second fills the version list.
        new SolarTask(context, null, null)
                .add(3, 28, 48, decodeEALPV_28_to_51)
                .add(3, 20, 2, decodeEALPV_20_to_21)
                .execute();
    }

    /**
     * 产品型号中关于公司名和产品名的数据
     */
    private SolarTask.OnDataCallback decodeEALPV_28_to_51 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Clearing first keeps repeated refreshes from appending duplicate rows.
            mDeviceValueList.clear();
            String companyName = "";
            // Bytes 0 to 14 are turned into one character each to form the company name, and bytes
            // 32 to 41 form the product name, so data must hold at least 42 bytes.
            for (int i = 0; i < 15; i++) {
                int companyNumber = SolarByteHelper.getIntFromByte(data[i]);
                companyName += ParseDataUtil.IntChangeASC(companyNumber);
            }
            mDeviceValueList.add(companyName);

            String produceName = "";
            for (int i = 32; i < 42; i++) {
                int produceNumber = SolarByteHelper.getIntFromByte(data[i]);
                produceName += ParseDataUtil.IntChangeASC(produceNumber);
            }
            mDeviceValueList.add(produceName);

            mDeviceAdapter.notifyDataSetChanged();
        }

    };

    /**
     * 固件版本数据
     */
    private SolarTask.OnDataCallback decodeEALPV_20_to_21 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            mVersionValueList.clear();
            // Bytes 0–1 and bytes 2–3 are each read as a big-endian integer, giving the main and
            // sub versions.
            int main = SolarByteHelper.getIntFromByte2Big(data, 0);
            mVersionValueList.add("V" + main);
            int sub = SolarByteHelper.getIntFromByte2Big(data, 2);
            // Sub values of 100 or more get two decimals and smaller ones get one: 123 gives V1.23
            // and 45 gives V4.5.
            if (sub >= 100) {
                float subVersion = sub * 0.01F;
                mVersionValueList.add(String.format(Locale.CANADA, "V%.2f", subVersion));
            } else {
                float subVersion = sub * 0.1F;
                mVersionValueList.add(String.format(Locale.CANADA, "V%.1f", subVersion));
            }
            mVersionAdapter.notifyDataSetChanged();
        }
    };
}
