/*
 * Builds the device screen's three pages in a fixed order: an overview page, a real-time page and
 * a settings page. The overview page is configured with labels read from device.fSignal04 at
 * creation time. Its refresh callbacks re-read the current values by key on every call, rescale
 * them and choose a unit. Tiles B, C and D all derive from the same 0x28 entry, and C and D apply
 * different factors to it.
 */
package com.lanmevia.solarassist.device.device.ea20_40ktlsi.creater;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.common.fragment.FragmentDeviceMainOverview;
import com.lanmevia.solarassist.device.device.ea20_40ktlsi.fragment.EA20_40KRealtimeFragment;
import com.lanmevia.solarassist.device.device.ea20_40ktlsi.fragment.EA20_40KSettingFragment;
import com.lanmevia.solarassist.device.dispatch.model.FragmentListCreater;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.util.convert.ParseDataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EA20_40KFragmentListCreater extends FragmentListCreater {
    @Override
    public List<Fragment> getFragmentList(final SolarDevice device, final Context context) {
        // Entries are added in a fixed order: overview first, then real-time data, then settings.
        List<Fragment> mFragmentList = new ArrayList<>();

        //  1.添加主页
        FragmentDeviceMainOverview mainOverView = createOverViewFragment(device, context);
        mFragmentList.add(mainOverView);

        //  2.添加实时数据
        mFragmentList.add(new EA20_40KRealtimeFragment());

        //  3.参数设置页
        mFragmentList.add(new EA20_40KSettingFragment());

        return mFragmentList;
    }

    /**
     * @param device  solar device model
     * @param context context
     * @return overview fragment
     */
    private FragmentDeviceMainOverview createOverViewFragment(final SolarDevice device, final Context context) {
        // Names and units passed to the builder are read once, here. The callbacks below re-read
        // val from fSignal04 each time, so the shown numbers follow the latest device data.
        return new FragmentDeviceMainOverview.Builder()
                .setSignalA(device.fSignal04.get(0x27).name, device.fSignal04.get(0x27).unit, R.drawable.ico_view_power)
                .setSignalB(device.fSignal04.get(0x28).name, device.fSignal04.get(0x28).unit, R.drawable.ico_view_charts)
                .setSignalC(context.getResources().getString(R.string.fragment_main_co2), "ea20_40ktlsi", R.drawable.ico_view_leaf)
                .setSignalD(context.getResources().getString(R.string.fragment_main_so2), "ea20_40ktlsi", R.drawable.ico_view_leaf)
                .setSignalMain(device.fSignal04.get(0x2A).name, device.fSignal04.get(0x2A).unit)
                .setOnDataRefresh(new FragmentDeviceMainOverview.OnDataRefresh() {
                    @Override
                    public void refreshMain(TextView mainSignal, TextView mainStateSignal) {
                        String name = device.fSignal04.get(0x2A).name;
                        String value = device.fSignal04.get(0x2A).val;
                        String unit = device.fSignal04.get(0x2A).unit;
                        //  刷新主要信息信号
                        String s = String.format(Locale.CHINA, context.getResources().getString(R.string.overview_main_signal), name, value, unit);
                        mainSignal.setText(s);
                        //  刷新主要信息信号状态
                        mainStateSignal.setText("(" + device.fSignal04.get(0x0031).val + ")");
                    }

                    @Override
                    public void refreshA(TextView value, TextView unit) {
                        //  刷新A位
                        String val = device.fSignal04.get(0x27).val;
                        double v = ParseDataUtil.convertDouble(val);
                        // At 1000 or above the value is divided by 1000 and shown with two
                        // decimals: "1520" becomes "1.52" with the mwh unit. Below that, the
                        // original string is shown unchanged with the entry's own unit.
                        if (v >= 1000) {
                            v /= 1000;
                            val = String.format(Locale.CHINA, "%.2f", v);
                            unit.setText(R.string.mwh);
                        } else {
                            unit.setText(device.fSignal04.get(0x27).unit);
                        }
                        value.setText(val);
                    }

                    @Override
                    public void refreshB(TextView value, TextView unit) {
                        //  刷新B位
                        String val = device.fSignal04.get(0x28).val;
                        double v = ParseDataUtil.convertDouble(val);
                        // Uses the same threshold as tile A, but the lower unit is always the kwh
                        // resource rather than the entry's unit: "999.9" stays "999.9" kWh.
                        if (v >= 1000) {
                            v /= 1000;
                            val = String.format(Locale.CHINA, "%.2f", v);
                            unit.setText(R.string.mwh);
                        } else {
                            unit.setText(R.string.kwh);
                        }
                        value.setText(val);
                    }

                    @Override
                    public void refreshC(TextView value, TextView unit) {
                        //  刷新C位
                        String val = device.fSignal04.get(0x28).val;
                        double v = ParseDataUtil.convertDouble(val);
                        // The 0x28 value is scaled by 0.997 before the threshold test, and the
                        // result is always shown with two decimals. For example, 2000 becomes
                        // 1994, which is shown as "1.99" t; 500 becomes 498.5, which is shown as
                        // "498.50" kg.
                        v *= 0.997;
                        if (v >= 1000) {
                            v /= 1000;
                            unit.setText("t");
                        } else {
                            unit.setText(R.string.kg);
                        }
                        val = String.format(Locale.CHINA, "%.2f", v);
                        value.setText(val);
                    }

                    @Override
                    public void refreshD(TextView value, TextView unit) {
                        //  刷新D位
                        String val = device.fSignal04.get(0x28).val;
                        double v = ParseDataUtil.convertDouble(val);
                        // The same 0x28 value is scaled by 0.03 instead. For example, 50000
                        // becomes 1500, shown as "1.50" t; 2000 becomes 60, shown as "60.00" kg.
                        v *= 0.03;
                        if (v >= 1000) {
                            v /= 1000;
                            unit.setText("t");
                        } else {
                            unit.setText(R.string.kg);
                        }
                        val = String.format(Locale.CHINA, "%.2f", v);
                        value.setText(val);
                    }
                })
                .create();
    }
}
