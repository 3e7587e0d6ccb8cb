/*
 * Builds the three fragments shown for this inverter model: a main overview, the realtime page and
 * the settings page, returned in that order. The overview is set up through its Builder, with
 * names and units taken from the device's fSignal04 map at build time. Its OnDataRefresh callback
 * reads the current val strings from the same map on each refresh and formats them into the given
 * TextViews. Energy readings of 1000 or more are divided by 1000 and shown with a larger unit.
 */
package com.lanmevia.solarassist.device.device.ea1_5ktlsi.creater;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.common.fragment.FragmentDeviceMainOverview;
import com.lanmevia.solarassist.device.device.ea1_5ktlsi.fragment.EA1_5KRealtimeFragment;
import com.lanmevia.solarassist.device.device.ea1_5ktlsi.fragment.EA1_5KSettingFragment;
import com.lanmevia.solarassist.device.dispatch.model.FragmentListCreater;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.util.convert.ParseDataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EA1_5KFragmentCreater extends FragmentListCreater {
    @Override
    public List<Fragment> getFragmentList(SolarDevice device, Context context) {
        List<Fragment> mFragmentList = new ArrayList<>();

        // main fragment
        FragmentDeviceMainOverview mainOverView = createOverViewFragment(device, context);
        // The overview is added first, so it sits at index 0 of the returned list.
        mFragmentList.add(mainOverView);

        mFragmentList.add(new EA1_5KRealtimeFragment());
        mFragmentList.add(new EA1_5KSettingFragment());

        return mFragmentList;
    }

    /**
     * Both parameters are final because the anonymous OnDataRefresh below captures them; it keeps
     * reading device.fSignal04, so later refreshes see values updated in that map.
     */
    private FragmentDeviceMainOverview createOverViewFragment(final SolarDevice device, final Context context) {
        return new FragmentDeviceMainOverview.Builder()
                .setSignalA(device.fSignal04.get(0x0010).name, device.fSignal04.get(0x0010).unit, R.drawable.ico_view_power)
                .setSignalB(device.fSignal04.get(0x0011).name, device.fSignal04.get(0x0011).unit, R.drawable.ico_view_charts)
                .setSignalC(context.getResources().getString(R.string.fragment_main_co2), "ea1_5ktlsi", R.drawable.ico_view_leaf)
                .setSignalD(context.getResources().getString(R.string.fragment_main_so2), "ea1_5ktlsi", R.drawable.ico_view_leaf)
                .setSignalMain(device.fSignal04.get(0x0013).name, device.fSignal04.get(0x0013).unit)
                .setOnDataRefresh(new FragmentDeviceMainOverview.OnDataRefresh() {
                    @Override
                    public void refreshMain(TextView mainSignal, TextView mainStateSignal) {
                        // The main line combines the name, value and unit of signal 0x000D through
                        // the overview_main_signal format resource; the state line shows signal
                        // 0x0013's value in parentheses.
                        String name = device.fSignal04.get(0x000D).name;
                        String value = device.fSignal04.get(0x000D).val;
                        String unit = device.fSignal04.get(0x000D).unit;
                        String s = String.format(Locale.CHINA, context.getResources().getString(R.string.overview_main_signal), name, value, unit);
                        mainSignal.setText(s);
                        mainStateSignal.setText("(" + device.fSignal04.get(0x0013).val + ")");

                    }

                    @Override
                    public void refreshA(TextView value, TextView unit) {

                        String val = device.fSignal04.get(0x0010).val;
                        double v = ParseDataUtil.convertDouble(val);
                        // Example: a val of "1500" becomes "1.50" with the mwh string; "850" is
                        // shown unchanged with the signal's own unit.
                        if (v >= 1000) {
                            v = v / 1000;
                            val = String.format(Locale.CHINA, "%.2f", v);
                            unit.setText(R.string.mwh);
                        } else {
                            unit.setText(device.fSignal04.get(0x0010).unit);
                        }
                        value.setText(val);

                    }

                    @Override
                    public void refreshB(TextView value, TextView unit) {
                        String val = device.fSignal04.get(0x0011).val;
                        double v = ParseDataUtil.convertDouble(val);
                        if (v >= 1000) {
                            v = v / 1000;
                            val = String.format(Locale.CHINA, "%.2f", v);
                            unit.setText(R.string.mwh);
                        } else {
                            // Below 1000 the unit comes from the kwh string resource, not from
                            // signal 0x0011's own unit as in refreshA.
                            unit.setText(R.string.kwh);
                        }
                        value.setText(val);

                    }

                    @Override
                    public void refreshC(TextView value, TextView unit) {
                        String val = device.fSignal04.get(0x0011).val;
                        // The value is signal 0x0011 times 0.997. A val of 2000 gives 1994, which
                        // crosses 1000 and shows as "1.99" with unit t; 500 gives "498.50" kg.
                        double v = ParseDataUtil.convertDouble(val) * 0.997;
                        if (v >= 1000) {
                            v = v / 1000;
                            unit.setText("t");
                        } else {
                            unit.setText(R.string.kg);
                        }
                        // Unlike refreshA and refreshB, the value is always reformatted with two
                        // decimals, even below 1000.
                        String r = String.format(Locale.CHINA, "%.2f", v);
                        value.setText(r);

                    }

                    @Override
                    public void refreshD(TextView value, TextView unit) {
                        String val = device.fSignal04.get(0x0011).val;
                        // Same scheme with a factor of 0.03: 2000 gives "60.00" kg, and only
                        // readings above 33333.33 reach tonnes.
                        double v = ParseDataUtil.convertDouble(val) * 0.03;
                        if (v >= 1000) {
                            v = v / 1000;
                            unit.setText("t");
                        } else {
                            unit.setText(R.string.kg);
                        }
                        String r = String.format(Locale.CHINA, "%.2f", v);
                        value.setText(r);

                    }
                })
                .create();
    }
}
