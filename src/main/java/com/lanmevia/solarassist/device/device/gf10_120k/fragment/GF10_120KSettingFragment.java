package com.lanmevia.solarassist.device.device.gf10_120k.fragment;

import android.support.v4.app.Fragment;

/**
 * Bare placeholder until the model issue writes it: the gf10_120k settings page (tab 2 of the
 * device main screen). It has no view and reads nothing.
 */
public class GF10_120KSettingFragment extends Fragment {
}
