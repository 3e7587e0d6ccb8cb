/*
 * Maps a device type string to a new DeviceInfor instance on each call. The two EA1_5K type
 * strings share one implementation, and any unrecognised type falls back to the EA50K one. The
 * type keys mirror those in FragmentListImpl, so the info screen and the pages are chosen for the
 * same device family.
 */
package com.lanmevia.solarassist.device.dispatch.model;

import com.lanmevia.solarassist.device.device.ea1_5ktlsi.creater.EA1_5KDeviceInfor;
import com.lanmevia.solarassist.device.device.ea20_40ktlsi.creater.EA20_40KDeviceInfor;
import com.lanmevia.solarassist.device.device.ea3khd.creater.EA3KHDDeviceInfor;
import com.lanmevia.solarassist.device.device.ea50ktlsi.creater.EA50KDeviceInfor;
import com.lanmevia.solarassist.device.device.eakmtcb.creater.EAKMTCBDeviceInfor;
import com.lanmevia.solarassist.device.device.gf10_120k.creater.GF10_120KDeviceInfor;
import com.lanmevia.solarassist.device.device.gf500_3000w.creater.GFDeviceInfor;

/**
 * device info dispatch by device type
 */

public class DeviceInforImpl implements DeviceInforDispense {

    @Override
    public DeviceInfor deviceDispense(String type) {
        DeviceInfor deviceInfor;
        // A switch on a String compares with equals and is case-sensitive; a null type throws
        // NullPointerException before any case is checked.
        switch (type) {
            case "ea20_40ktlsi":
                deviceInfor = new EA20_40KDeviceInfor();
                break;
            case "eakmtcb":
                deviceInfor = new EAKMTCBDeviceInfor();
                break;
            case "ea1_5ktlsi":
            case "ea1_5ktlsi_II":
                deviceInfor = new EA1_5KDeviceInfor();
                break;
            case "gf500_3000w": // 500w-3000w
                deviceInfor = new GFDeviceInfor();
                break;
            case "ea50ktlsi":
                deviceInfor = new EA50KDeviceInfor();
                break;
            case "ea3khd":
                deviceInfor = new EA3KHDDeviceInfor();
                break;
            case "gf10_120k":
                deviceInfor = new GF10_120KDeviceInfor();
                break;
            default:
                // Same fallback as FragmentListImpl's default, so an unknown type still gets a
                // matching info screen and page set.
                deviceInfor = new EA50KDeviceInfor();
                break;
        }

        return deviceInfor;
    }
}
