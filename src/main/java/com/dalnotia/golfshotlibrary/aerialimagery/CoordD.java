/*
 * Mutable latitude and longitude pair; copy() returns an independent instance, so changing one
 * does not affect the other.
 */
package com.dalnotia.golfshotlibrary.aerialimagery;

public class CoordD {

    public double latitude;
    public double longitude;

    public CoordD( double latitude, double longitude ) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public CoordD copy() {
        return new CoordD(this.latitude, this.longitude);
    }

}
