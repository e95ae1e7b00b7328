package com.dalnotia.golfshotlibrary.aerialimagery;

import com.dalnotia.golfshotlibrary.utility.Constants;

import java.util.Locale;

/**
 * Spherical helpers use degrees clockwise from north and meters; tile helpers index a grid
 * anchored at a seed coord.
 */
public class AerialImagery {
	
	
	// rad()
	static double rad(double x) { 
		return 	x * Math.PI / 180.0; 
	}

	// deg()
	static double deg(double x) { 
		return 	x * 180.0 / Math.PI; 
	}

	// GISDistance() <-- gets the distance in meters between two coords, straight line.
	public static double GISDistance(final CoordD coord1, final CoordD coord2) {

		// haversine algorithm
		double rlat = Math.sin(
			(coord1.latitude - coord2.latitude)
			* Math.PI / 180.0 / 2.0);
	
		double rlon = Math.sin(
			(coord1.longitude - coord2.longitude)
			* Math.PI / 180.0 / 2.0);
		
		double a = rlat * rlat + Math.cos(rad(coord2.latitude))
	                     		    * Math.cos(rad(coord1.latitude))
	                     		    * rlon * rlon;

		// 12742 km is twice the 6371 km radius used in GISDestination. So the result is in km, and
		// multiplying by 1000 gives meters.
		return 12742.0 * Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a)) * 1000.0;
	}

	// TranslatePoint()
	// <-- get a translated version of this point, to account for rotation via a backwards transform.
	public static PointD TranslatePoint(final PointD pointD, final RectD viewportRect, double degreesRotation) {

		// Rotates about the viewport center by -degreesRotation, then adds the viewport origin.
		// Example: a 100x100 viewport at 90 degrees maps (100, 50) to (50, 100).
		double newX = (pointD.y - (viewportRect.height / 2.0)) * Math.sin(rad(-degreesRotation)) + (pointD.x - (viewportRect.width / 2.0)) * Math.cos(rad(-degreesRotation)) + (viewportRect.width / 2.0) + viewportRect.x;

		double newY = (pointD.y - (viewportRect.height / 2.0)) * Math.cos(rad(-degreesRotation)) + -(pointD.x - (viewportRect.width / 2.0)) * Math.sin(rad(-degreesRotation)) + (viewportRect.height / 2.0) + viewportRect.y;

		PointD newpoint = new PointD(newX, newY);

		return newpoint;
	}

	// TranslateRect() <-- get a rect that encapulates the translated points.
	public static RectD TranslateRect(final RectD viewportRect, double degreesRotation) {

		// The rotation is about a zero-origin rect, so the viewport origin is added only once, at
		// the end.
		RectD untranslatedRect = new RectD(0, 0, viewportRect.width, viewportRect.height);

		PointD pUpperLeft  = new PointD(0.0, 0.0);
		PointD pUpperRight = new PointD(untranslatedRect.width, 0.0);
		PointD pLowerRight = new PointD(untranslatedRect.width, untranslatedRect.height);
		PointD pLowerLeft  = new PointD(0.0                  , untranslatedRect.height);

		pUpperLeft  = TranslatePoint(pUpperLeft, untranslatedRect, degreesRotation);
		pUpperRight = TranslatePoint(pUpperRight, untranslatedRect, degreesRotation);
		pLowerRight = TranslatePoint(pLowerRight, untranslatedRect, degreesRotation);
		pLowerLeft  = TranslatePoint(pLowerLeft, untranslatedRect, degreesRotation);
		
		double minX = Math.min(Math.min(Math.min(pUpperLeft.x, pUpperRight.x), pLowerRight.x), pLowerLeft.x);
		double minY = Math.min(Math.min(Math.min(pUpperLeft.y, pUpperRight.y), pLowerRight.y), pLowerLeft.y);
		double maxX = Math.max(Math.max(Math.max(pUpperLeft.x, pUpperRight.x), pLowerRight.x), pLowerLeft.x);
		double maxY = Math.max(Math.max(Math.max(pUpperLeft.y, pUpperRight.y), pLowerRight.y), pLowerLeft.y);

		// Axis-aligned bounds of the rotated corners. At 90 degrees width and height swap; at 45
		// degrees a 100x100 rect grows to about 141.4 per side.
		RectD crect = new RectD(
				viewportRect.x + minX,
				viewportRect.y + minY, 
				maxX - minX, 
				maxY - minY);
		
		return crect;
	}

	// GISDestination() <-- gets the other coord sent by a distance and angle
	public static CoordD GISDestination(final CoordD coord, double degrees, double meters) {

	    double lat1 = rad(coord.latitude);
	    double lon1 = rad(coord.longitude);
	    double brng = rad(degrees);
	    // Meters go to km to match R; disR is the angular distance in radians.
	    double dist = meters / 1000.0;

	    double R = 6371.0; // km
	    double disR= dist / R;

	    double rlat = Math.asin(
	    		Math.sin(lat1) * Math.cos(disR) +
	      			Math.cos(lat1) * Math.sin(disR) * Math.cos(brng));
	    
	    double rlon = lon1 + Math.atan2(
                Math.sin(brng) * Math.sin(disR) * Math.cos(lat1), 
                Math.cos(disR) - Math.sin(lat1) * Math.sin(rlat)
              );

	    return new CoordD(deg(rlat), deg(rlon));
	}

	// GISDirection() <-- gets the degrees from A to B
	public static double GISDirection(final CoordD coord1, final CoordD coord2) {

		double lat1 = rad(coord1.latitude);
		double lon1 = rad(coord1.longitude);
		double lat2 = rad(coord2.latitude);
		double lon2 = rad(coord2.longitude);

		double y = Math.sin(lon2 - lon1) * Math.cos(lat2);

		double x = Math.cos(lat1)*Math.sin(lat2) -
		        Math.sin(lat1)*Math.cos(lat2)*Math.cos(lon2-lon1);

		double brng = deg(Math.atan2(y, x));

		// atan2 gives -180..180; shifting negatives yields 0 up to 360, e.g. -90 becomes 270
		// (west).
		if (brng < 0.0f) brng += 360.0f;
				
		return brng;
	}

	// GISCoordForPoint() <-- coord for a pixel, based on the top left coord and direction
	public static CoordD GISCoordForPoint(PointD pointD, final CoordD topLeftCoord, double metersPerPixels, double degreesClockwise) {

		CoordD coord;
		double degrees;
		double meters;

		//get the distance and angle from the 0, 0. 
		PointD zero = new PointD(0, 0);
		double dist = MathHelper.distance(zero, pointD);
		degrees = MathHelper.direction(zero, pointD) + 90;

		//get the translated dist and angle from the rotation point.
		meters = dist* metersPerPixels;
		degrees += degreesClockwise;

		coord = GISDestination(topLeftCoord, degrees, meters);
		
		return coord;
	}

	
	// GISPointForCoord() <-- pixel for a coord (0o is north).
	public static PointD GISPointForCoord(final CoordD coord, final CoordD topLeftCoord, double metersPerPixels, double degreesClockwise) {

		// The rotation bearing points to the image top, so adding 90 degrees gives the bearing of
		// the image's +x axis.
		double topBearing = rad(degreesClockwise) + Math.PI / 2.0;
		double dstBearing = rad(AerialImagery.GISDirection(topLeftCoord, coord));

		// bring the relative bearing into the range 0 to 2 PI.
		double newBearing;
		// The loop only subtracts, lowering values above 2 PI; a negative start is left as is.
		for (newBearing = 2.0 * Math.PI + dstBearing - topBearing; newBearing > 2.0 * Math.PI; newBearing -= 2.0 * Math.PI) {}

		// distance in pixels, split into its two sides.
		double c = AerialImagery.GISDistance(topLeftCoord, coord) * (1.0 / metersPerPixels);
		double a = c * Math.sin(newBearing);
		// sqrt drops the sign of the cosine side, so the quadrant test below restores it. y
		// follows the sine directly and grows toward the image bottom.
		double b = Math.sqrt(c * c - a * a);
		double x = b;
		double y = a;
		if (newBearing > Math.PI / 2.0 && newBearing < 3.0 * Math.PI / 2.0) {
			x *= -1.0;
		}
		
		return new PointD(x, y);
	}

	// GISMetersPerPixel() <-- gets the scale of the aerial image.
	public static double GISMetersPerPixel(ZoomLevel zoomLevel, final CoordD coord) {

		int zoomLevelValue = zoomLevel.getValue();
		double factor = zoomLevelValue < 17
				? 1 << (17 - zoomLevelValue) 
				: Math.pow(0.5, zoomLevel.getValue() - 17);

		double scale = 
				1.193
				*	Math.cos(AerialImagery.rad(coord.latitude))
				*	factor; 
	
		return Math.abs(scale);
	}
	
	// GISPixelsPerMeter() <-- gets the scale of the aerial image, inverted.
	public static double GISPixelsPerMeter(ZoomLevel zoomLevel, final CoordD coord) {
		return 1.0 / AerialImagery.GISMetersPerPixel(zoomLevel, coord);
	}
	
	// GISTopLeftCoord() <-- gets the top left coord position, for a given translation.
	public static CoordD GISTopLeftCoord(CoordD coord, double metersPerPixels, double degreesRotation, SizeD size) {
		
		// Example: 800x600 px at 0.5 m/px with rotation 0 gives 150 m north, then 200 m west.
		CoordD zeroCoord;

		// Offset by half the height along the rotation.
		zeroCoord = GISDestination(coord, degreesRotation, (size.height / 2.0) * metersPerPixels);
		
		// Offset by half the width, 90o to the left of the rotation.
		zeroCoord = GISDestination(zeroCoord, degreesRotation - 90.0, (size.width / 2.0) * metersPerPixels);

		return zeroCoord;
	}

	
	// ==========
	// Tile Logic
	// ==========
	
	public static Tile TileForCoord(
    		CoordD coord, 
    		CoordD seedCoord, 
    		SizeD tileSize, 
    		ZoomLevel zoomLevel, 
    		PointD offsetPoint) {
		
		// Scale is taken at the seed latitude. x counts tiles east of the seed and y counts tiles
		// south.
		Tile aerialTile = new Tile();
		aerialTile.metersPerPixel = AerialImagery.GISMetersPerPixel(zoomLevel, seedCoord);
		
		CoordD compareCoordX = new CoordD(seedCoord.latitude, coord.longitude);
		// Each compare coord differs from the seed on one axis only, so each index is measured
		// along that axis alone.
		aerialTile.x = AerialImagery.TileGetIndex(compareCoordX, seedCoord, 90, aerialTile.metersPerPixel * tileSize.width);

		CoordD compareCoordY = new CoordD(coord.latitude, seedCoord.longitude);
		aerialTile.y = AerialImagery.TileGetIndex(compareCoordY, seedCoord, 180, aerialTile.metersPerPixel * tileSize.height);
		
		aerialTile.seedCoord = seedCoord;
		aerialTile.rect = new RectD(
				aerialTile.x * tileSize.width, 
				aerialTile.y * tileSize.height, 
				tileSize.width, 
				tileSize.height);
		aerialTile.zoomLevel = zoomLevel;
		aerialTile.centerCoord = new CoordD(0, 0);
		// With a (0,0) seed the lookup returns the preset centerCoord, so the center stays (0,0)
		// and offsetPoint is not touched.
		aerialTile.centerCoord = TileGetCenterCoordAndOffsetPoint(aerialTile, coord, offsetPoint, false);
		
		return aerialTile;
	}
	
	
    /**
     * Returns the tile's center. Unless ignoreOffsetPoint, it also writes offsetCoord's pixel
     * position within the tile into a non-null offsetPoint.
     */
    public static CoordD TileGetCenterCoordAndOffsetPoint(Tile aerialTile, CoordD offsetCoord, PointD offsetPoint, boolean ignoreOffsetPoint) {

		CoordD centerCoord;
		
		// Without a seed coord, keep the tile's own center.
		if ((aerialTile.seedCoord.latitude == 0.0) && (aerialTile.seedCoord.longitude == 0.0)) {
			centerCoord = aerialTile.centerCoord; 
		} else {
			// Edges sit x and x + 1 tile widths east and y and y + 1 heights south of the seed.
			// Negative indices give negative distances, i.e. west or north.
			double coordX1 
				= GISDestination(
					aerialTile.seedCoord, 90.0, aerialTile.metersPerPixel * aerialTile.rect.width * aerialTile.x // left (x1)
					  ).longitude;
			double coordX2 
				= GISDestination(
					aerialTile.seedCoord, 90.0, aerialTile.metersPerPixel * aerialTile.rect.width * (aerialTile.x + 1) // right (x2)
					  ).longitude;
			double coordY1 
				= GISDestination(
					aerialTile.seedCoord, 180.0, aerialTile.metersPerPixel * aerialTile.rect.height * aerialTile.y // top (y1)
					  ).latitude;
			double coordY2 
				= GISDestination(
					aerialTile.seedCoord, 180.0, aerialTile.metersPerPixel * aerialTile.rect.height * (aerialTile.y + 1) // bottom (y2)
					  ).latitude; 

	        CoordD coordUL = new CoordD(coordY1, coordX1);
			CoordD coordBR = new CoordD(coordY2, coordX2);
			double centerdist = GISDistance(coordUL, coordBR); // the diagonal length.
	    	// Center is the midpoint of the great-circle diagonal from upper-left to bottom-right.
	    	centerCoord = 
	    			GISDestination(
						coordUL, 
						GISDirection(coordUL, coordBR), 
						centerdist / 2.0);

	        if (!ignoreOffsetPoint) {
	        	
	        	// CORNERS
	        	CoordD coordUR = new CoordD(coordUL.latitude, coordBR.longitude);
	        	CoordD coordBL = new CoordD(coordBR.latitude, coordUL.longitude);
				double CoordDistWidth         = GISDistance(coordUL, coordUR); // Along the upper edge.
				double CoordXDeltaPerLon      = CoordDistWidth / aerialTile.rect.width; 
				double CoordDistHeight        = GISDistance(coordUL, coordBL); // Along the left edge.
				double CoordYDeltaPerLat      = CoordDistHeight / aerialTile.rect.height;
	            
	        	CoordD partialCoordLeft 		= new CoordD(coordUL.latitude, offsetCoord.longitude);
				CoordD partialCoordTop  		= new CoordD(offsetCoord.latitude, coordUL.longitude);
				double CoordLat               = GISDistance(coordUL, partialCoordLeft); 
				double CoordLon               = GISDistance(coordUL, partialCoordTop);

		        if (offsetPoint!=null) {
	        		// Meters from the tile edge are divided by meters per pixel. CoordLat holds
	        		// the east-west distance and CoordLon the north-south one. Both are unsigned,
	        		// so a coord outside the tile still gives positive offsets.
	        		offsetPoint.x = ((1.0 / CoordXDeltaPerLon) * CoordLat);
	    			offsetPoint.y = ((1.0 / CoordYDeltaPerLat) * CoordLon); 
		        }
			}
		}

		return centerCoord;
	}
	
	// TileForCoordFromContext() <-- make and return an AerialTile from the context params.
    public static Tile TileForCoordFromContext(CoordD coord, CoordD seedCoord, TileProviderContext providerContext, PointD offsetPointD) {
		return TileForCoord(coord, seedCoord, 
				new SizeD(providerContext.getTileSize(), providerContext.getTileSize() - providerContext.getTileCopyrightPadding()),
	    		providerContext.zoomLevel, 
	    		offsetPointD);
	}
	
   	public static String TileGetURLFromTileForContext(
            Tile aerialTile, TileProviderContext providerContext, double tileWorkingOffset, double tileWorkingDirection) {

    	// Convert the context into params and make the url.
		return AerialImagery.TileGetURLFromTile(
			aerialTile, 
			providerContext.getTileCopyrightPadding(), 
			providerContext.getTileScale(), 
			providerContext.provider,
			providerContext.usingGoogleLegacy,
			providerContext.providerToken,
			tileWorkingOffset,
			tileWorkingDirection);
	}
	
	public static String TileGetURLFromTile(
			Tile aerialTile, 
			double tileCopyrightPadding, 
			double tileScale,
			Provider provider, 
			boolean providerUsingGoogleLegacy,
			String providerToken,
			double tileWorkingOffset, 
			double tileWorkingDirection) {

		CoordD centerCoord = TileGetCenterCoord(aerialTile);

		// Shift the center coord if it sent a non-zero tileWorkingOffset.
		if (tileWorkingOffset != 0.0) {
				centerCoord = GISDestination(
					centerCoord,
					tileWorkingDirection,
					tileWorkingOffset);
		}
		
		// Move down by half the copyright padding.
		centerCoord = GISDestination(
				centerCoord, 
				180.0, 
				aerialTile.metersPerPixel * tileCopyrightPadding / 2.0);
		
		// The center was moved south by half the padding because the requested height adds the
		// full padding; the extra strip then lies below the tile's own area.
		String url = "";

		// Bing
		if (provider == Provider.Bing) {
			// Braced placeholders are filled below; NoAerial matches no template and leaves the
			// url empty.
			url += Constants.outside("https://dev.virtualearth.net/REST/v1/Imagery/Map/Aerial/{lat},{lon}/{z}?mapSize={w},{h}&key={token}");
		}
		
		// Google generally
		else if (provider == Provider.Google) {

			if (providerUsingGoogleLegacy) {
				url += Constants.outside("https://maps.google.com/maps/api/staticmap?format=jpg&maptype=satellite&size={w}x{h}&sensor=false&center={lat},{lon}&zoom={z}");
			} else {
				url += Constants.outside("https://maps.googleapis.com/maps/api/staticmap?format=jpg&maptype=satellite&size={w}x{h}&sensor=false&center={lat},{lon}&zoom={z}&key={token}");
			}
		}
		
		// Ovi
		else if (provider == Provider.Ovi) { 
			url += Constants.outside("http://m.ovi.me/?c={lat},{lon}&t=1&z={z}&nord&w={w}&h={h}&f=1&nodot=1");
		}
		
		// Insert token if necessary.
		if (providerToken == null) providerToken = "";
		
		// Append a random number
		int randnum = (int) (Math.random() * 2147483647) % 6 + 1;

		// Setup a locale
        Locale en = new Locale("en","US");
        
        // Replace url components.
		url = url.replace("{rand}", "" + randnum);
		// {rand} is in none of these templates, so that replace changes nothing. The US locale
		// forces '.' as the decimal separator.
		url = url.replace("{lat}", String.format(en, "%.8f", centerCoord.latitude));
		url = url.replace("{lon}", String.format(en, "%.8f", centerCoord.longitude));
		// A null token was swapped earlier because String.replace throws on a null replacement.
		url = url.replace("{token}", providerToken);
		if ((provider==Provider.Google) && (tileScale==2.0)) {
			// Example: a 256x226 tile with 30 padding at zoom 18 requests zoom 17 at 128x128 with
			// scale=2, which returns 256x256 over the same ground. Odd sizes truncate, so 255
			// becomes 127.
			url = url.replace("{z}", String.format(en, "%d", aerialTile.zoomLevel.getValue() - 1)); // decrease zoom level by 1 for the 2x scale.
			url = url.replace("{w}", String.format(en, "%d", (int)((aerialTile.rect.width) / 2.0)));
			url = url.replace("{h}", String.format(en, "%d", (int)((aerialTile.rect.height + tileCopyrightPadding) / 2.0)));

			url += "&scale=2";
		} else {
			url = url.replace("{z}", String.format(en, "%d", aerialTile.zoomLevel.getValue()));		
			url = url.replace("{w}", String.format(en, "%d", (int)(aerialTile.rect.width)));
			url = url.replace("{h}", String.format(en, "%d", (int)(aerialTile.rect.height + tileCopyrightPadding)));
		}
		
		return url;
	}
	
	// TileGetCenterCoord() <-- return the center coordinate of the Tile.
	public static CoordD TileGetCenterCoord(Tile aerialTile) { 
    	return TileGetCenterCoordAndOffsetPoint(aerialTile, new CoordD(0, 0), null, true);
	}
	
	// TileGetIndex() <-- get the aerial tile's x or y position.
	public static int TileGetIndex(CoordD testCoord, CoordD seedCoord, double directionDegrees, double metersInTile) {
    	// Walks whole tiles from the seed until reaching testCoord's distance. Example: 600 m east
    	// with 256 m tiles stops at 768 m with count 2, so the index is 2; 600 m west gives -3.
    	// Cost grows with the distance in tiles.
    	double sign = TileGetSign(testCoord, seedCoord, directionDegrees);
    	double count = 0.0f;

    	// The negative side reverses the walk bearing: 90 becomes 270 and 180 becomes 0.
    	if (sign == -1.0) { 
    		directionDegrees -= 180.0; // point this direction backwards for negative tiles.
    		if (directionDegrees < 0.0) {
    			directionDegrees += 360.0;
    		}
    	}

        // get the distance from seedCoord to testCoord (we should reach this when iterating forwards or backwards appropriately)
        double compareDist = GISDistance(seedCoord, testCoord);
        
        // move forwards or backwards by metersInTile depending on the direction.
        CoordD seedAdded = GISDestination(seedCoord, directionDegrees, (1.0+count) * metersInTile);

        // return +count or -(count+1), based on the sign, once the seedAdded distance reaches the testCoord distance.
        while (GISDistance(seedCoord, seedAdded) < compareDist) {
        	count++;
        	seedAdded = GISDestination(seedCoord, directionDegrees, (1.0+count) * metersInTile);
        }
        
        return (int)(sign==-1.0 ? (count + 1)*-1 : count);
    }
 
    // TileGetSign() <-- 1.0 if higher, -1.0 if lower (or same).
    public static double TileGetSign(CoordD coord, CoordD seedCoord, double directionDegrees) {
    	
        // A great-circle bearing to a point on the same latitude tilts poleward, so east lies in
        // 0..90 north of the equator and 90..180 south of it. Latitude 0 uses the southern test.
        if (directionDegrees==90) {
        	
        	// Find out by creating a coordinate at the seed's latitude, and check its direction from seedCoord.
        	CoordD coordVerify = new CoordD(seedCoord.latitude, coord.longitude);
        	double directionVerify = GISDirection(seedCoord, coordVerify);

        	if (seedCoord.latitude > 0.0) {
        		if ((directionVerify >= 0.0) && (directionVerify <= 90.0)) return 1.0;
        	} else {
        		if ((directionVerify >= 90.0) && (directionVerify <= 180.0)) return 1.0; 
        	}
        } else {
        	// Positive y is south, matching the 180 degree walk; equal latitude counts as
        	// negative.
        	if (coord.latitude < seedCoord.latitude) {
        		return 1.0;
        	}
        }

    	return -1.0;
    }
}
