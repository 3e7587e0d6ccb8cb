/*
 * Reads a device's identification registers and records the matching device type in DeviceManager.
 * getIdentificationCode configures and connects the owned SolarDevice, then requests three
 * registers starting at 32769. The reply goes to the listener given at construction, not to this
 * class. The two deviceIdentification methods decode bytes of that kind by matching three codes
 * against fixed tables. finish() disconnects and drops the device, so it must be the last call.
 */
package com.lanmevia.solarassist.connect.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lanmevia.solarassist.device.device.DeviceManager;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.util.convert.SolarByteHelper;
import com.lanmevia.solarassist.resoure.util.system.AppUtils;

/**
 * descriptions：获取设备识别码，解析后设置设备类型
 */

public class DeviceIdentificeUtil {

    private static final String TAG = DeviceIdentificeUtil.class.getSimpleName();

    private Context mContext;

    public SolarDevice device;
    private SolarDevice.OnReadDataFromSlaveListener decode32769_to_32771;

    public DeviceIdentificeUtil(Context context, SolarDevice.OnReadDataFromSlaveListener arg) {
        mContext = context;

        device = new SolarDevice(context);
        decode32769_to_32771 = arg;
    }

    /**
     * 连接设备，获取识别码
     *
     * @param mChanel
     * @param mPort
     * @param mSlaveId
     * @param ssid
     * @param getTextIp
     */
    public void getIdentificationCode(int mChanel, int mPort, int mSlaveId, String ssid, String getTextIp) {

        device.setIO(mChanel, getTextIp, mPort, ssid);
        device.slaveId = mSlaveId;
        try {
            // Connection errors are only logged, and the register read below is issued either way.
            device.connect();
        } catch (Exception e) {
            Log.e(TAG, "Exception e : " + e.toString());
        }
        // 读取识别码寄存器 32769~32771
        device.readDataFromSlave(4, 32769, 3, decode32769_to_32771);
    }

    /**
     * 设备识别码解析
     */
    public boolean deviceIdentification(byte[] data) {
        // Three fields at byte offsets 0, 2 and 4, one per register requested in
        // getIdentificationCode; for example, codes 1, 6 and 2 select ea20_40ktlsi.
        int productType = SolarByteHelper.getIntFromByte2Big(data, 0);
        int seriesType = SolarByteHelper.getIntFromByte2Big(data, 2);
        int functionType = SolarByteHelper.getIntFromByte2Big(data, 4);

        if (AppUtils.isDebug()) {
            // The codes are joined with no separator, so 1, 6 and 2 show as 162.
            Toast.makeText(mContext, "identificeCode->" + productType + seriesType + functionType, Toast.LENGTH_SHORT).show();
        }

        if (productType == 1 && seriesType == 6 && functionType == 2) {
            DeviceManager.getInstance().setDeviceType("ea20_40ktlsi");

        } else if (productType == 1 && seriesType == 6 && functionType == 3) {
            DeviceManager.getInstance().setDeviceType("ea50ktlsi");

        } else if (productType == 1 && seriesType == 7 && functionType == 1) {
            DeviceManager.getInstance().setDeviceType("eakmtcb");

        } else if (productType == 1 && seriesType == 6 && functionType == 1) {
            DeviceManager.getInstance().setDeviceType("ea1_5ktlsi_II");

        } else if (productType == 1 && seriesType == 6 && functionType == 4) {
            DeviceManager.getInstance().setDeviceType("ea1_5ktlsi");

        } else if (productType == 1 && seriesType == 3 && functionType == 2) {
            DeviceManager.getInstance().setDeviceType("gf500_3000w");

        } else if (productType == 1 && seriesType == 4 && functionType == 6) {
            DeviceManager.getInstance().setDeviceType("ea3khd");

        } else {
            // Unmatched combinations make no setDeviceType call.
            return false;
        }

        return true;
    }

    public boolean deviceIdentification2(byte[] data) {
        // Same decoding shifted by two bytes, with fields at offsets 2, 4 and 6, so the input
        // carries two leading bytes before the codes; only 1, 5 and 5 is recognised.
        int productType = SolarByteHelper.getIntFromByte2Big(data, 2);
        int seriesType = SolarByteHelper.getIntFromByte2Big(data, 4);
        int functionType = SolarByteHelper.getIntFromByte2Big(data, 6);

        if (AppUtils.isDebug()) {
            Toast.makeText(mContext, "identificeCode->" + productType + seriesType + functionType, Toast.LENGTH_SHORT).show();
        }

        if (productType == 1 && seriesType == 5 && functionType == 5) {
            DeviceManager.getInstance().setDeviceType("gf10_120k");
        } else {
            return false;
        }
        return true;
    }

    /**
     * 断开通道
     */
    public void disconnect() {
        device.disconnect();
    }

    public void finish() {
        disconnect();

        // After finish the device is null, so any later call, including a second finish, throws
        // NullPointerException.
        device = null;
        decode32769_to_32771 = null;
    }
}
