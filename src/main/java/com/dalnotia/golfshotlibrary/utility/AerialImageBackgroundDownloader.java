/*
 * Downloads aerial images for every hole of the current round in the background, one hole at a
 * time. start records the view size and density, resets the counter to hole 1, increments the
 * chain id and requests the first hole. Each completion from the current chain advances the
 * counter and requests the next hole until all holes are done. At that point mDownloadedAllHoles
 * turns later start calls into no-ops until reset. stop sets a flag that is checked before the
 * next hole is queued, and one instance is shared through getSharedInstance.
 */
package com.dalnotia.golfshotlibrary.utility;

import android.os.AsyncTask;

import com.dalnotia.golfshotlibrary.aerialimagery.AerialImageDownloader;
import com.dalnotia.golfshotlibrary.aerialimagery.AerialImageResult;
import com.dalnotia.golfshotlibrary.aerialimagery.CoordD;
import com.dalnotia.golfshotlibrary.aerialimagery.HoleRequestParams;
import com.dalnotia.golfshotlibrary.aerialimagery.Util;
import com.dalnotia.golfshotlibrary.aerialimagery.ZoomLevel;
import com.dalnotia.golfshotlibrary.models.CourseOverview;
import com.dalnotia.golfshotlibrary.models.MapInfo;
import com.dalnotia.golfshotlibrary.models.Position;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.views.AerialImageView;

import java.util.ArrayList;

/**
 *  This class is for background processing of Aerial images
 */
public class AerialImageBackgroundDownloader implements AerialImageDownloader.AerialImageListener {
	private AsyncTask<Void, Void, Boolean> mBackgroundTask;

	/**
	 * Set from Round.getTotalHoleCount at start; mLastHoleDownloaded is 1-based, so with 18 holes
	 * the chain ends when the counter reaches 19.
	 */
	private int mHolesToDownload;
	private int mLastHoleDownloaded;

	public final static float TARGET_DPI = 240f;

	private int mHeight;
	private int mWidth;
	private double mDensity;

	/**
	 * Once true, start returns immediately; only reset clears it.
	 */
	private boolean mDownloadedAllHoles = false;
	private boolean mIsCancelled;
	/**
	 * Incremented on each start; every download captures the value so that completions from an
	 * earlier chain are ignored.
	 */
	private int mChainId;

	private static AerialImageBackgroundDownloader instance;

	/**
	 * rad and deg convert between degrees and radians; for example deg(Math.PI / 2) is 90.
	 */
	static double rad(double x) {
		return Math.PI * x / 180.0;
	}

	static double deg(double x) {
		return x * 180.0 / Math.PI;
	}

	/**
	 * Created lazily on the first call and returned on every later call.
	 */
	public static AerialImageBackgroundDownloader getSharedInstance() {
		if (instance == null){
			instance = new AerialImageBackgroundDownloader();
		}
		return instance;
	}


	/**
	 * Reset the download state.
	 */
	public void reset() {
		// Clearing the flag lets a later start download all holes again; stop also keeps the
		// running chain from queuing further holes.
		mDownloadedAllHoles = false;
		stop();
	}


	/**
	 * Start the download.
	 */
	public void start(int height, int width, double density) {
		if (mDownloadedAllHoles) {
			return;
		}

		mHeight = height;
		mWidth = width;
		mDensity = density;

		// A restart always begins again at hole 1, even if earlier holes were fetched.
		mHolesToDownload = Round.getTotalHoleCount();
		mLastHoleDownloaded = 1;
		mIsCancelled = false;
		// Downloads that are still in flight from a previous start now carry an outdated id, so
		// their completion no longer advances this chain.
		mChainId++;

		downloadImage(mLastHoleDownloaded);
	}

	public void stop() {
		mIsCancelled = true;
	}

	private void downloadImage(int holeNumber) {
		final int holeNum = holeNumber;
		final int chainId = mChainId;

		mBackgroundTask = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				// Map geometry for the hole uses the zoom from computeZoomLevel, while the request
				// below is fixed at level 18.
				MapInfo mapInfo = MapInfo.getForHole(holeNum, computeZoomLevel(), mWidth, mHeight, mDensity);

				String aerialSource = Round.getAerialSource();

				HoleRequestParams p = new HoleRequestParams();

				// Any source other than "Google", compared without case, gets a token.
				if (!aerialSource.equalsIgnoreCase("Google")) {
					p.token = "YOUR_BING_MAPS_KEY";
				}
				p.aerialSource = aerialSource;

				CourseOverview courseObject = null;

				// With more than one course, holes 10 and above come from the back course; for
				// example, hole 12 with two courses uses getCurrentBackCourseId, and hole 12 with
				// one course uses the front course.
				if (Round.getCoursesInUse() > 1 && holeNum > 9) {
					courseObject = CourseOverview.findById(Round.getCurrentBackCourseId());
				} else {
					courseObject = CourseOverview.findById(Round.getCurrentFrontCourseId());
				}

				ArrayList<CoordD> segments = new ArrayList<CoordD>();
				for (Position coord : mapInfo.getSegments()) {
					segments.add(new CoordD(coord.getLatitude(), coord.getLongitude()));
				}
				p.driveway = new CoordD(courseObject.getLatitude(), courseObject.getLongitude());
				p.focused = true;
				p.greenBack = new CoordD(mapInfo.getGreenBack().getLatitude(), mapInfo.getGreenBack().getLongitude());
				p.greenDepth = mapInfo.getGreenDepth();
				// The green bearing goes through deg, so greenDirection is in degrees.
				p.greenDirection = deg(mapInfo.getGreenBearing());
				p.holeNumber = holeNum;

				CoordD[] segmentsCoordD = new CoordD[segments.size()];
				p.segments = segments.toArray(segmentsCoordD);

				p.teebox = new CoordD(mapInfo.getTeebox().getLatitude(), mapInfo.getTeebox().getLongitude());
				p.truePointDirection = courseObject.getTruePointBearing();
				p.truePointDistance = courseObject.getTruePointDistance();

				p.zoomLevel = ZoomLevel.ZoomLevel18;

				AerialImageView.fillHoleRequestParams(p,
						mWidth,
						mHeight,
						GolfshotGPSApplication.getSharedApplication().getResources().getDisplayMetrics().densityDpi
				);
				// The adjusted copy, not p itself, is the request that is downloaded.
				HoleRequestParams holeRequest = p.adjustForSizeAndZoomLevel();

				AerialImageDownloader downloader = new AerialImageDownloader();
				downloader.start(holeRequest, false, new AerialImageDownloader.AerialImageListener() {
					@Override
					public void onAerialImageCompleted(AerialImageResult aerialImageResult) {
						// Only a completion whose captured id still equals mChainId moves the
						// chain forward.
						if (chainId == mChainId) {
							AerialImageBackgroundDownloader.this.onAerialImageCompleted(aerialImageResult);
						}
					}

					@Override
					public void onAerialImagePath(String cachePathForFile) {
						AerialImageBackgroundDownloader.this.onAerialImagePath(cachePathForFile);
					}
				});

				// Always returns true, and onPostExecute adds nothing, so the outcome is reported
				// only through the listener.
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
			}
		};
		mBackgroundTask.execute();
	}


	/**
	 * Get the desired zoom level based on view size and device memory.
	 */
	private int computeZoomLevel() {
		float tempW = mWidth;
		float tempH = mHeight;

		boolean isSmallScreen = false;

		float currentDPI = GolfshotGPSApplication.getSharedApplication().getResources().getDisplayMetrics().densityDpi;
		// Small means under two inches tall; for example, 320 px at 240 dpi is 1.33 in, so it is
		// small.
		isSmallScreen = (tempH / currentDPI) < 2.0 ? true : false;

		int mapW = (int) ((float) this.mWidth * (TARGET_DPI / currentDPI));
		int mapH = (int) ((float) this.mHeight * (TARGET_DPI / currentDPI));
		// Level 18 on a low-memory device or a small screen, otherwise 19.
		int zoomLevel = Util.isLowMemoryDevice() || isSmallScreen ? 18 : 19;
		return zoomLevel;
	}

	@Override
	public void onAerialImageCompleted(AerialImageResult aerialImageResult) {
		// Counts the hole that just finished; after hole 18 of 18 the counter becomes 19, which
		// exceeds the total and marks the round done.
		mLastHoleDownloaded++;

		if (mLastHoleDownloaded > mHolesToDownload) {
			mDownloadedAllHoles = true;
			return;
		}

		// stop only prevents queuing the next hole; a download already running still completes and
		// advances the counter.
		if (!mIsCancelled)
			downloadImage(mLastHoleDownloaded);
	}

	@Override
	public void onAerialImagePath(String cachePathForFile) {

	}
}
