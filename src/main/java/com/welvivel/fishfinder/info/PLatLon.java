/*
 * Mutable latitude and longitude pair with an extra eloc int.
 */
package com.welvivel.fishfinder.info;

public class PLatLon {
    public int eloc;
    public double nLat;
    public double nLon;
}
