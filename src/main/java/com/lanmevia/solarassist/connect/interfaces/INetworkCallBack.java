/*
 * Callbacks that deliver module model, baud and port strings, reboot and failure events.
 */
package com.lanmevia.solarassist.connect.interfaces;

public interface INetworkCallBack {

    void netYZWifiModel(String model);

    void netYZWifiBaudPort(String baud, String port);

    void netHFWifiPork(String port);

    void reboot();

    void networkFailed();
}
