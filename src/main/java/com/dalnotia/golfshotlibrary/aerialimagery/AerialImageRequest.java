package com.dalnotia.golfshotlibrary.aerialimagery;

/**
 * Request for one rotated aerial image of a hole. The constructor writes the final height back
 * into holeParams.minimumSize, so the caller's object changes and is then shared as this.size.
 */
public class AerialImageRequest {

	public static final String AerialNetworkError = "network";
	public static final String AerialQuotaError = "quota";
	public static final String AerialDiskError = "disk";
	public static final String AerialZoomLevelError = "zoom";
	
	public CoordD seed; // the top left corner for the virtual grid
	public CoordD center; // the center coord for the map image.
	public SizeD size; // the virtual map size.
	public ZoomLevel zoomLevel; // the zoom level to use
	public double rotation; // the rotation angle in degrees to use
	public Tile[] tiles; // the tiles selected to cover the virtual size range.
	public int xTileCount;
	public int yTileCount;
	public double truePointBearing;
	public double truePointDistance;
	public boolean equalized;
	public boolean focused;
	public double focusedLineWidth; // the width for the focused drawing line.
	public String holeHash;
	public PointD offsetPoint;
	
	public InnerPointType inner;
	public CoordD[] focusedCoords;
	public int focusedBlurRadius;
	
	public TileProviderContext tileProviderContext; // the providerContext that made the request.
	
	public HoleRequestParams usedHoleParams; // all arguments used in calling the controller method that made this request.

	/**
	 * holeParams needs non-null teebox, greenBack, segments, minimumSize and aerialSource; reading
	 * segments.length or calling equalsIgnoreCase on a null throws NullPointerException.
	 */
	public AerialImageRequest(HoleRequestParams holeParams) {
		this.seed = new CoordD(0,0);
		this.center = new CoordD(0,0);
		this.size = new SizeD(0,0);
		this.inner = new InnerPointType();
		this.offsetPoint = new PointD(0,0);
		
		usedHoleParams = holeParams;
		
		//how far from the green center to draw the bottom of the aerial.
		double aerialmargin = 75.0;

		//the green center, to use as the rotation point (green depth is converted from yards to meters).
		CoordD greencenter = AerialImagery.GISDestination(
			holeParams.greenBack, 
			holeParams.greenDirection, 
			(holeParams.greenDepth / 2.0f) 
			* 0.9144);
		
		// get the hole rotation angle, in degrees.
		double angle = AerialImagery.GISDirection(
			holeParams.teebox,
			greencenter);

		// get the scale in pixels per meter.
		double pixelsPerMeter = AerialImagery.GISPixelsPerMeter(holeParams.zoomLevel, greencenter);
		// Both scales are taken at the green center's latitude, so pixel sizes here match at the
		// green.
		double metersPerPixel = AerialImagery.GISMetersPerPixel(holeParams.zoomLevel, greencenter);

		CoordD curteebox = holeParams.teebox; // the teebox, adjusted sideways if there are segments.
		
		// At least three points are needed, because the first and last segments are skipped and
		// only interior points can shift the teebox.
		if (holeParams.segments.length > 2) { // we have some segments to take into account, which may require moving the teebox point.
			double segmentAngle = angle; // use the angle towards the hole to go left/right of the teebox.
			// Points 100 m to each side of the tee, across the hole line; a segment nearer the
			// left point counts as left.
			CoordD lineLeftCoord = AerialImagery.GISDestination(holeParams.teebox, segmentAngle - 90, 100);
			CoordD lineRightCoord = AerialImagery.GISDestination(holeParams.teebox, segmentAngle + 90, 100);

			double smallestdiff = 0.0f; // the largest distance from the line of a segment on the right side.
			double largestdiff = 0.0f; // the largest distance from the line of a segment on the left side.
			
			// for each segment, but not the first or last.
			for (int i = 1; i < holeParams.segments.length - 1; i++) { 
				CoordD segCoord = holeParams.segments[i];
				
				double metersToGreen = AerialImagery.GISDistance(segCoord, greencenter); // meters to move along the angle.
				
				double metersToLeft = AerialImagery.GISDistance(segCoord, lineLeftCoord);
				double metersToRight = AerialImagery.GISDistance(segCoord, lineRightCoord);
				
				// Point on the tee-to-green line at the same distance from the green as the
				// segment; its distance to the segment is the sideways spread.
				CoordD angleCoord = AerialImagery.GISDestination(greencenter, angle, 0.0f - metersToGreen); // move along the angle.
				
				double maxLineDiff = AerialImagery.GISDistance(angleCoord, segCoord); // distance away from the line.
				
				if (metersToLeft < metersToRight) { // the segment is on the left side.
					if (maxLineDiff > largestdiff) largestdiff = maxLineDiff; 
				} else { // the segment is on the right side.
					if (maxLineDiff > smallestdiff) smallestdiff = maxLineDiff; 
				}
			}
			
			// use half the difference of the limits to move the teebox sideways.
			double teeAdjustment = (smallestdiff - largestdiff) / 2.0f;

			// adjust the teebox and recalculate the angle towards the hole.
			curteebox = AerialImagery.GISDestination(holeParams.teebox, angle + 90.0f, teeAdjustment);
			// Example: a right-side spread of 30 m and a left-side spread of 10 m move the tee (30
			// - 10) / 2 = 10 m toward angle + 90. Everything below uses this recomputed angle.
			angle = AerialImagery.GISDirection(curteebox, greencenter);
		}
		
		// Example: 300 m tee to green plus 15 m half depth plus 150 m margin is 465 m; at 2 px/m
		// that is 930 px.
		double imageRequestHeightPixels = 
			(AerialImagery.GISDistance(greencenter, curteebox)	// The teebox to green center distance
			+ (holeParams.greenDepth / 2.0 * 0.9144) 			// The green half-depth
			+ (aerialmargin * 2.0)) 							// The vertical "margin" distance extra on the top and bottom, 
			* pixelsPerMeter; 									// in pixels instead of meters.

		// center the image halfway between the teebox and the back of the green.
		CoordD myCenter = AerialImagery.GISDestination(
				curteebox, 
				angle, 
				AerialImagery.GISDistance(curteebox, holeParams.greenBack) / 2.0);
		
		// When the hole is shorter than the minimum height, the image keeps the minimum height.
		// The center moves back toward the tee by half the extra height in meters. Example: 1000
		// px minimum, 930 px computed, 0.5 m/px gives a 17.5 m shift.
		if (imageRequestHeightPixels < holeParams.minimumSize.height) {
			
			// Move the center down to compensate for making the image taller.
			myCenter = AerialImagery.GISDestination(
					myCenter, 
					angle, 
					0.0 - ((holeParams.minimumSize.height - imageRequestHeightPixels) * metersPerPixel) / 2.0);			
			
		} else {
			// Otherwise the taller computed height replaces the minimum; width is never raised
			// here.
			holeParams.minimumSize.height = imageRequestHeightPixels;
		}
		
        // Aerial image source.
		Provider myaerialsource;
		// Matching ignores case, and any unrecognised name falls through to Google.
		if (holeParams.aerialSource.equalsIgnoreCase("virtual earth") || holeParams.aerialSource.equalsIgnoreCase("bing")) {		
			myaerialsource = Provider.Bing;
		} else if(holeParams.aerialSource.equalsIgnoreCase("ovi")) {
			myaerialsource = Provider.Ovi;
		} else if (holeParams.aerialSource.equalsIgnoreCase("noaerial")) {
			myaerialsource = Provider.NoAerial;
		} else {
			myaerialsource = Provider.Google;
		}
		
		// Make sure the minimum size is not fractional.
		holeParams.minimumSize.width = Math.floor(holeParams.minimumSize.width);
		// Flooring comes after the height may have been raised, so the stored size is whole
		// pixels.
		holeParams.minimumSize.height = Math.floor(holeParams.minimumSize.height);

		// assemble the request, using the rotation angle.
		this.provider = myaerialsource;
        this.providerToken = holeParams.token;
		this.center = myCenter;
		// The seed is the driveway coord, the grid anchor, independent of the image center.
		this.seed   = holeParams.driveway;
		this.zoomLevel = holeParams.zoomLevel;
		// Stored as the negated bearing; getTranslator negates it back.
		this.rotation  = -angle;
		this.size = holeParams.minimumSize;
		this.truePointBearing = holeParams.truePointDirection;
		this.truePointDistance = holeParams.truePointDistance;
		// equalized and focused both copy holeParams.focused.
		this.equalized = holeParams.focused;
		this.focused = holeParams.focused;
		// Shares the segments array reference rather than copying it.
		this.focusedCoords = holeParams.segments;
	}
	
    /**
     * Maps between coords and image pixels. The scale is taken at the seed's latitude, and the
     * top-left is found from the center using the hole bearing.
     */
    public CoordPointTranslator getTranslator() {
    	
        // get the scale in meters per pixel.
        double scale = AerialImagery.GISMetersPerPixel(this.zoomLevel, this.seed);

        CoordD topLeftCoord = AerialImagery.GISTopLeftCoord(
        		this.center,
                scale,
                -this.rotation,
                this.size);

        CoordPointTranslator coordPointTranslator = new CoordPointTranslator();
        coordPointTranslator.topLeftCoord = topLeftCoord;
        coordPointTranslator.metersPerPixels = scale;
        coordPointTranslator.direction = -this.rotation;
        coordPointTranslator.imageSize = this.size;
        
        return coordPointTranslator;
    }
	

	// A provider can be specified for retrieving tiles, or for storing the cache.
	public Provider provider; 
	public String providerToken; 
	
	@Override
	public String toString() {
		// Only zoom, rotation and center are included.
		String s = "";
		
		s += "zoomLevel:" + this.zoomLevel +"";
		s += "\nrotation: " + this.rotation + "";
		s += "\ncenter:" + this.center.latitude+", " + this.center.longitude + "";
		
		return s;
		}
}
