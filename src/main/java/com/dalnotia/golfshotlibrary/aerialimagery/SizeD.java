/*
 * Mutable width and height pair. Empty is one shared instance with public fields, so copy() is the
 * way to get a separate instance to modify.
 */
package com.dalnotia.golfshotlibrary.aerialimagery;

public class SizeD {
    public static final SizeD Empty = new SizeD(0, 0);

    public SizeD( double width, double height ) {
        this.width = width;
        this.height = height;
    }

    public SizeD copy() {
        return new SizeD(this.width, this.height);
    }

    public double width;
    public double height;
}
