/*
 * Builds the three pages of the device screen in order: an overview, real-time data and settings.
 * The overview is configured with four summary tiles and a main status line. Its refresh callbacks
 * read live values from device.fSignal04 by fixed index and rescale them for display, while the
 * status text comes from the first set flag found in device.fSignal02.
 */
package com.lanmevia.solarassist.device.device.ea3khd.creater;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.common.fragment.FragmentDeviceMainOverview;
import com.lanmevia.solarassist.device.device.ea3khd.fragment.EA3KHDRealTimeFragment;
import com.lanmevia.solarassist.device.device.ea3khd.fragment.EA3KHDSettingFragment;
import com.lanmevia.solarassist.device.dispatch.model.FragmentListCreater;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.util.convert.ParseDataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 逆变器 Fragment创建类
 */

public class EA3KHDFragmentListCreater extends FragmentListCreater {

    @Override
    public List<Fragment> getFragmentList(final SolarDevice device, final Context context) {
        List<Fragment> mFragmentList = new ArrayList<>();
        FragmentDeviceMainOverview mainOverView = createOverViewFragment(device, context);

        mFragmentList.add(mainOverView);
        mFragmentList.add(new EA3KHDRealTimeFragment());
        mFragmentList.add(new EA3KHDSettingFragment());

        return mFragmentList;
    }

    /**
     * 创建概览界面Fragment
     *
     * @param device
     * @param context
     * @return
     */
    private FragmentDeviceMainOverview createOverViewFragment(final SolarDevice device, final Context context) {

        // Tiles A and B take their initial units from fSignal04 entries 16 and 17, while C and D
        // pass "ea3khd" as unit text; the refresh callbacks below set the unit text on each call.
        return new FragmentDeviceMainOverview.Builder()
                .setSignalA(context.getString(R.string.today_energy), device.fSignal04.get(16).unit, R.drawable.ico_view_power)
                .setSignalB(context.getString(R.string.total_energy), device.fSignal04.get(17).unit, R.drawable.ico_view_charts)
                .setSignalC(context.getResources().getString(R.string.fragment_main_co2), "ea3khd", R.drawable.ico_view_leaf)
                .setSignalD(context.getResources().getString(R.string.fragment_main_so2), "ea3khd", R.drawable.ico_view_leaf)
                .setSignalMain(getSystemState(device), "")
                .setOnDataRefresh(new FragmentDeviceMainOverview.OnDataRefresh() {

                    @Override
                    public void refreshMain(TextView mainSignal, TextView mainStateSignal) {
                        // Entry 18 supplies name, value and unit, filled into the
                        // overview_main_signal format in that order, and the state text is wrapped
                        // in parentheses.
                        String name = device.fSignal04.get(18).name;
                        String value = device.fSignal04.get(18).val;
                        String unit = device.fSignal04.get(18).unit;
                        String msg = String.format(Locale.CHINA, context.getResources().getString(R.string.overview_main_signal), name, value, unit);
                        mainSignal.setText(msg);
                        mainStateSignal.setText("(" + getSystemState(device) + ")");
                    }

                    @Override
                    public void refreshA(TextView value, TextView unit) {
                        String strToday = device.fSignal04.get(20).val;
                        double dToday = ParseDataUtil.convertDouble(strToday);
                        // Values of 1000 or more are rescaled from kWh to MWh with two decimals,
                        // so "1534" becomes "1.53"; smaller values keep the original string
                        // unchanged.
                        if (dToday >= 1000) {
                            dToday = dToday / 1000;
                            strToday = String.format(Locale.CHINA, "%.2f", dToday);
                            unit.setText(R.string.mwh);
                        } else {
                            unit.setText(R.string.kwh);
                        }
                        value.setText(strToday);
                    }

                    @Override
                    public void refreshB(TextView value, TextView unit) {
                        // Same rescaling as tile A but from entry 22, so "25000" shows "25.00"
                        // with the MWh unit.
                        String strTotal = device.fSignal04.get(22).val;
                        double dTotal = ParseDataUtil.convertDouble(strTotal);
                        if (dTotal >= 1000) {
                            dTotal = dTotal / 1000;
                            strTotal = String.format(Locale.CHINA, "%.2f", dTotal);
                            unit.setText(R.string.mwh);
                        } else {
                            unit.setText(R.string.kwh);
                        }
                        value.setText(strTotal);
                    }

                    @Override
                    public void refreshC(TextView value, TextView unit) {
                        String strTotal = device.fSignal04.get(22).val;
                        //标准系数，每度电的二氧化碳排放因子为0.997
                        double totalGas = 0.997 * ParseDataUtil.convertDouble(strTotal);
                        // The threshold is applied after the factor: a total of 2000 gives 1994,
                        // which is over 1000, so it shows 1.99 with unit t.
                        if (totalGas >= 1000) {
                            totalGas = totalGas / 1000;
                            unit.setText("t");
                        } else {
                            unit.setText(R.string.kg);
                        }
                        String totalGasT = String.format(Locale.CHINA, "%.2f", totalGas);
                        value.setText(totalGasT);
                    }

                    @Override
                    public void refreshD(TextView value, TextView unit) {
                        String strTotal = device.fSignal04.get(22).val;
                        //标准系数，每度电排放二氧化硫（SO2）30g
                        double totalGas = 0.03 * ParseDataUtil.convertDouble(strTotal);
                        // With the 0.03 factor a total of 500 gives 15.00 in kg; switching to t
                        // needs a total of at least about 33334.
                        if (totalGas >= 1000) {
                            totalGas = totalGas / 1000;
                            unit.setText("t");
                        } else {
                            unit.setText(R.string.kg);
                        }
                        String totalGasT = String.format(Locale.CHINA, "%.2f", totalGas);
                        value.setText(totalGasT);
                    }
                })
                .create();
    }

    /**
     * 获取状态栏文字
     *
     * @param device 设备
     * @return
     */
    private String getSystemState(SolarDevice device) {

        // Stays empty if no flag in the scanned range is set.
        String resString = "";

        // Scans indexes 32–39 and 50–55 and returns the name of the first entry whose realValue is
        // 1, so lower indexes win when several are set.
        for (int i = 32; i <= 55; i++) {
            //跳过40~49
            if (i == 40) {
                // Setting i to 49 lets the loop's own increment move it to 50, so index 40 is
                // never read either.
                i += 9;
            } else if (device.fSignal02.get(i).realValue == 1) {
                resString = device.fSignal02.get(i).name;
                break;
            }
        }

        return resString;
    }
}
