package com.lanmevia.solarassist.device.interfaces;

/**
 * Life cycle of a monitored device.
 */
public interface ISolarHandle {

    void start();

    void stop();

    void close();

    void cancel();

    void disconnect();
}
