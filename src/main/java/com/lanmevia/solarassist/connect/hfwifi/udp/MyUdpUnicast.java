/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.lanmevia.solarassist.connect.hfwifi.udp;

public class MyUdpUnicast {
}
