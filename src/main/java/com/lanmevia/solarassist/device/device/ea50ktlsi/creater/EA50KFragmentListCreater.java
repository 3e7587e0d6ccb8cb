/*
 * Builds the page list for this model: an overview page, a realtime page and a settings page, in
 * that order. The overview takes labels and units from entries 39, 40 and 42 of the device's
 * fSignal04 list, and its refresh callbacks read current values from entries 39, 40, 42 and 49
 * each time they run, so that list must hold at least 50 entries.
 */
package com.lanmevia.solarassist.device.device.ea50ktlsi.creater;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.lanmevia.solarassist.device.R;
import com.lanmevia.solarassist.device.device.common.fragment.FragmentDeviceMainOverview;
import com.lanmevia.solarassist.device.device.ea50ktlsi.fragment.EA50KRealtimeFragment;
import com.lanmevia.solarassist.device.device.ea50ktlsi.fragment.EA50KSettingFragment;
import com.lanmevia.solarassist.device.dispatch.model.FragmentListCreater;
import com.lanmevia.solarassist.device.solar.SolarDevice;
import com.lanmevia.solarassist.resoure.util.convert.ParseDataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EA50KFragmentListCreater extends FragmentListCreater {

	@Override
	public List<Fragment> getFragmentList(final SolarDevice device,
			final Context context) {

		// The order of the add() calls is the order the pages are returned in.
		List<Fragment> mFragmentList = new ArrayList<Fragment>();

		FragmentDeviceMainOverview mainOverView = createOverViewFragment(device, context);

		mFragmentList.add(mainOverView);
		mFragmentList.add(new EA50KRealtimeFragment());
		
		mFragmentList.add(new EA50KSettingFragment());

		return mFragmentList;
	}

	private FragmentDeviceMainOverview createOverViewFragment(
			final SolarDevice device, final Context context) {

		return new FragmentDeviceMainOverview.Builder()

				// 设置显示信号符号及单位
				.setSignalA(device.fSignal04.get(39).name, device.fSignal04.get(39).unit, R.drawable.ico_view_power)
				.setSignalB(device.fSignal04.get(40).name, device.fSignal04.get(40).unit, R.drawable.ico_view_charts)
				.setSignalC(context.getResources().getString(R.string.fragment_main_co2), "ea50ktlsi",
						R.drawable.ico_view_leaf)
				.setSignalD(context.getResources().getString(R.string.fragment_main_so2), "ea50ktlsi",
						R.drawable.ico_view_leaf)
				.setSignalMain(device.fSignal04.get(42).name, device.fSignal04.get(42).unit)

				.setOnDataRefresh(new FragmentDeviceMainOverview.OnDataRefresh() {
									@Override
									public void refreshMain(
											TextView mainSignal,
											TextView mainStateSignal) {
										// Fills the overview_main_signal pattern with name, value
										// and unit of entry 42, and shows entry 49's value in
										// brackets in the second view.
										String name = device.fSignal04.get(42).name;
										String value = device.fSignal04.get(42).val;
										String unit = device.fSignal04.get(42).unit;
										String s = String
												.format(Locale.CHINA,
														context.getResources()
																.getString(
																		R.string.overview_main_signal),
														name, value, unit);
										mainSignal.setText(s);
										mainStateSignal
												.setText("("+device.fSignal04.get(49).val+")");

									}

									@Override
									public void refreshA(TextView value,
											TextView unit) {
										String val = device.fSignal04.get(39).val;
										double v = ParseDataUtil.convertDouble(val);
										// At 1000 or above the value is divided by 1000 and
										// reformatted to two decimals with the mwh unit, e.g.
										// "1500" shows as 1.50; below that the original string is
										// kept with entry 39's own unit.
										if(v >= 1000){
											v = v / 1000;
											// Locale.CHINA keeps a period as the decimal separator
											// whatever the phone's locale.
											val = String.format(Locale.CHINA, "%.2f", v);
											unit.setText(R.string.mwh);
										} else {
											unit.setText(device.fSignal04.get(39).unit);
										}
										value.setText(val);
									}

									@Override
									public void refreshB(TextView value,
											TextView unit) {
										String val = device.fSignal04.get(40).val;
										double v = ParseDataUtil.convertDouble(val) ;
										// Same scaling as refreshA but from entry 40, and the unit
										// below 1000 is kwh instead of the entry's own unit.
										if(v >= 1000){
											v = v / 1000;
											val = String.format(Locale.CHINA, "%.2f", v);
											unit.setText(R.string.mwh);
										} else {
											unit.setText(R.string.kwh);
										}
										value.setText(val);
									}

									@Override
									public void refreshC(TextView value,
											TextView unit) {
										String val = device.fSignal04.get(40).val;
										// Entry 40 scaled by 0.997; at 1000 or above it is shown
										// in t, e.g. 2000 gives 1994 and then 1.99 t, otherwise in
										// kg, always with two decimals.
										double v = (double) (ParseDataUtil.convertDouble(val) * 0.997) ;
										if(v >= 1000){
											v = v / 1000;
											unit.setText("t");
										} else {
											unit.setText(R.string.kg);
										}
										String r = String.format(Locale.CHINA, "%.2f", v);
										value.setText(r);
									}

									@Override
									public void refreshD(TextView value,
											TextView unit) {
										String val = device.fSignal04.get(40).val;
										// Entry 40 scaled by 0.03, e.g. 2000 gives 60.00 kg; only
										// a result of 1000 or above switches to t.
										double v = (double) (ParseDataUtil.convertDouble(val) * 0.03) ;
										if(v >= 1000){
											v = v / 1000;
											unit.setText("t");
										} else {
											unit.setText(R.string.kg);
										}
										String r = String.format(Locale.CHINA, "%.2f", v);
										value.setText(r);
									}
								}).create();

	}
}
