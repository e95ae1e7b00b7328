/*
 * Builds one rotated aerial image of a hole from map tiles and stores it as a JPEG in the Cacher
 * under a hash of the request. start() first lays out the tiles with initializeTileProperties and
 * reports the cache path. It then either answers at once (cache hit, ignoreWorker, NoAerial) or
 * launches an AsyncTask. The worker downloads missing tiles through NewDataForTileFromNetwork,
 * stitches them from cache onto a padded canvas, rotates that into the requested size, optionally
 * equalizes and blurs it, and writes the JPEG. The busy and cancellation flags are shared between
 * the calling thread and the worker under the downloader's monitor, and onPostExecute reports only
 * for the latest task.
 */
package com.dalnotia.golfshotlibrary.aerialimagery;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;

import com.dalnotia.golfshotlibrary.utility.L;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Downloads aerial tiles and stitches them into a single hole image. It's where the heavy lifting occurs.
 */
public class AerialImageDownloader {

	static String TAG = "AerialImagery";

	protected static final String ACTIVITY_SERVICE = null;

	// ----------------------------------------------------------
	//  Public Classes
	// ----------------------------------------------------------
	
	/**
	 * AerialImageListener defines a listener interface to observe the activity
	 * of the download process.
	 */
	public interface AerialImageListener {
 		/**
 		 * Receives null when start is told to ignore the worker and the image is not cached; a
 		 * cache hit gives a result with a null errorMessage.
 		 */
 		public void onAerialImageCompleted(AerialImageResult result);
		/**
		 * Called synchronously from start on every call, before any download, with the cache path
		 * the hole image has or will have.
		 */
		public void onAerialImagePath(String path);
	}
	
	// ----------------------------------------------------------
	//  Private Variables
	// ----------------------------------------------------------

	// Used to track whether the downloader is currently busy or not.
	private boolean _worker_isBusy;
	// Used to track whether the downloader is currently in the process of cancelling its work.
	private boolean _worker_cancellationPending;
	// The hole currently being loaded by the worker.
	private int _holeNumber;

	/**
	 * Replaced on each start and nulled by cancel; onPostExecute reports to whichever listener is
	 * current at that moment, not the one present at launch.
	 */
	private AerialImageListener _listener;

	// By using an AsyncTask we can offload all of the work to a background thread without needing to create Handlers
	AsyncTask<AerialImageRequest, Void, AerialImageResult> workerTask;

	/**
	 * A fresh task is built for each run because an AsyncTask instance can be executed only once.
	 */
	private AsyncTask<AerialImageRequest, Void, AerialImageResult> newWorkerTask() {
		return new AsyncTask<AerialImageRequest,Void,AerialImageResult>() {

		class WorkCancelledException extends Exception {
			private static final long serialVersionUID = -5144677308243833036L;	
        }

		// Reads the pending flag under the same monitor used by cancel() and by the end of
		// doInBackground; the throw jumps to the catch below, which still builds a result.
		void CheckCancellation() throws WorkCancelledException {
			synchronized(AerialImageDownloader.this) {
				if(_worker_cancellationPending) {
					throw new WorkCancelledException();
				}
			}
		}
		
		@Override
		protected AerialImageResult doInBackground(AerialImageRequest... requests) {
			Util.Mem("Start");
			AerialImageRequest request = requests[0]; // Copy a reference to the original object.
			// Single-element array so NewDataForTileFromNetwork can hand back a message; any
			// non-null value marks a failure and is copied into the result.
			String[] errorMessage = new String[1];

			L.i(TAG, "Thread: " + Thread.currentThread().getId());
			
			try {
				L.i(TAG, "Hole " + request.usedHoleParams.holeNumber + " Loading Aerial Image");
				CheckCancellation();
				double mpp = request.getTranslator().metersPerPixels;
				int tileCount = request.tiles.length;
				ArrayList<String> tileHashes = new ArrayList<String>();
		        
				L.i(TAG, "Hole " + request.usedHoleParams.holeNumber + " Start Loading Tiles");

		        // Hashes are computed once so the download loop and the stitch loop use identical
		        // cache keys; the "T" prefix keeps tile entries apart from hole images, which use
		        // "H".
		        for( int i = 0; i < tileCount; i++ ) {
		        	String h = "T" + AerialImageDownloader.generateHash(request.tiles[i], request.tileProviderContext.provider);
		        	L.i(TAG,"HASH ["+h+"] " + request.tiles[i].centerCoord.latitude + ", "+request.tiles[i].centerCoord.longitude );
		        	tileHashes.add(h);
		        }

		        Util.Mem("Hash");

		        for( int i = 0; i < tileCount; i++ ) {
		            CheckCancellation();
		            System.gc();
		            
		            Tile tile = request.tiles[i];
		            String output = "Hole " + request.usedHoleParams.holeNumber + " Load Tile (" + (i+1) + "/" + tileCount + ")";
		           
		            L.i(TAG,"TILE: " + tileHashes.get(i));
		            
		            L.i(TAG,"TILE: " + output);
					
		            if( !Cacher.fileExists(tileHashes.get(i)) )
		            {
		            	L.i(TAG, output + " from network");
		            	
						byte[] tileData = NewDataForTileFromNetwork(tile, request.tileProviderContext, request.usedHoleParams, request.truePointDistance, request.truePointBearing, errorMessage);
						
						if( tileData != null )
						{
							if( !Cacher.writeFile(tileHashes.get(i), tileData) ) {
								errorMessage[0] = "disk (MK45)";
							}
						}
						else
						{
							// A null download comes only with errorMessage set, so the check below
							// ends the loop right after this tile.
							Cacher.touchFile(tileHashes.get(i));
						}
						
						if( errorMessage[0] != null ) {
							// Stop at the first download error.
							break;
						}
		            }
		            else
		            {
		            	L.i(TAG, output + " from cache");
		            }
		        }
		        
		        Util.Mem("Download");
		        System.gc();

				L.i(TAG, String.format( "Hole %d Finished Loading Tiles in %d ms", request.usedHoleParams.holeNumber, 0 ));
				CheckCancellation();
		        
		        // A download or disk error aborts before stitching; reusing the cancellation
		        // exception lets the result still carry the message.
		        if(errorMessage[0] != null) {
					throw new WorkCancelledException();
				}

		        // The canvas is the padded size from calcuateInnerPointsFromRotation, so it stays
		        // covered after rotation; at RGB_565 (2 bytes per pixel) a 700x800 canvas takes
		        // 1,120,000 bytes.
		        Bitmap fullBitmap = Bitmap.createBitmap((int)request.inner.fullSize.width, (int)request.inner.fullSize.height, Bitmap.Config.RGB_565);
		        Canvas fullCanvas = new Canvas(fullBitmap);
				
				L.i(TAG, String.format("Hole %d Start Create Image", request.usedHoleParams.holeNumber));
				Util.Mem("FullBitmap");
				
	            Paint p = new Paint();

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;

	            for( int i = 0; i < tileCount; i++ )
		        {
		            CheckCancellation();
		        	
		            byte[] bytes = Cacher.readFile(tileHashes.get(i));
					if( bytes == null ) {
						errorMessage[0] = "disk (GT51)";
						throw new WorkCancelledException();
					}
					
					Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
					bytes = null;

					if( bitmap == null ) { errorMessage[0] = "disk (FP91)"; throw new WorkCancelledException(); }

		            Tile tile = request.tiles[i];
		            
		            // Tiles were built row-major, so with xTileCount 3 index 4 lands at column 1,
		            // row 1.
		            int y = i / request.xTileCount;
		            int x = i % request.xTileCount;
		            
		            // Shifting by offsetPoint puts the north-west corner at canvas origin; with
		            // tile width 256 and offset x 40, column 1 is drawn at x = 216.
		            double transformX = x * tile.rect.width - request.offsetPoint.x;
		            double transformY = y * tile.rect.height - request.offsetPoint.y;
		           
		            fullCanvas.drawBitmap(bitmap, (float)transformX, (float)transformY, p);
		        	// Each decoded tile is recycled right after drawing, so at most one tile
		        	// bitmap is held beside the full canvas.
		        	bitmap.recycle();
		        	System.gc();
		        	L.i(TAG, String.format( "Hole %d Build Tile (%d/%d) canvas in %dms", request.usedHoleParams.holeNumber, i + 1, tileCount, 0 ));
		        }
			
				CheckCancellation();
	            System.gc();
				
	            Util.Mem("Stitch");
	            
	            Matrix m = new Matrix();
			
	            // Transform the master image.
				m.setTranslate((float)(request.size.width/2.0 - request.inner.fullSize.width/2.0), (float)(request.size.height/2.0 - request.inner.fullSize.height/2.0));
		        // The translate centres the padded image on the output, then rotation is about the
		        // output's centre; for size 400x600 and fullSize 700x800 the translate is (-150,
		        // -100).
		        m.postRotate((float)request.rotation, (float)(request.size.width/2.0), (float)(request.size.height/2.0));
		        
		        Paint paint = new Paint();
		        paint.setAntiAlias(true);
		        paint.setFilterBitmap(true);
		        paint.setDither(true);
		        
		        // Anything of the rotated full image outside this bitmap is dropped, giving
		        // exactly the requested size.
		        Bitmap sizedBitmap = Bitmap.createBitmap((int)request.size.width, (int)request.size.height, Bitmap.Config.RGB_565);
		        Canvas sizedCanvas = new Canvas(sizedBitmap);
		        
		        sizedCanvas.drawBitmap(fullBitmap, m, paint);
		        fullBitmap.recycle();
		        
		        System.gc();

				Util.Mem("Sized");
				// Equalizing runs before blurring, so the blur works on the equalized pixels.
				if( request.equalized || request.focused ) {
					if( request.equalized ) {
						AerialRawImage.focusViewEqualize(sizedBitmap);
					}
					
					CheckCancellation();
					
					Util.Mem("Equalized");
					
					if( request.focused ) {
						ArrayList<PointD> pointList = new ArrayList<PointD>();

						// Focused coordinates become pixel points through the request's
						// translator; the array is the copy made in start.
						for( int i = 0; i < request.focusedCoords.length; i++ )
						{
							CoordD coord = request.focusedCoords[i];
							PointD point = request.getTranslator().pointForCoord(coord);
							pointList.add(point);
						}
						
						PointD[] points = new PointD[pointList.size()];
						pointList.toArray(points);

						AerialRawImage.focusViewBlur(sizedBitmap, points, mpp);
					}
					
					Util.Mem("Focued");
				}
				
		        CheckCancellation();
		        
				byte[] jpeg;
				// Both a false return from compress and any exception take the cancellation exit.
				try {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					if( !sizedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos) ) {
						throw new WorkCancelledException();
					}
					jpeg = baos.toByteArray();
				}
				catch( Exception e ) {
					throw new WorkCancelledException();
				}
		        
				System.gc();
				CheckCancellation();

				Util.Mem("JPEG");

				// Stored under holeHash, where start() finds it as a cache hit on later calls.
				if( !Cacher.writeFile(request.holeHash, jpeg) ) {
					errorMessage[0] = "disk (WP98)";
					throw new WorkCancelledException();
				}
			}	
			catch( WorkCancelledException e ) {
				L.i(TAG, "Cancelled or Error: " + errorMessage[0]);
			}
			
			// A result is built on every path, including success, error and cancellation.
			AerialImageResult result = new AerialImageResult();
			
			result.translator = request.getTranslator();
			result.errorMessage = errorMessage[0];
			result.usedHoleParams = request.usedHoleParams;

			// Flags are cleared under the monitor before returning, so a later cancel() sees an
			// idle worker and sets nothing.
			synchronized(AerialImageDownloader.this) {
				_worker_isBusy = false;
				_worker_cancellationPending = false;
			}
			
			return result;
		}
		
		@Override
        protected void onPostExecute(AerialImageResult result) {
			// cancel() nulls the listener and a replaced task returns early, so a cancelled run reports nothing.
			if( workerTask != this ) {
				return;
			}
			// Clearing the hole number lets a later start for the same hole launch a new task
			// instead of being ignored.
			_holeNumber = 0;
			if( result != null && _listener != null ) {
				_listener.onAerialImageCompleted(result);
        	}
        }

    };
	}

    // ----------------------------------------------------------
	//  Internal Static Methods
	// ----------------------------------------------------------

	// Takes degrees and converts into radians
    static double rad(double x) {
		return x * Math.PI/180.0;
	}

    // Takes radians and produces degrees
    static double deg(double x) {
		return x * 180.0/Math.PI;
	}
    
	//Calculate the padding around the rotated rect. This is used to calculate how large the padded rect should be.
	static InnerPointType calcuateInnerPointsFromRotation(double rotation, SizeD size)
	{
		// The size-sized rect centred on the origin goes through TranslateRect with -rotation; its
		// width and height become fullSize, and each original corner is translated the same way
		// and then shifted by innerFrame's origin so it is relative to innerFrame's top-left.
		InnerPointType inner = new InnerPointType();
				
		RectD innerFrameA = new RectD(0.0 - size.width/2.0, 0.0 - size.height/2.0, size.width, size.height);
		RectD innerFrame = AerialImagery.TranslateRect(innerFrameA, -rotation);
		
		inner.fullSize = new SizeD(innerFrame.width, innerFrame.height);
		
		inner.topLeft = AerialImagery.TranslatePoint(new PointD(0.0, 0.0), innerFrameA, -rotation);
		inner.topLeft.x -= innerFrame.x;
		inner.topLeft.y -= innerFrame.y;
		inner.topRight = AerialImagery.TranslatePoint(new PointD(size.width, 0.0), innerFrameA, -rotation);
		inner.topRight.x -= innerFrame.x;
		inner.topRight.y -= innerFrame.y;
		inner.bottomRight = AerialImagery.TranslatePoint(new PointD(size.width, size.height), innerFrameA, -rotation);
		inner.bottomRight.x -= innerFrame.x;
		inner.bottomRight.y -= innerFrame.y;
		inner.bottomLeft = AerialImagery.TranslatePoint(new PointD(0.0, size.height), innerFrameA, -rotation);
		inner.bottomLeft.x -= innerFrame.x;
		inner.bottomLeft.y -= innerFrame.y;
		
		return inner;
	}

	/**
	 * For latitude 12.5 and longitude -3.25 this gives "{12.5,-3.25}".
	 */
	static String latLonHash(CoordD coord) {
		return "{" + coord.latitude + "," + coord.longitude + "}";
	}
	
	static String generateHoleHash(Tile[] tiles, CoordD center, SizeD size, Provider provider, boolean equalized, boolean focused) {
		// Tile count, both flags, center and size go into the key along with every tile string, so
		// equalized or focused variants get separate cache entries.
		String hashStrings = "{tileCount=" + tiles.length + "; equalized="+equalized+"; focused="+focused+"; center=" + latLonHash(center) + "; size=" + size.width + "," + size.height + "}";

        for( int i = 0; i < tiles.length; i++ ) {
        	Tile tile = tiles[i];
                
        	String hashString = generateTileHashBaseString(tile, provider);
        	hashStrings += "\n" + hashString;
        }
                
        String hash = AerialImageDownloader.generateHash(hashStrings);
        return hash;
	}
	
	static String generateTileHashBaseString(Tile tile, Provider provider) {
		// Provider and zoom are part of the key, so the same spot at another zoom or provider maps
		// to a different tile entry.
		return "{provider=" + provider.getValue() + "; seed=" + latLonHash(tile.seedCoord) + "; x=" + tile.x + "; y=" + tile.y + "; size=" + tile.rect.width + "," + tile.rect.height + "; zoom=" + tile.zoomLevel.getValue() + "}";
	}
	
	static String generateHash(Tile tile, Provider provider) {
    	String hashString = generateTileHashBaseString(tile, provider);
        return generateHash(hashString);
	}

	@SuppressLint("DefaultLocale")
	static String generateHash(String input) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(input.getBytes("UTF-8"));
			BigInteger i = new BigInteger(1, digest);
			return i.toString(16).toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Must run before the worker starts: it fills tiles, the tile counts, the provider context,
	 * holeHash, inner and offsetPoint, all read by doInBackground.
	 */
	static void initializeTileProperties(AerialImageRequest request) {
		// Allocate our tile context.
		TileProviderContext tileContext = new TileProviderContext(request.provider, request.providerToken, request.zoomLevel);
        
	    InnerPointType inner = calcuateInnerPointsFromRotation(request.rotation, request.size);

	    double mpp = request.getTranslator().metersPerPixels;
        
	    // Only the center coordinate and the full size are needed to find the north-west corner.
	    double north = AerialImagery.GISDestination(request.center, 0.0,   inner.fullSize.height*mpp / 2.0).latitude;
		double west  = AerialImagery.GISDestination(request.center, 270.0, inner.fullSize.width*mpp  / 2.0).longitude;
		
		CoordD northWest = new CoordD(north, west);

        PointD offsetPoint = new PointD(0.0, 0.0);
        
        // The call fills offsetPoint, which is then used as the corner's pixel position inside
        // this first tile.
        Tile tile = AerialImagery.TileForCoordFromContext(northWest, request.seed, tileContext, offsetPoint);
        
        // Round the offset to whole pixels.
        offsetPoint.x = (double)(Math.round(offsetPoint.x));
        offsetPoint.y = (double)(Math.round(offsetPoint.y));
        
        // The first tile covers only its width minus the offset; for tile 256, offset 40 and
        // fullSize width 700 the loop goes 216, 472, 728, so extraTilesX is 2 and xTileCount is 3.
        double rollingWidth  = tileContext.getTileSize() - offsetPoint.x;
        double rollingHeight = tileContext.getTileSize() - tileContext.getTileCopyrightPadding() - offsetPoint.y;
        
        int extraTilesX = 0;
        for( ; rollingWidth < inner.fullSize.width; rollingWidth += tileContext.getTileSize() ) {
            extraTilesX++;
        }
        
        int extraTilesY = 0;
        for( ; rollingHeight < inner.fullSize.height; rollingHeight += tileContext.getTileSize() - tileContext.getTileCopyrightPadding() ) {
            extraTilesY++;
        }

        int xTileCount = extraTilesX + 1;
        int yTileCount = extraTilesY + 1;

        ArrayList<Tile> tiles = new ArrayList<Tile>();

        // Row-major order here is what the stitch loop relies on when it derives row and column
        // from the index.
        for( int y = 0; y < yTileCount; y++ ) {
            for( int x = 0; x < xTileCount; x++ ) {
                // Copied so each entry gets its own x, y, rect and centre.
                Tile _tile = tile.copy();
                _tile.x += x;
                _tile.y += y;

                // Provide rect origin offsets, and max size
                _tile.rect.x += x * tileContext.getTileSize();
                _tile.rect.y += y * (tileContext.getTileSize() - tileContext.getTileCopyrightPadding());

                _tile.centerCoord = AerialImagery.TileGetCenterCoord(_tile);
                tiles.add(_tile);
            }
        }

        Tile[] tilesA = new Tile[tiles.size()];
        tiles.toArray(tilesA);
        
        String holeHash = generateHoleHash(tilesA, request.center, request.size, request.provider, request.equalized, request.focused);
				
		request.tiles = tilesA;
		request.xTileCount = xTileCount;
		request.yTileCount = yTileCount;
		request.tileProviderContext = tileContext;
		// The "H" prefix keeps hole images apart from "T" tile entries.
		request.holeHash = "H" + holeHash;
		request.inner = inner;
        request.offsetPoint = offsetPoint;
    }

	/**
	 * Gives the worker its own CoordD objects, built from each entry's latitude and longitude.
	 */
	CoordD[] duplicateCoordsArray(CoordD[] coords) {
		CoordD[] output = new CoordD[coords.length];
		for (int i = 0; i < coords.length; i++) {
			CoordD coord = coords[i];
			output[i] = new CoordD(coord.latitude, coord.longitude);
		}
		return output;
	}

	/**
	 * Sets the pending flag only while a worker is busy and not yet cancelling; it always clears
	 * the hole number and listener, so a running task delivers nothing to the old caller.
	 */
	public void cancel() {
		synchronized(this) {
			if(_worker_isBusy && !_worker_cancellationPending) {
				L.i("info", "Hole " + _holeNumber + " cancelling.");
				_worker_cancellationPending = true;
			}
			_holeNumber = 0;
			_listener = null;
		}
	}

	/**
	 * Runs layout and the cache check on the calling thread. If the same hole is already loading,
	 * no new task starts, but the listener is replaced, so the running task reports to this
	 * caller.
	 */
	public void start(HoleRequestParams holeRequestParams, boolean ignoreWorker, AerialImageListener listener) {
		L.i(TAG, "UI Thread: " + Thread.currentThread().getId());

		_listener = listener;

		AerialImageRequest request = new AerialImageRequest(holeRequestParams);
		
		initializeTileProperties(request); // Populate public metrics after expensive initialization

		// Update the listener with the recommended location at which to locate the map file.
		listener.onAerialImagePath(Cacher.pathForFile(request.holeHash));		

		// On a cache hit the result is delivered synchronously, before start returns.
		if( Cacher.fileExists(request.holeHash) )
		{
			Cacher.touchFile(request.holeHash);

			L.i(TAG, "Hole " + holeRequestParams.holeNumber + " available in cache.");
			
			AerialImageResult result = new AerialImageResult();			
			result.translator = request.getTranslator();
			result.errorMessage = null;
			result.usedHoleParams = request.usedHoleParams;
			
			listener.onAerialImageCompleted(result);
		}
		else if( ignoreWorker )
		{
			listener.onAerialImageCompleted(null);
		}
		else if( request.provider == Provider.NoAerial )
		{
			AerialImageResult result = new AerialImageResult();			
			result.translator = request.getTranslator();
			result.errorMessage = "zoom (BH67)";
			result.usedHoleParams = request.usedHoleParams;
			
			listener.onAerialImageCompleted(result);
		}
		else if( _holeNumber != holeRequestParams.holeNumber )
		{			
			// cancel() nulls the listener, so it is restored right after.
			if( _worker_isBusy || _worker_cancellationPending ) {
				L.i(TAG, "Cancelling Hole " + _holeNumber + " request for hole " + holeRequestParams.holeNumber + ".");
				cancel();
				_listener = listener;
			}
			
			request.focusedCoords = duplicateCoordsArray(request.focusedCoords);
			
			_holeNumber = holeRequestParams.holeNumber;
			// Busy is set before execute, so a cancel() arriving before the task starts still
			// marks it pending.
			_worker_isBusy = true;
			
			workerTask = newWorkerTask();
			workerTask.execute(request); // Spawn a worker!
		}
	}

	/**
	 * Reads the whole response body in 512-byte chunks and returns the Content-Type header through
	 * contentTypeRef[0]; the Referer header is sent only when non-empty.
	 */
	public static byte[] getAsByteArray(String urlString, String referer, String[] contentTypeRef) throws MalformedURLException, IOException {
		URL url = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if( referer != null && referer.length() > 0 ) {
        	connection.setRequestProperty("Referer", referer);
        }
        
        InputStream is = null;
        try {
        is = connection.getInputStream();
	
	    contentTypeRef[0] = connection.getHeaderField("Content-Type");
	    
	    ByteArrayOutputStream bstream = new ByteArrayOutputStream();
	    int len = 0;
	    byte[] buffer = new byte[512];
	    while ((len = is.read(buffer)) != -1) {
	        bstream.write(buffer, 0, len);
	    }
	
	    byte[] result = bstream.toByteArray(); // This is our byte array
	
	    bstream.close();
	    is.close();
	    
	    return result;
        } finally {
            if( is != null ) {
                is.close();
            }
            // The connection is closed even when reading throws.
            connection.disconnect();
        }
    }
    
	/**
	 * Loops until one attempt succeeds or no retry remains; returns the tile bytes with
	 * errorMessage[0] null, or null with errorMessage[0] set.
	 */
	static byte[] NewDataForTileFromNetwork(Tile tile, TileProviderContext tileContext, HoleRequestParams holeParams, double truePointDistance, double truePointBearing, String[] errorMessage)
    {
    	byte[] rawBytes;
		errorMessage[0] = null;
		rawBytes = null;
		int tryAgainCount = 0;
		
		SizeD size = new SizeD(0.0, 0.0);
		double truePointDistanceMeters = truePointDistance * 1000.0; // true_distance is in kilometers.
		// The bearing arrives in radians and is passed to the URL builder in degrees.
		double truePointDirection = deg(truePointBearing);
		
		while (true) {
			boolean allowTryAgain = false;

			try {
				errorMessage[0] = null;
				String url = AerialImagery.TileGetURLFromTileForContext(tile, tileContext, truePointDistanceMeters, truePointDirection);
				
				L.i(TAG, url);
				
				String contentType;
				
				try {
					String[] contentTypeRef = new String[1];
					
					rawBytes = getAsByteArray(url, holeParams.googleReferrer, contentTypeRef);
					
					contentType = contentTypeRef[0];
				}
				catch(MalformedURLException e) {
					errorMessage[0] = "network (TV89)";
					throw new TileDownloadException();
				}
				catch(IOException e) {
					errorMessage[0] = "network (TV89)";
					throw new TileDownloadException();
				}
				
				// A non-JPEG reply is final for other providers, and for Google when it is PNG;
				// any other Google type is the only case marked retryable.
				if( !contentType.equals("image/jpeg") ) {
					if( tileContext.provider != Provider.Google ) {
						errorMessage[0] = "zoom (LKQ1)";
						throw new TileDownloadException();
					}
					else if( contentType.equals("image/png") ) {
						errorMessage[0] = "quota (5R9H)";
						throw new TileDownloadException();
					}
					
					errorMessage[0] = "network (4FG6)";
					allowTryAgain = true;
					
					throw new TileDownloadException();
				}
				
				// VerifyImageData fills size, and its width is then used to tell a narrow Google
				// tile from any other bad image.
				if( !ImageFormatHelper.VerifyImageData(rawBytes, tileContext, size ) ) {
					if( tileContext.provider != Provider.Google ) {
						errorMessage[0] = "zoom (NK7T)";
						throw new TileDownloadException();
					}
					else {
						if( 0.0 < size.width && size.width < tileContext.getTileSize() ) {
							// Assumes a tile narrower than the full tile size comes from a hit quota.
							errorMessage[0] = "quota (90NV)";
							throw new TileDownloadException();
						}
						
						errorMessage[0] = "zoom (RCX2)";
						throw new TileDownloadException();
					}
				}
				else if( size.width == tileContext.getTileSize() && rawBytes.length < 25000 ) { // 25kb limit
					errorMessage[0] = "zoom (AC36)";
					throw new TileDownloadException();
				}
			}
			catch( TileDownloadException e ) {
				if( errorMessage[0] != null ) {
					L.i(TAG, "DOWNLOAD ERROR: " + errorMessage[0]);
					L.i(TAG, "---");
					
					// For Google with legacy on, the first failure turns legacy off and tries
					// again without counting a retry; the change stays on this request's context,
					// so later tiles skip legacy.
					if( tileContext.usingGoogleLegacy && tileContext.provider == Provider.Google ) {
						tileContext.usingGoogleLegacy = false;
						continue;
					}
					else if( allowTryAgain && tryAgainCount < 2 ) {
						
						// Allows two retries 3 seconds apart, so a retryable error gets at most
						// three attempts after any legacy switch.
						tryAgainCount++;
						
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e1) {
						}
						
						continue;
					}
					
		        	// On final failure the bytes are discarded so the caller sees null alongside
		        	// the message.
		        	rawBytes = null;
				}
			}

			return rawBytes;
		}
    }
}
