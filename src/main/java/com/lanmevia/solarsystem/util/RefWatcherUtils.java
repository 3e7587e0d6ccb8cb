/*
 * Declares an empty class with no fields or methods.
 */
package com.lanmevia.solarsystem.util;

public class RefWatcherUtils {}
