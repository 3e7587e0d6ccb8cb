/*
 * Orders Integer keys ascending by numeric value, returning -1, 1 or 0.
 */
package com.lanmevia.solarassist.device.solar;

import java.util.Comparator;

public class SolarSignalsComparator implements Comparator<Integer> {
    @Override
    public int compare(Integer lhs, Integer rhs) {
        return lhs < rhs ? -1 : (lhs > rhs ? 1 : 0);
    }
}
