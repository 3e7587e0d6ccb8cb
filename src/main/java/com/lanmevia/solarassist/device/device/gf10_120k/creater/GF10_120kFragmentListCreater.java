/*
 * Builds the three fragments for this inverter's main screen in a fixed order: the overview, the
 * real-time fragment and the settings fragment. The overview is set up from entries of
 * device.fSignal04 looked up by number. Four entries give the labels, units and icons for slots A
 * to D, and another gives the main signal. The OnDataRefresh callbacks read those entries again
 * each time they run and turn the string values into display text, switching slots A and B from
 * kWh to MWh for large values.
 */
package com.lanmevia.solarassist.device.device.gf10_120k.creater;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.common.fragment.FragmentDeviceMainOverview;
import com.lanmevia.solarassist.device.device.gf10_120k.fragment.GF10_120KRealTimeFragment;
import com.lanmevia.solarassist.device.device.gf10_120k.fragment.GF10_120KSettingFragment;
import com.lanmevia.solarassist.device.dispatch.model.FragmentListCreater;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.util.convert.ParseDataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * GF10-120K 光伏逆变器
 * 主界面fragment创建类
 */
public class GF10_120kFragmentListCreater extends FragmentListCreater {
    @Override
    public List<Fragment> getFragmentList(SolarDevice device, Context context) {
        List<Fragment> mFragmentList = new ArrayList<>();

        // The overview is added first, so it sits at index 0, ahead of the real-time and settings
        // fragments.
        FragmentDeviceMainOverview mainOverView = createOverViewFragment(device, context);
        mFragmentList.add(mainOverView);

        mFragmentList.add(new GF10_120KRealTimeFragment());
        mFragmentList.add(new GF10_120KSettingFragment());

        return mFragmentList;
    }

    private FragmentDeviceMainOverview createOverViewFragment(final SolarDevice device, final Context context) {
        // Each slot's label and unit are taken once here from its signal entry; the refresh
        // callbacks below may later overwrite the unit text.
        return new FragmentDeviceMainOverview.Builder()
                //A
                .setSignalA(device.fSignal04.get(108).name, device.fSignal04.get(108).unit, R.drawable.ico_view_power)
                //B
                .setSignalB(device.fSignal04.get(110).name, device.fSignal04.get(110).unit, R.drawable.ico_view_charts)
                //C
                .setSignalC(device.fSignal04.get(107).name, device.fSignal04.get(107).unit, R.drawable.ico_view_leaf)
                //D
                .setSignalD(device.fSignal04.get(46).name, device.fSignal04.get(46).unit, R.drawable.ico_view_leaf)
                .setSignalMain(device.fSignal04.get(9).name, device.fSignal04.get(9).unit)
                .setOnDataRefresh(new FragmentDeviceMainOverview.OnDataRefresh() {
                    @Override
                    public void refreshMain(TextView mainSignal, TextView mainStateSignal) {
                        // Any value other than "0" or "N/A" is shown in parentheses, so "3"
                        // becomes "(3)"; those two values clear the state text instead.
                        if ("0".equals(device.fSignal04.get(9).val) || "N/A".equals(device.fSignal04.get(9).val)) {
                            mainStateSignal.setText("");
                        } else {
                            mainStateSignal.setText("(" + device.fSignal04.get(9).val + ")");
                        }

                        // Fills the overview_main_signal_model string resource with entries 104
                        // and 20 in that order; Locale.CHINA fixes the number formatting.
                        String s = String.format(Locale.CHINA,
                                context.getResources().getString(R.string.overview_main_signal_model),
                                device.fSignal04.get(104).val,
                                device.fSignal04.get(20).val);
                        mainSignal.setText(s);
                    }

                    @Override
                    public void refreshA(TextView value, TextView unit) {
                        String val = device.fSignal04.get(108).val;
                        double v = ParseDataUtil.convertDouble(val);
                        // Values of 1000 or more are divided by 1000 and shown in MWh with two
                        // decimals, so "1534" shows "1.53". Smaller values keep the raw string and
                        // the signal's own unit.
                        if (v >= 1000) {
                            v /= 1000;
                            val = String.format(Locale.CHINA, "%.2f", v);
                            unit.setText(R.string.mwh);
                        } else {
                            unit.setText(device.fSignal04.get(108).unit);
                        }
                        value.setText(val);
                    }

                    @Override
                    public void refreshB(TextView value, TextView unit) {
                        String val = device.fSignal04.get(110).val;
                        double v = ParseDataUtil.convertDouble(val);
                        // Uses the same 1000 threshold as slot A, but below it the unit is fixed
                        // to kWh and the number is rounded to no decimals, so "245.6" shows "246".
                        if (v >= 1000) {
                            v /= 1000;
                            unit.setText(R.string.mwh);
                            value.setText(String.format(Locale.CHINA, "%.2f", v));
                        } else {
                            unit.setText(R.string.kwh);
                            value.setText(String.format(Locale.CHINA, "%.0f", v));
                        }
                    }

                    @Override
                    public void refreshC(TextView value, TextView unit) {
                        String val = device.fSignal04.get(107).val;
                        value.setText(val);
                        unit.setText(device.fSignal04.get(107).unit);
                    }

                    @Override
                    public void refreshD(TextView value, TextView unit) {
                        // Joins entries 72, 78 and 84 as, for example, "95/96/97" with the unit
                        // fixed to "%"; the label set earlier from entry 46 is left as it is.
                        String a = device.fSignal04.get(72).val;
                        String b = device.fSignal04.get(78).val;
                        String c = device.fSignal04.get(84).val;
                        String str = a + "/" + b + "/" + c;
                        value.setText(str);
                        unit.setText("%");
                    }
                }).create();
    }
}
