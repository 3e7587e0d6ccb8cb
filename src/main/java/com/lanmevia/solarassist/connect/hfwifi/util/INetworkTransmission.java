/*
 * Contract for a network link addressed by a host string and port number, sending text and
 * receiving bytes.
 */
package com.lanmevia.solarassist.connect.hfwifi.util;

public interface INetworkTransmission {
    void setParameters(String textIpHF, int mPortHF);

    void onReceive(byte[] data, int size);

    boolean send(String readDate);

    boolean open();

    void close();
}
