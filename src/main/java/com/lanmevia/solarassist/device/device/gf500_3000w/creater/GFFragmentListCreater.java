/*
 * Builds the GF500-3000W page list: the main overview first, then the real-time and setting
 * fragments. The overview is configured through a builder with four side signals and one main
 * signal, all looked up by key in device.fSignal04. A refresh callback reformats the current
 * values into the text views on each refresh. The main line combines a charge-mode label, chosen
 * by the value's high range, with a load label from powerModel.
 */
package com.lanmevia.solarassist.device.device.gf500_3000w.creater;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.common.fragment.FragmentDeviceMainOverview;
import com.lanmevia.solarassist.device.device.gf500_3000w.fragment.GF500_3000WRealTimeFragment;
import com.lanmevia.solarassist.device.device.gf500_3000w.fragment.GF500_3000WSettingFragment;
import com.lanmevia.solarassist.device.dispatch.model.FragmentListCreater;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.util.convert.ParseDataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fragment 列表
 */
public class GFFragmentListCreater extends FragmentListCreater {


    @Override
    public List<Fragment> getFragmentList(SolarDevice device, Context context) {
        List<Fragment> mFragmentList = new ArrayList<>();
        FragmentDeviceMainOverview mainOverView = createOverViewFragment(device, context);
        // Pages are returned in this order: overview, real-time, settings.
        mFragmentList.add(mainOverView);

        mFragmentList.add(new GF500_3000WRealTimeFragment());
        mFragmentList.add(new GF500_3000WSettingFragment());

        return mFragmentList;
    }

    /**
     * 初始化OverViewFragment
     */
    private FragmentDeviceMainOverview createOverViewFragment(final SolarDevice device, final Context context) {
        return new FragmentDeviceMainOverview.Builder()
                .setSignalA(device.fSignal04.get(0x84).name, device.fSignal04.get(0x84).unit, R.drawable.ico_view_power)
                .setSignalB(device.fSignal04.get(0x86).name, device.fSignal04.get(0x86).unit, R.drawable.ico_view_charts)
                .setSignalC(device.fSignal04.get(0x32).name, device.fSignal04.get(0x32).unit, R.drawable.ico_view_leaf)
                .setSignalD(device.fSignal04.get(0x29).name, device.fSignal04.get(0x29).unit, R.drawable.ico_view_leaf)
                .setSignalMain(device.fSignal04.get(0x42).name, device.fSignal04.get(0x42).unit)
                .setOnDataRefresh(new FragmentDeviceMainOverview.OnDataRefresh() {
                    @Override
                    public void refreshMain(TextView mainSignal, TextView mainStateSignal) {
                        // The overview refreshes from its start on; before the first poll the
                        // signals have no value yet (0x42 and 0x43 are read together).
                        if (device.fSignal04.get(0x43).val == null) {
                            return;
                        }
                        // The 0x42 text is shown in parentheses only when it contains the
                        // localized model string and is not N/A. Otherwise the state line is
                        // blanked so that stale text is cleared.
                        if (device.fSignal04.get(0x42).val.contains(context.getResources().getString(R.string.model)) && !device.fSignal04.get(0x42).val.equals("N/A")) {
                            mainStateSignal.setText("(" + device.fSignal04.get(0x42).val + ")");
                        } else {
                            mainStateSignal.setText("");
                        }
                        // The 0x43 value must be a decimal integer string; a non-numeric value
                        // makes Integer.valueOf throw NumberFormatException.
                        int value = Integer.valueOf(device.fSignal04.get(0x43).val);
                        String mSignalModel, mSignal;
                        // The range above 0x80 selects the charge-mode label, and the offset
                        // within that range goes to powerModel. For 0x204 (516), the range
                        // 0x200–0x3FF gives the PV label, and 0x204 − 0x200 = 4 gives the
                        // PV-battery-load label. Values below 0x80, negatives included, get no
                        // charge-mode label, and 0x800 or more clears both parts.
                        if (value < 0x80) {
                            mSignalModel = "";
                            mSignal = powerModel(context, value);
                        } else {
                            if (value >= 0x80 && value < 0x100) {
                                mSignalModel = context.getResources().getString(R.string.activity_main_charge_close);
                                mSignal = powerModel(context, value - 0x80);
                            } else if (value >= 0x100 && value < 0x200) {
                                mSignalModel = context.getResources().getString(R.string.activity_main_charge_ac);
                                mSignal = powerModel(context, value - 0x100);
                            } else if (value >= 0x200 && value < 0x400) {
                                mSignalModel = context.getResources().getString(R.string.activity_main_charge_pv);
                                mSignal = powerModel(context, value - 0x200);
                            } else if (value >= 0x400 && value < 0x800) {
                                mSignalModel = context.getResources().getString(R.string.activity_main_charge_ac_pv);
                                mSignal = powerModel(context, value - 0x400);
                            } else {
                                mSignalModel = mSignal = "";
                            }
                        }
                        // Both parts are filled into the overview_main_signal_model format, even
                        // when one or both are empty.
                        String s = String.format(Locale.CHINA, context.getResources().getString(R.string.overview_main_signal_model), mSignalModel, mSignal);
                        mainSignal.setText(s);
                    }

                    @Override
                    public void refreshA(TextView value, TextView unit) {
                        String val = device.fSignal04.get(0x84).val;
                        double v = ParseDataUtil.convertDouble(val);
                        // From 1000 upward, the value is divided by 1000 and shown with two
                        // decimals and the MWh unit, so 1534 becomes 1.53. Below 1000, the raw
                        // string and the signal's own unit are kept.
                        if (v >= 1000) {
                            v = v / 1000;
                            val = String.format(Locale.CHINA, "%.2f", v);
                            unit.setText(R.string.mwh);
                        } else {
                            unit.setText(device.fSignal04.get(0x84).unit);
                        }
                        value.setText(val);
                    }

                    @Override
                    public void refreshB(TextView value, TextView unit) {
                        String val = device.fSignal04.get(0x86).val;
                        double v = ParseDataUtil.convertDouble(val);
                        // Unlike refreshA, values below 1000 are reformatted too: they are rounded
                        // to a whole number with the kWh unit, so 987.6 shows as 988. From 1000
                        // upward, 2500 shows as 2.50 with MWh.
                        if (v >= 1000) {
                            v = v / 1000;
                            unit.setText(R.string.mwh);
                            value.setText(String.format(Locale.CHINA, "%.2f", v));
                        } else {
                            unit.setText(R.string.kwh);
                            value.setText(String.format(Locale.CHINA, "%.0f", v));
                        }
                    }

                    @Override
                    public void refreshC(TextView value, TextView unit) {
                        // The raw value string is shown unchanged, with a fixed percent unit in
                        // place of the signal's own unit.
                        String val = device.fSignal04.get(0x32).val;
                        value.setText(val);
                        unit.setText("%");
                    }

                    @Override
                    public void refreshD(TextView value, TextView unit) {
                        String val = device.fSignal04.get(0x29).val;
                        value.setText(val);
                        unit.setText("%");
                    }
                })
                .create();
    }


    /**
     * 根据状态值显示状态
     */
    private String powerModel(Context context, int status) {
        // Maps exactly one status code to a load-path label. 0x00 and any code not listed,
        // including combinations such as 0x06, give an empty string.
        String mSignal;
        switch (status) {
            case 0x00:
                mSignal = "";
                break;
            case 0x02:
                mSignal = context.getResources().getString(R.string.activity_main_bypass_load);
                break;
            case 0x04:
                mSignal = context.getResources().getString(R.string.activity_main_pv_battery_load);
                break;
            case 0x08:
                mSignal = context.getResources().getString(R.string.activity_main_pv_load);
                break;
            case 0x10:
                mSignal = context.getResources().getString(R.string.activity_main_battery_load);
                break;
            case 0x20:
                mSignal = context.getResources().getString(R.string.activity_main_ac_load);
                break;
            case 0x40:
                mSignal = context.getResources().getString(R.string.activity_main_ac_pv_load);
                break;
            default:
                mSignal = "";
                break;
        }
        return mSignal;
    }
}
