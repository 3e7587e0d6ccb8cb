package com.lanmevia.solarassist.device.device.ea3khd.fragment;

import android.support.v4.app.Fragment;

/**
 * Bare placeholder until the model issue writes it: the ea3khd realtime page (tab 1 of the device
 * main screen). It has no view and reads nothing.
 */
public class EA3KHDRealTimeFragment extends Fragment {
}
