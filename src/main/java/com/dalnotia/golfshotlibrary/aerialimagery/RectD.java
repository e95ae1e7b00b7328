package com.dalnotia.golfshotlibrary.aerialimagery;

/**
 * Mutable rectangle in pixels: top-left corner x, y and its width and height.
 */
public class RectD {

    public double x;
    public double y;
    public double width;
    public double height;

    public RectD( double x, double y, double width, double height ) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

}
