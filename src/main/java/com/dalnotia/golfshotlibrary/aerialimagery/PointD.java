package com.dalnotia.golfshotlibrary.aerialimagery;

/**
 * Mutable 2-D point in pixels (image or screen), x to the right and y down.
 */
public class PointD {

    public double x;
    public double y;

    public PointD( double x, double y ) {
        this.x = x;
        this.y = y;
    }

}
