/*
 * Single callback for cancelling a progress display.
 */
package com.lanmevia.solarassist.connect.interfaces;

/**
 * descriptions：进度条
 */

public interface IProgressCallback {
    void cancel();
}
