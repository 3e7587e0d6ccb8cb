/*
 * Declares this class with no fields or methods.
 */
package com.lanmevia.solarassist.device.port;

public class SolarRTUoverTcpMaster {
}
