/*
 * Describes one hole's imagery request: tee, driveway and green-back coordinates, segment
 * coordinates, zoom level, source settings and a minimum image size. copy() makes a deep copy of
 * the coordinates and the size. adjustForSizeAndZoomLevel() returns such a copy with minimumSize
 * scaled for the zoom level, leaving the receiver unchanged.
 */
package com.dalnotia.golfshotlibrary.aerialimagery;

public class HoleRequestParams {

    public CoordD driveway;
    public CoordD teebox;
    public CoordD greenBack;
    public CoordD[] segments;

    public ZoomLevel zoomLevel;
    public int holeNumber;
    public double greenDepth;
    public double greenDirection;
    public String aerialSource;
    public SizeD minimumSize;
    public boolean focused;
    public String token;
    public double truePointDirection;
    public double truePointDistance;
    public String googleReferrer;

    /* ---------------------------------------------------------------------------------------------
     * PRIVATE METHODS
     * ------------------------------------------------------------------------------------------ */

    private void _adjustForSizeAndZoomLevel() {
        // Scales minimumSize in place by 2 to the power (zoom − 18): 17 halves it, 18 keeps it, 19
        // doubles it, and so on up to 22, which multiplies by 16. For example, 640×480 at
        // ZoomLevel20 becomes 2560×1920. Comparisons are by identity, so ZoomLevelMinimum,
        // ZoomLevelMedium, ZoomLevelMaximum and null leave the size unchanged.
        if ( zoomLevel == ZoomLevel.ZoomLevel22 ) {
            minimumSize.width *= 4 * 4;
            minimumSize.height *= 4 * 4;
        } else if ( zoomLevel == ZoomLevel.ZoomLevel21 ) {
            minimumSize.width *= 4 * 2;
            minimumSize.height *= 4 * 2;
        } else if ( zoomLevel == ZoomLevel.ZoomLevel20 ) {
            minimumSize.width *= 4;
            minimumSize.height *= 4;
        } else if ( zoomLevel == ZoomLevel.ZoomLevel19 ) {
            minimumSize.width *= 2;
            minimumSize.height *= 2;
        } else if ( zoomLevel == ZoomLevel.ZoomLevel18 ) {
            minimumSize.width *= 1;
            minimumSize.height *= 1;
        } else if ( zoomLevel == ZoomLevel.ZoomLevel17 ) {
            minimumSize.width /= 2;
            minimumSize.height /= 2;
        }
    }

    /**
     * Coordinates and minimumSize start at zero, but segments stays null until it is set, and
     * copy() requires it.
     */
    public HoleRequestParams() {
        this.driveway = new CoordD(0, 0);
        this.teebox = new CoordD(0, 0);
        this.greenBack = new CoordD(0, 0);
        this.minimumSize = new SizeD(0, 0);
    }

    public HoleRequestParams adjustForSizeAndZoomLevel() {
        // Scaling a copy keeps the caller's minimumSize intact, so repeated calls never compound
        // the factor.
        HoleRequestParams clone = this.copy();
        clone._adjustForSizeAndZoomLevel();
        return clone;
    }

    public HoleRequestParams copy() {

        HoleRequestParams clone = new HoleRequestParams();
        clone.driveway = this.driveway.copy();
        clone.teebox = this.teebox.copy();
        clone.greenBack = this.greenBack.copy();
        // segments and each of its elements must be non-null here, otherwise a
        // NullPointerException is thrown.
        clone.segments = new CoordD[this.segments.length];

        for ( int i = 0; i < this.segments.length; i++ ) {
            clone.segments[i] = this.segments[i].copy();
        }

        clone.zoomLevel = this.zoomLevel;
        clone.holeNumber = this.holeNumber;
        clone.greenDepth = this.greenDepth;
        clone.greenDirection = this.greenDirection;
        // Strings and the zoom enum are shared by reference, which is enough because they are
        // immutable.
        clone.aerialSource = this.aerialSource;
        clone.minimumSize = this.minimumSize.copy();
        clone.focused = this.focused;
        clone.token = this.token;
        clone.truePointDirection = this.truePointDirection;
        clone.truePointDistance = this.truePointDistance;
        clone.googleReferrer = this.googleReferrer;

        return clone;

    }
}
