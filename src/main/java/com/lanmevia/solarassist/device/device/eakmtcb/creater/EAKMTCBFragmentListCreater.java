/*
 * Builds the page fragments for this device in order: the overview first, then the real-time and
 * setting fragments. The overview is configured from device.fSignal04. Entries 0 to 3 feed four
 * small signals and entry 28 the main signal, and entry 65 supplies the state text. Names and
 * units are copied once when the overview is built. Values are read from the same entries each
 * time a refresh callback runs, so fSignal04 must hold at least 66 entries.
 */
package com.lanmevia.solarassist.device.device.eakmtcb.creater;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.common.fragment.FragmentDeviceMainOverview;
import com.lanmevia.solarassist.device.device.eakmtcb.fragment.KMTCBRealTimeFragment;
import com.lanmevia.solarassist.device.device.eakmtcb.fragment.KMTCBSettingFragment;
import com.lanmevia.solarassist.device.dispatch.model.FragmentListCreater;
import com.lanmevia.solarassist.device.solar.SolarDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EAKMTCBFragmentListCreater extends FragmentListCreater {

    @Override
    public List<Fragment> getFragmentList(final SolarDevice device, final Context mContext) {
        // Callers receive the fragments in the order they are added here.
        List<Fragment> mFragmentList = new ArrayList<Fragment>();
        FragmentDeviceMainOverview mainOverView = createOverViewFragment(device, mContext);
        mFragmentList.add(mainOverView);
        mFragmentList.add(new KMTCBRealTimeFragment());
        mFragmentList.add(new KMTCBSettingFragment());

        return mFragmentList;
    }

    private FragmentDeviceMainOverview createOverViewFragment(final SolarDevice device, final Context context) {
        // Name and unit strings are read now, at build time, so later changes to them are not
        // shown. Only val is re-read on refresh.
        return new FragmentDeviceMainOverview.Builder()
                .setSignalA(device.fSignal04.get(0).name, device.fSignal04.get(0).unit, R.drawable.ico_view_power)
                .setSignalB(device.fSignal04.get(1).name, device.fSignal04.get(1).unit, R.drawable.ico_view_power)
                .setSignalC(device.fSignal04.get(2).name, device.fSignal04.get(2).unit, R.drawable.ico_view_power)
                .setSignalD(device.fSignal04.get(3).name, device.fSignal04.get(3).unit, R.drawable.ico_view_power)
                .setSignalMain(device.fSignal04.get(28).name, device.fSignal04.get(28).unit)
                .setOnDataRefresh(new FragmentDeviceMainOverview.OnDataRefresh() {
                    @Override
                    public void refreshMain(TextView mainSignal, TextView mainStateSignal) {
                        String mainValName = device.fSignal04.get(28).name;
                        String mainValValue = device.fSignal04.get(28).val;
                        String mainValUnit = device.fSignal04.get(28).unit;
                        // The string resource is filled with name, value and unit in that order.
                        String mainText = String.format(Locale.CHINA, context.getResources().getString(R.string.overview_main_signal),
                                mainValName, mainValValue, mainValUnit);
                        mainSignal.setText(mainText);
                        // Shows entry 65's value in parentheses; a val of "Run" becomes "(Run)".
                        mainStateSignal.setText("(" + device.fSignal04.get(65).val + ")");
                    }

                    @Override
                    public void refreshD(TextView value, TextView unit) {
                        // The unit view is left untouched because the unit was set at build time.
                        value.setText(device.fSignal04.get(3).val);
                    }

                    @Override
                    public void refreshC(TextView value, TextView unit) {
                        value.setText(device.fSignal04.get(2).val);
                    }

                    @Override
                    public void refreshB(TextView value, TextView unit) {
                        value.setText(device.fSignal04.get(1).val);
                    }

                    @Override
                    public void refreshA(TextView value, TextView unit) {
                        value.setText(device.fSignal04.get(0).val);
                    }
                }).create();
    }
}
