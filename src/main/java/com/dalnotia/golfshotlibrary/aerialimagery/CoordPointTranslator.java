/*
 * Holds the reference frame of one aerial image (top-left coordinate, image size, meters per pixel
 * and direction) and converts between coordinates and image points by passing that frame to
 * AerialImagery's GIS functions. The fields must be set before either conversion, and imageSize is
 * not passed to them.
 */
package com.dalnotia.golfshotlibrary.aerialimagery;

public class CoordPointTranslator {
    public CoordD topLeftCoord;
    public SizeD imageSize;
    public double metersPerPixels;
    public double direction;

    public CoordPointTranslator() {
        topLeftCoord = new CoordD(0, 0);
        imageSize = new SizeD(0, 0);
    }

    public PointD pointForCoord( CoordD coord ) {
        return AerialImagery.GISPointForCoord(coord, topLeftCoord, metersPerPixels, direction);
    }

    public CoordD coordForPoint( PointD point ) {
        return AerialImagery.GISCoordForPoint(point, topLeftCoord, metersPerPixels, direction);
    }

}
