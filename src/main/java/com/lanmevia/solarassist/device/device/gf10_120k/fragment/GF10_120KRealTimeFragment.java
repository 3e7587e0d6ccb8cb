package com.lanmevia.solarassist.device.device.gf10_120k.fragment;

import android.support.v4.app.Fragment;

/**
 * Bare placeholder until the model issue writes it: the gf10_120k realtime page (tab 1 of the
 * device main screen). It has no view and reads nothing.
 */
public class GF10_120KRealTimeFragment extends Fragment {
}
