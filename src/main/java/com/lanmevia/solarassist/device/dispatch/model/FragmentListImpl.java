/*
 * Maps a device type string to a new FragmentListCreater, which DeviceListAdapter then asks for
 * the pager's fragments. The EA1_5K types share one creater, and unrecognised types fall back to
 * the EA50K creater. The type keys match DeviceInforImpl's, so adding a device type means adding a
 * case in both places. The order of fragments the chosen creater returns fixes the page indexes
 * that DeviceMainActivity's tabs rely on.
 */
package com.lanmevia.solarassist.device.dispatch.model;

import com.lanmevia.solarassist.device.device.ea1_5ktlsi.creater.EA1_5KFragmentCreater;
import com.lanmevia.solarassist.device.device.ea20_40ktlsi.creater.EA20_40KFragmentListCreater;
import com.lanmevia.solarassist.device.device.ea3khd.creater.EA3KHDFragmentListCreater;
import com.lanmevia.solarassist.device.device.ea50ktlsi.creater.EA50KFragmentListCreater;
import com.lanmevia.solarassist.device.device.eakmtcb.creater.EAKMTCBFragmentListCreater;
import com.lanmevia.solarassist.device.device.gf10_120k.creater.GF10_120kFragmentListCreater;
import com.lanmevia.solarassist.device.device.gf500_3000w.creater.GFFragmentListCreater;

public class FragmentListImpl implements FragmentListDispense {

    @Override
    public FragmentListCreater initFragmentList(String deviceType) {
        FragmentListCreater creater;
        // The switch compares Strings with equals and is case-sensitive, so a type differing only
        // in case takes the default branch; a null type throws NullPointerException.
        switch (deviceType) {
            case "ea20_40ktlsi":
                creater = new EA20_40KFragmentListCreater();
                break;
            case "eakmtcb":
                creater = new EAKMTCBFragmentListCreater();
                break;
            case "ea1_5ktlsi":
            case "ea1_5ktlsi_II":
                creater = new EA1_5KFragmentCreater();
                break;
            case "gf500_3000w":
                creater = new GFFragmentListCreater();
                break;
            case "ea50ktlsi":
                creater = new EA50KFragmentListCreater();
                break;
            case "ea3khd":
                creater = new EA3KHDFragmentListCreater();
                break;
            case "gf10_120k":
                creater = new GF10_120kFragmentListCreater();
                break;
            default:
                // Any type not listed above, including an empty string, gets the EA50K pages.
                creater = new EA50KFragmentListCreater();
                break;
        }
        return creater;
    }


}
