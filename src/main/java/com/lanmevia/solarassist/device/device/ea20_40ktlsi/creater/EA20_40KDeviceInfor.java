/*
 * Builds two adapter-backed lists for a device information screen: title/value rows decoded from
 * one device reply, and five version strings decoded from another. initData must run first,
 * because it stores the context and creates the lists and adapter that both reply callbacks fill.
 * refreshData queues both reads on one SolarTask. Each callback clears its list, refills it and
 * notifies its adapter. The version list and adapter belong to the base class and are set up there
 * by initVersionData.
 */
package com.lanmevia.solarassist.device.device.ea20_40ktlsi.creater;

import android.content.Context;
import android.support.annotation.ArrayRes;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.dispatch.adapter.RealTimeDataAdapter;
import com.lanmevia.solarassist.device.dispatch.model.DeviceInfor;
import com.lanmevia.solarassist.device.request.SolarTask;
import com.lanmevia.solarassist.resoure.util.convert.ParseDataUtil;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EA20_40KDeviceInfor extends DeviceInfor {

    /**
     * Set only in initDeviceData, and read by the device callback and fillArray, so initData has
     * to run before any reply arrives.
     */
    private Context mContext;

    /**
     * Kept index-parallel with mDeviceValueList: every title added is paired with exactly one
     * value, so adapter rows line up.
     */
    private List<String> mDeviceTitleList;

    @Override
    public void initData(Context context) {
        // The device lists and adapter have to exist before refreshData can deliver data into
        // them; the version side is prepared from the given array resource.
        initDeviceData(context);

        initVersionData(context, R.array.version_ea20_40ktlsi);
    }

    /**
     * @param context context
     */
    private void initDeviceData(Context context) {
        mContext = context;

        mDeviceTitleList = new ArrayList<>();
        mDeviceValueList = new ArrayList<>();
        // The callbacks clear and refill these same list objects rather than assigning new ones,
        // then notify this adapter.
        mDeviceAdapter = new RealTimeDataAdapter(context, mDeviceValueList, mDeviceTitleList);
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
     * 成功的设备信息数据回调
     */
    private SolarTask.OnDataCallback decodeEAPV_313_to_363 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Both lists are emptied first so a repeated refresh replaces the rows instead of
            // appending a second copy.
            mDeviceValueList.clear();
            mDeviceTitleList.clear();

            //  1.添加SNID
            String[] infName = mContext.getResources().getStringArray(R.array.device_ea20_40ktlsi);
            mDeviceTitleList.add(infName[0]);
            //  1.1添加ID01~ID04
            String logo = "";
            // The first four bytes are turned into text one byte at a time by IntChangeASC and
            // form the prefix placed before the serial number.
            int data0 = SolarByteHelper.getIntFromByte(data[0]);
            int data1 = SolarByteHelper.getIntFromByte(data[1]);
            int data2 = SolarByteHelper.getIntFromByte(data[2]);
            int data3 = SolarByteHelper.getIntFromByte(data[3]);
            logo += ParseDataUtil.IntChangeASC(data0);
            logo += ParseDataUtil.IntChangeASC(data1);
            logo += ParseDataUtil.IntChangeASC(data2);
            logo += ParseDataUtil.IntChangeASC(data3);
            //  1.2添加序列号
            String sn = ParseDataUtil.getUTF16String(data, 4, 16);
            //  拼接两个字符串
            String model = logo + sn;
            mDeviceValueList.add(model);
            //  2.添加机型识别代号
            mDeviceTitleList.add(infName[1]);
            // The model-code text starts at byte 20, after the serial region that began at byte 4.
            String series = ParseDataUtil.getUTF16String(data, 20, 30);
            mDeviceValueList.add(series);
            //  3.添加功率分段
            String productCode = ParseDataUtil.getUTF16String(data, 4, 6);
            // The code is read from the same starting byte as the serial number, so it is that
            // serial's leading text. Only these four codes add extra rows. Any other code adds
            // none, leaving just the two rows above.
            switch (productCode) {
                case "030":
                    //  30K
                    fillArray(R.array.name_EA30KTLSI, R.array.value_EA30KTLSI);
                    break;
                case "035":
                    //  35K
                    fillArray(R.array.name_EA35KTLSI, R.array.value_EA35KTLSI);
                    break;
                case "033":
                    //  33K
                    fillArray(R.array.name_EA33KTLSI, R.array.value_EA33KTLSI);
                    break;
                case "040":
                    //  40K
                    fillArray(R.array.name_EA40KTLSI, R.array.value_EA40KTLSI);
                    break;
            }

            //  4.完成数据刷新
            mDeviceAdapter.notifyDataSetChanged();
        }
    };

    /**
     * 成功版本数据回调
     */
    private SolarTask.OnDataCallback decodeEAPV_32796_to_32800 = new SolarTask.OnDataCallback() {
        @Override
        public void onDataRecieve(byte[] data) {
            // Offsets step by two from 0 to 8, so the five values cover bytes 0 through 9, one per
            // register requested in refreshData.
            int version1 = SolarByteHelper.getIntFromByte2Big(data, 0);
            int version2 = SolarByteHelper.getIntFromByte2Big(data, 2);
            int version3 = SolarByteHelper.getIntFromByte2Big(data, 4);
            int version4 = SolarByteHelper.getIntFromByte2Big(data, 6);
            int version5 = SolarByteHelper.getIntFromByte2Big(data, 8);
            mVersionValueList.clear();
            // %03d pads to at least three digits: 7 gives "V007", 45 gives "V045", and 1234 stays
            // "V1234".
            mVersionValueList.add(String.format(Locale.CHINA, "V%03d", version1));
            mVersionValueList.add(String.format(Locale.CHINA, "V%03d", version2));
            mVersionValueList.add(String.format(Locale.CHINA, "V%03d", version3));
            mVersionValueList.add(String.format(Locale.CHINA, "V%03d", version4));
            mVersionValueList.add(String.format(Locale.CHINA, "V%03d", version5));

            mVersionAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Two reads go on one task. Code 0x03 asks for 25 units from 0x0139, and code 0x04 asks for 5
     * units from 0x801C. Each reply is handed to its own callback.
     */
    @Override
    public void refreshData(Context context) {
        //  读取设备信息及版本数据
        new SolarTask(context, null, null)
                .add(0x03, 0x0139, 25, decodeEAPV_313_to_363)
                .add(0x04, 0x801C, 5, decodeEAPV_32796_to_32800)

                .execute();
    }

    /**
     * @param name  array res name
     * @param value array res value
     */
    private void fillArray(@ArrayRes int name, @ArrayRes int value) {
        // The names array drives the loop and each name is paired with the value at the same
        // index, so the value array must have at least as many entries.
        String[] names = mContext.getResources().getStringArray(name);
        String[] values = mContext.getResources().getStringArray(value);
        for (int i = 0, length = names.length; i < length; i++) {
            mDeviceTitleList.add(names[i]);
            mDeviceValueList.add(values[i]);
        }
    }
}
