/*
 * Callbacks for the two outcomes of a confirmation dialog.
 */
package com.lanmevia.solarassist.connect.interfaces;

/**
 * descriptions：确认对话
 */
public interface IDialogCallBall {
    void positive();

    void negative();
}
