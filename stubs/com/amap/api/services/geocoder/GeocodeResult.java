/*
 * Plain stand-in of the AMap search SDK (its geocoding servers cannot be reached here): the answer
 * to a forward geocoding request. The app only names it in its listener; the stand-in never makes
 * one.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {

    GeocodeResult() {
    }
}
