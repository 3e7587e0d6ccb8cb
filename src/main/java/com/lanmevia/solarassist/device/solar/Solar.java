/*
 * Empty base type with no fields or methods of its own.
 */
package com.lanmevia.solarassist.device.solar;

public class Solar{
}
