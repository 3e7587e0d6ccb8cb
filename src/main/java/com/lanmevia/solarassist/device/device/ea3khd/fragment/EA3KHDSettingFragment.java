package com.lanmevia.solarassist.device.device.ea3khd.fragment;

import android.support.v4.app.Fragment;

/**
 * Bare placeholder until the model issue writes it: the ea3khd settings page (tab 2 of the device
 * main screen). It has no view and reads nothing.
 */
public class EA3KHDSettingFragment extends Fragment {
}
