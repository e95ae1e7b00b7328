/*
 * Planar geometry helpers on PointD values, with angles in degrees measured from the positive x
 * axis toward positive y.
 */
package com.dalnotia.golfshotlibrary.aerialimagery;

public class MathHelper {

    static double rad ( double deg ) {
        return (deg * Math.PI) / 180.0;
    }

    public static double distance ( PointD p1, PointD p2 ) {
        return Math.sqrt(Math.pow(Math.abs(p1.x - p2.x), 2) + Math.pow(Math.abs(p1.y - p2.y), 2));
    }

    /**
     * Returns an angle in [0, 360). For example, from (0,0) to (−1,1) dx is negative, so the
     * result is atan(−1) + π, i.e. 135°. Identical points yield 270.
     */
    public static double direction ( PointD p1, PointD p2 ) {
        double dx = p2.x - p1.x;
        double dy = p2.y - p1.y;
        double degrees;

        if ( dx == 0 ) {

            if ( dy < 0 ) {
                degrees = (3 * Math.PI) / 2;
            } else if ( dy > 0 ) {
                degrees = Math.PI / 2;
            } else {
                degrees = (3 * Math.PI) / 2;
            }

        } else if ( dy == 0 ) {

            if ( dx > 0 ) {
                degrees = 0;
            } else {
                degrees = Math.PI;
            }

        } else {

            if ( dx < 0 ) {
                degrees = Math.atan(dy / dx) + Math.PI;
            } else if ( dy < 0 ) {
                degrees = Math.atan(dy / dx) + (2 * Math.PI);
            } else {
                degrees = Math.atan(dy / dx);
            }

        }

        return (180 * degrees) / Math.PI;
    }

    /**
     * Inverse of direction: destination(p, direction(p, q), distance(p, q)) lands on q up to
     * rounding. For example, 90° and 10 from (0,0) gives about (0, 10).
     */
    public static PointD destination ( PointD p1, double direction, double distance ) {

        PointD result = new PointD(0, 0);

        result.x = p1.x + Math.cos(rad(direction)) * distance;
        result.y = p1.y + Math.sin(rad(direction)) * distance;

        return result;

    }
}
