/*
 * Shows the current hole over an aerial image with live distances, and lets the player record a
 * tee shot by walking it off. onCreate wires the views, queries map data through getData, hands
 * the hole geometry to AerialImageView in bindOnce and fills the distance readouts in bindScreen;
 * later location fixes, resumes and timer callbacks call bindScreen again. Touching the map
 * switches the green readout to the distance from the golfer to the touched point, until a delayed
 * runnable on mHandler turns that mode off. Shot tracking measures from the fix held when tracking
 * began to the latest fix, then a three-column picker for club, result and distance commits the
 * shot inside a database transaction. A GPS quality icon fades in while accuracy is none, poor or
 * fair, and fades out a few seconds after it turns good.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.aerialimagery.AerialImagery;
import com.dalnotia.golfshotlibrary.aerialimagery.CoordD;
import com.dalnotia.golfshotlibrary.aerialimagery.HoleRequestParams;
import com.dalnotia.golfshotlibrary.aerialimagery.ZoomLevel;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.layout.HoleNavigationHelper;
import com.dalnotia.golfshotlibrary.layout.HoleStatHelper;
import com.dalnotia.golfshotlibrary.layout.MenuHelper;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.models.Club;
import com.dalnotia.golfshotlibrary.models.CourseOverview;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Hole;
import com.dalnotia.golfshotlibrary.models.HoleStats;
import com.dalnotia.golfshotlibrary.models.Map;
import com.dalnotia.golfshotlibrary.models.MapInfo;
import com.dalnotia.golfshotlibrary.models.MapPoint;
import com.dalnotia.golfshotlibrary.models.PlayerScore;
import com.dalnotia.golfshotlibrary.models.Position;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.models.Shot;
import com.dalnotia.golfshotlibrary.models.Target;
import com.dalnotia.golfshotlibrary.models.TeeShotResult;
import com.dalnotia.golfshotlibrary.utility.AerialImageBackgroundDownloader;
import com.dalnotia.golfshotlibrary.utility.Constants;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;
import com.dalnotia.golfshotlibrary.utility.L;
import com.dalnotia.golfshotlibrary.views.AerialImageView;
import com.dalnotia.golfshotlibrary.views.FullScrollView;
import com.dalnotia.golfshotlibrary.views.PickerItem;
import com.dalnotia.golfshotlibrary.views.PickerView;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Receives fixes by registering itself with the application's location listener list between
 * resume and pause. It refetches map data when the scroll view reports a layout change, and it
 * receives map touches through TouchPointListener.
 */
public class AerialMapActivity extends BaseActivity implements LocationListener, FullScrollView.IFullScrollViewDelegate,
		AerialImageView.TouchPointListener {

	public static final boolean USE_DB_IMAGES = false;
	public static final boolean HASH_IMAGE_NAME = true;
	public static final boolean ENCRYPT_DB_IMAGES = false;

	/**
	 * Accuracy levels are ordered from worst to best, so code can compare them with >=, as
	 * fadeOutGPSIndicatorRunnable does with GPS_ACCURACY_GOOD.
	 */
	private static final int GPS_ACCURACY_NONE = 0;
	private static final int GPS_ACCURACY_POOR = 1;
	private static final int GPS_ACCURACY_FAIR = 2;
	private static final int GPS_ACCURACY_GOOD = 3;
	private static final int GPS_ACCURACY_EXCELLENT = 4;

	// Picker Components
	private static final int CLUB = 0;
	/**
	 * Component indices follow the order of the addComponent calls in onDoneClicked and
	 * onManualEntryClicked: Club, then Track, then Distance.
	 */
	private static final int LOCATION = 1;
	private static final int DISTANCE = 2;

	private AerialImageView mAerialImageView;
	private PickerView mPicker;

	private LinearLayout mSwingTrackingButtonsLayout;
	private LinearLayout mSwingTrackingButtonsLayoutSecondary;

	private RelativeLayout mContentLayout;
	private LinearLayout mButtonsCover;
	private ImageButton mPreviousButton, mNextButton;
	private TextView mCenterOfGreenTextView, mShotDistanceTextView, mHoleNumber0, mHoleNumber1, mHoleNumber2, mLoadingMapTextView,
			mErrorLoadingTextView;
	private FrameLayout mHoleFrameLayout;

	private Button mAerialButton, mGPSButton, mScoreButton, mDoneButton;
	private Button mManualEntryButton, mSaveButton, mTrackButton, mDontSaveButton;
	private ProgressBar mProgressView;
	private View mShotTrackRelativeLayout, mDistanceToGreenRelativeLayout;
	private TextView mLongDistanceTextView, mMilesTextView;
	private TextView mAcquiringSatellites;
	private ViewGroup mScorecardButtonsRelativeLayout;

	private Menu mMenu;
	private LinearLayout mDropDownMenuLayout;
	private ImageView mTrackShotButton, mTakePhotoButton, mAddNoteButton;
	private ImageView mScorecardButton;
	private Button mTrackingHistoryButton, mClubAveragesButton;
	private ImageView mGPSSignalImageView;

	// Location Manager
	private Location mLastLocation;
	/**
	 * Read once per resume. It selects the "acquiring" or "disabled" text and gates the
	 * long-distance readout in bindScreen.
	 */
	private boolean mGPSEnabled;

	// Aerial Imaging Data
	private Hole mHole;
	private HoleStats mHoleStats;
	private List<Map> mMaps;
	private MapInfo mMapInfo;
	/**
	 * Golfer position, taken from the map point of type 1. It stays null when no such point
	 * exists, and GISDistance then receives null.
	 */
	private CoordD mUserCoord;
	private Settings mSettings;
	private boolean mIsZoomedIn;
	/**
	 * Starts at 18 or 19, depending on the display. onAerialImageLoadError lowers it by one on
	 * each failed load, and bindOnce maps it to the zoom enum.
	 */
	private int mZoomLevel;
	private double mDensity;
	private View mOverlayView;

	private boolean mIsUsingBing;

	// Enables Shot Tracking Mode
	private boolean mIsInShotTrackingMode;
	/**
	 * Whole distance of the tracked shot. bindScreen sets it from GPS, and onSaveClicked replaces
	 * it with the picker value; the dialog labels it meters or yards.
	 */
	private int mShotDistance;
	/**
	 * Fix that marks the start of a tracked shot. onTrackShotClicked sets it to the latest fix; if
	 * that is null, the next fix in onLocationChanged fills it.
	 */
	private Location mStartTrackingLocation;

	public static Intent createIntent(Context context) {
		Intent i = new Intent(context, AerialMapActivity.class);
		return i;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aerial_map);

		// The last known fix is taken from the application right away, so a resume can show the
		// signal icon before a new fix arrives.
		mAerialImageView = (AerialImageView) findViewById(R.id.MapViewContainer);
		mLastLocation = GolfshotGPSApplication.getSharedApplication().getLocation();

		mCenterOfGreenTextView = (TextView) findViewById(R.id.CenterOfGreenTextView);
		mShotDistanceTextView = (TextView) findViewById(R.id.ShotDistanceTextView);
		mHoleFrameLayout = (FrameLayout) findViewById(R.id.HoleFrameLayout);
		mHoleNumber0 = (TextView) findViewById(R.id.HoleNumberTextView0);
		mHoleNumber1 = (TextView) findViewById(R.id.HoleNumberTextView1);
		mHoleNumber2 = (TextView) findViewById(R.id.HoleNumberTextView2);

		mLoadingMapTextView = (TextView) findViewById(R.id.LoadingMapTextView);
		mErrorLoadingTextView = (TextView) findViewById(R.id.ErrorLoadingTextView);
		mProgressView = (ProgressBar) findViewById(R.id.ProgressView);
		mPreviousButton = (ImageButton) findViewById(R.id.PreviousButton);
		mNextButton = (ImageButton) findViewById(R.id.NextButton);
		mAerialButton = (Button) findViewById(R.id.AerialButton);
		mGPSButton = (Button) findViewById(R.id.GPSButton);
		mScoreButton = (Button) findViewById(R.id.ScoreButton);
		mDoneButton = (Button) findViewById(R.id.DoneButton);
		mPicker = (PickerView) findViewById(R.id.InputPickerView);
		mSwingTrackingButtonsLayout = (LinearLayout) findViewById(R.id.SwingTrackingButtonsLayout);
		mSwingTrackingButtonsLayoutSecondary = (LinearLayout) findViewById(R.id.SwingTrackingButtonsLayoutSecondary);
		mShotTrackRelativeLayout = findViewById(R.id.ShotTrackRelativeLayout);
		mManualEntryButton = (Button) findViewById(R.id.ManualEntryButton);
		mSaveButton = (Button) findViewById(R.id.SaveButton);
		mTrackButton = (Button) findViewById(R.id.TrackButton);
		mDontSaveButton = (Button) findViewById(R.id.DontSaveButton);
		mDistanceToGreenRelativeLayout = findViewById(R.id.DistanceToGreenRelativeLayout);
		mAcquiringSatellites = (TextView) findViewById(R.id.AcquiringSatellites);
		mMilesTextView = (TextView) findViewById(R.id.MilesTextView);
		mLongDistanceTextView = (TextView) findViewById(R.id.LongDistanceTextView);
		mScorecardButtonsRelativeLayout = (ViewGroup) findViewById(R.id.ScorecardButtonsRelativeLayout);
		mButtonsCover = (LinearLayout) findViewById(R.id.ButtonsCover);

		// The error text is built now but stays hidden until every zoom level has failed in
		// onAerialImageLoadError.
		mErrorLoadingTextView.setText("\n" + Core.string(R.string.AerialNotAvailable) + "\n\n"
				+ Core.string(R.string.MustHaveNetworkConnection));
		mErrorLoadingTextView.setVisibility(View.GONE);

		mGPSSignalImageView = (ImageView) findViewById(R.id.GPSSignalImageView);

		mOverlayView = findViewById(R.id.OverlayView);
		mDropDownMenuLayout = (LinearLayout) findViewById(R.id.DropDownMenuLayout);
		mTrackShotButton = (ImageView) findViewById(R.id.TrackShotButton);
		mTakePhotoButton = (ImageView) findViewById(R.id.TakePhotoButton);
		mAddNoteButton = (ImageView) findViewById(R.id.AddNoteButton);
		mScorecardButton = (ImageView) findViewById(R.id.ShowScorecardButton);
		mClubAveragesButton = (Button) findViewById(R.id.ClubAveragesButton);
		mTrackingHistoryButton = (Button) findViewById(R.id.TrackingHistoryButton);

		mContentLayout = (RelativeLayout) findViewById(R.id.ContentRelativeLayout);

		mPreviousButton.setOnClickListener(onPreviousClicked);
		mNextButton.setOnClickListener(onNextClicked);
		mGPSButton.setOnClickListener(onGPSClicked);
		mScoreButton.setOnClickListener(onScoreClicked);
		mDoneButton.setOnClickListener(onDoneClicked);
		mManualEntryButton.setOnClickListener(onManualEntryClicked);
		mSaveButton.setOnClickListener(onSaveClicked);
		mTrackButton.setOnClickListener(onBackToTrackClicked);
		mDontSaveButton.setOnClickListener(onDontSaveClicked);

		mHoleFrameLayout.setOnClickListener(onShowDropDownMenu);
		mOverlayView.setOnClickListener(onClickedOutsideDropdown);
		mTrackShotButton.setOnClickListener(onTrackShotClicked);
		mTakePhotoButton.setOnClickListener(onTakePhotoClicked);
		mAddNoteButton.setOnClickListener(onAddNoteClicked);
		mScorecardButton.setOnClickListener(onShowScorecardClicked);
		mClubAveragesButton.setOnClickListener(onClubAveragesClicked);
		mTrackingHistoryButton.setOnClickListener(onTrackingHistoryClicked);

		// The Score button only appears when the navigation helper reports that scoring is in use.
		mScoreButton.setVisibility((HoleNavigationHelper.isScoringInUse() ? View.VISIBLE : View.GONE));

		// Sets the scorecard bar background to 70% opacity: 255 * 0.70 = 178.5, which truncates to
		// 178.
		mScorecardButtonsRelativeLayout.getBackground().setAlpha((int) (255 * .70));
		mGPSSignalImageView.setOnClickListener(onGPSIconClicked);

		mMaps = new ArrayList<Map>();

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		mDensity = metrics.density;

		// Map requests use mMapSize / 1.5, which is the screen width again. For example, 1080 px
		// gives mMapSize 1620 and a 1080 px request.
		mMapSize = (int) (metrics.widthPixels * 1.5);

		mZoomLevel = 18;

		if(metrics.density == 1.5 && mIsUsingBing)
			mZoomLevel = 19;

		// Either orientation of a large screen qualifies. For example, 800 x 1280 passes the
		// second test and 1280 x 800 passes the first, and both get zoom 19.
		if ((metrics.heightPixels > 760 && metrics.widthPixels > 1200) || (metrics.heightPixels > 1200 && metrics.widthPixels > 760))
			mZoomLevel = 19;

		mAerialButton.setText(mAerialButton.getText().toString().toUpperCase());

		mHole = Hole.findCurrent();
		mHoleStats = HoleStats.find(0);
		// Holes of par 3 or less start zoomed in.
		mIsZoomedIn = mHoleStats.getPar() <= 3;

		mIsGPSVisible = true;
		// The background downloader stays stopped while this screen loads its own image.
		// onAerialImageLoaded restarts it with the view's size.
		AerialImageBackgroundDownloader.getSharedInstance().stop();

		// getData must run before bindOnce, because bindOnce reads mMapInfo for the tee box, green
		// and map points.
		getData(true);

		// Only the getData call above used the display-based zoom. bindOnce and every later query
		// start from 18.
		mZoomLevel = 18;

		bindOnce();
		bindScreen();

		// An intent flagged ForShotTracking opens the screen directly in shot tracking mode.
		if(getIntent().getBooleanExtra("ForShotTracking", false)) {
			startSwingTracking();
		}
	}

	/**
	 * Any value outside the four known levels, including GPS_ACCURACY_NONE, shows the "none" icon.
	 */
	private void setGPSSignalIndicatorWithAccuracy(int accuracy) {
		switch (accuracy) {
			case GPS_ACCURACY_POOR: {
				mGPSSignalImageView.setImageResource(R.drawable.gps_indicator_poor);
			} break;

			case GPS_ACCURACY_FAIR: {
				mGPSSignalImageView.setImageResource(R.drawable.gps_indicator_fair);
			} break;

			case GPS_ACCURACY_GOOD: {
				mGPSSignalImageView.setImageResource(R.drawable.gps_indicator_good);
			} break;

			case GPS_ACCURACY_EXCELLENT: {
				mGPSSignalImageView.setImageResource(R.drawable.gps_indicator_excellent);
			} break;

			case GPS_ACCURACY_NONE:
			default: {
				mGPSSignalImageView.setImageResource(R.drawable.gps_indicator_none);
			} break;
		}
	}

	/**
	 * Buckets the fix's accuracy radius, which Android reports in meters. For example, 15 m is
	 * GOOD and 40 m is POOR. A null fix, or one without accuracy, gives NONE.
	 */
	private int getLocationAccuracy(Location location) {
		int result = GPS_ACCURACY_NONE;

		if(location != null && location.hasAccuracy()) {
			float accuracy = location.getAccuracy();

			if(accuracy <= 10.0) {
				result = GPS_ACCURACY_EXCELLENT;
			} else if(accuracy <= 22.0) {
				result = GPS_ACCURACY_GOOD;
			} else if(accuracy <= 34.0) {
				result = GPS_ACCURACY_FAIR;
			} else {
				result = GPS_ACCURACY_POOR;
			}
		}

		return result;
	}

	/**
	 * Menu group 0 is the group that MenuHelper's items are toggled through. Both helpers do
	 * nothing until onCreateOptionsMenu has stored mMenu.
	 */
	private void disableMenu() {
		if(mMenu != null) {
			mMenu.setGroupEnabled(0, false);
		}
	}

	private void enableMenu() {
		if(mMenu != null) {
			mMenu.setGroupEnabled(0, true);
		}
	}

	/**
	 * A layout change in the scroll view refetches both the map info and the map list.
	 */
	@Override
	public void layoutChanged(FullScrollView source) {
		getData(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = false;

		// No options menu is offered while shot tracking is active. mMenu is only kept when
		// MenuHelper builds the menu.
		if(!mIsInShotTrackingMode &&
				MenuHelper.createMenu(menu, getApplicationContext(), this, Round.getTotalHoleCount())) {
			mMenu = menu;
			result = true;
		}

		return result;
	}

	private boolean getGPSEnabled() {
		return GolfshotGPSApplication.getSharedApplication().isLocationProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Runs on every resume. Touch mode is cleared, and another clear is scheduled 5 s later in
	 * case a touch starts it again in between.
	 */
	private void _onResume() {
		mTouchMode = false;
		mHandler.postDelayed(unsetTouchMode, 5000);

		mSettings = Settings.find();

		// The listener is added here and removed in _onPause, so fixes only arrive while the
		// screen is in the foreground.
		GolfshotGPSApplication.getSharedApplication().addLocationListener(this);
		mGPSEnabled = getGPSEnabled();

		if (!mGPSEnabled) {
			Toast.makeText(this, R.string.PleaseEnableGPS, Toast.LENGTH_LONG).show();
		}

		bindScreen();

		// Zero-based index of the hole whose maps Map.findCurrent loads. For example, hole 7 gives
		// index 6.
		mCurrentLoadingMapsForHoleIndex = mHole.getHoleNumber() - 1;

		// The drop-down closes without animation, so the screen always comes back with the menu
		// hidden.
		hideDropDownMenu(false);

		EventLog.logPageView(this.getClass(), mHole.getHoleNumber());

		getData(true);
		mMaps.size();

		// Without a fix, the icon keeps whatever image it already shows.
		if(mLastLocation != null)
			setGPSSignalIndicatorWithAccuracy(getLocationAccuracy(mLastLocation));
	}

	private Location getLastLocation() {
		return GolfshotGPSApplication.getSharedApplication().getLocation();
	}

	@Override
	protected void onResume() {
		L.i("inAerial Resume");
		super.onResume();
		// Clears the pause flag before _onResume, because _onResume calls getData, which returns
		// early while mIsClosing is set.
		mIsClosing = false;
		_onResume();
	}

	private void _onPause() {
		L.i("inAerial Pause");
		GolfshotGPSApplication.getSharedApplication().removeLocationListener(this);
	}

	@Override
	protected void onPause() {
		// While paused, getData returns without querying; onResume clears this.
		mIsClosing = true;
		super.onPause();
		_onPause();
	}

	@Override
	public void onBackPressed() {
		L.i("inAerial onBackPressed");
		// Back closes the drop-down first. During shot tracking it discards the shot as Don't Save
		// would. Only otherwise does it leave, after cancelling the pending handler callbacks.
		if(mDropDownMenuLayout.getVisibility() == View.VISIBLE) {
			hideDropDownMenu(true);
		} else if(mIsInShotTrackingMode) {
			onDontSaveClicked.onClick(null);
		} else {
			mIsClosing = true;
			removeAllCallbacks();
			super.onBackPressed();
		}
	}

	void removeAllCallbacks() {
		if (mHandler != null) {
			mHandler.removeCallbacks(unsetTouchMode);
			mHandler.removeCallbacks(onScrollToTarget);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		// Stops the image view's pending work when the window goes away.
		mAerialImageView.cancel();
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Lifting or cancelling a touch schedules touch mode to end 5 s later.
		// onTouchPointCoordChanged removes that callback while the finger keeps moving on the map.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			mHandler.postDelayed(unsetTouchMode, 5000);
		}
		return super.onTouchEvent(event);
	}

	// Location Listeners
	@Override
	public void onLocationChanged(Location location) {
		mLastLocation = location;

		// Only seeds the start point when none is held yet, so a shot started without a fix begins
		// at the first fix that arrives.
		if(mStartTrackingLocation == null) {
			mStartTrackingLocation = location;
		}

		if (mMenu != null) {
			MenuItem gpsStatus = mMenu.findItem(MenuHelper.MENUITEM_GPS_STATUS_ID);
			if (gpsStatus != null) {
				MenuHelper.onLocationChanged(gpsStatus, location);
			}
		}

		// Weak or missing accuracy fades the icon in. Good or excellent accuracy schedules a
		// fade-out after 5 s, but only while the icon is visible; the runnable checks the accuracy
		// again when it fires.
		switch(getLocationAccuracy(location)) {
			case GPS_ACCURACY_POOR: {
				setGPSSignalIndicatorWithAccuracy(GPS_ACCURACY_POOR);
				fadeGPSIndicatorIn();
			} break;

			case GPS_ACCURACY_FAIR: {
				setGPSSignalIndicatorWithAccuracy(GPS_ACCURACY_FAIR);
				fadeGPSIndicatorIn();
			} break;

			case GPS_ACCURACY_GOOD: {
				setGPSSignalIndicatorWithAccuracy(GPS_ACCURACY_GOOD);
				if(mIsGPSVisible) {
					mHandler.postDelayed(fadeOutGPSIndicatorRunnable, 5000);
				}
			} break;

			case GPS_ACCURACY_EXCELLENT: {
				setGPSSignalIndicatorWithAccuracy(GPS_ACCURACY_EXCELLENT);
				if(mIsGPSVisible) {
					mHandler.postDelayed(fadeOutGPSIndicatorRunnable, 5000);
				}
			} break;

			case GPS_ACCURACY_NONE:
			default: {
				setGPSSignalIndicatorWithAccuracy(GPS_ACCURACY_NONE);
				fadeGPSIndicatorIn();
			} break;
		}

		// Every fix refreshes the distances, and also the shot distance while tracking.
		bindScreen();
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	static AsyncTask<Integer, Void, Integer> clearMapFileCache = null;

	private void clearMapFileCache() {
		clearMapFileCache(false);
	}

	/**
	 * Without force, only regular files last modified more than seven days ago are deleted. With
	 * force, every entry in the directory is passed to delete.
	 */
	private void clearMapFileCache(boolean force) {

		// 7 days × 24 h × 3600 s × 1000 ms = 604,800,000 ms.
		long sevenDaysInMilliseconds = 604800000L;
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(new Date());
		long nowInMilliseconds = calendar.getTimeInMillis();

		File cacheDirectory = new File(Constants.ROUNDMEMORY_PATH);

		String[] files = cacheDirectory.list();

		if (files != null) {
			for (String f : files) {

				// The entry name is appended directly to ROUNDMEMORY_PATH, so that constant must
				// end with a separator for the path to point inside the directory.
				final File currentFile = new File(Constants.ROUNDMEMORY_PATH + f);

				// Example: a file modified 8 days ago is 691,200,000 ms old, which exceeds
				// 604,800,000, so it is deleted. A file modified 6 days ago is kept unless force
				// is set.
				if((force || (currentFile.isFile() && (nowInMilliseconds - currentFile.lastModified()) > sevenDaysInMilliseconds)))
					currentFile.delete();
			}
		}
	}

	private void getData(boolean getMaps) {

		// While the screen is paused or closing, nothing is queried, and mMapInfo and mMaps keep
		// their previous values.
		if (mIsClosing)
			return;

		// Without a fix, the query receives latitude and longitude 0.
		double latitude = 0, longitude = 0;
		if(mLastLocation != null) {
			latitude = mLastLocation.getLatitude();
			longitude = mLastLocation.getLongitude();
		}

		// Before the first layout pass this is 0, because a view has no height until it is
		// measured.
		int mapHeight = mAerialImageView.getHeight();

		// The map info is always refreshed. The heavier map list is only fetched when getMaps is
		// true, as bindScreen passes false.
		mMapInfo = MapInfo.findCurrent(mZoomLevel, (int)(mMapSize/1.5), (int)(mMapSize/1.5), mDensity, latitude, longitude, mX, mY);

		if (getMaps)
			mMaps = Map.findCurrent(mCurrentLoadingMapsForHoleIndex, mZoomLevel, (int)(mMapSize/1.5), (int)(mMapSize/1.5), mapHeight, mDensity);
	}

	private void bindOnce() {
		// Sets the hole number and the par-colored badge. These do not change while this screen
		// shows one hole.
		HoleStatHelper.bindHoleNumber(mHole.getHoleNumber(), mHoleNumber0, mHoleNumber1, mHoleNumber2);

		switch (mHoleStats.getPar()) {
			case 3:
				mHoleFrameLayout.setBackgroundResource(R.drawable.par_3);
				break;
			case 4:
				mHoleFrameLayout.setBackgroundResource(R.drawable.par_4);
				break;
			case 5:
				mHoleFrameLayout.setBackgroundResource(R.drawable.par_5);
				break;
			default:
				mHoleFrameLayout.setBackgroundResource(R.drawable.par_other);
				break;
		}

		String aerialSource = Round.getAerialSource();
		HoleRequestParams p = new HoleRequestParams();

		// Any source other than Google, compared ignoring case, gets a request token. The source
		// name itself is always passed on.
		if (!aerialSource.equalsIgnoreCase("Google")){
			p.token = "YOUR_BING_MAPS_KEY";

		}
		p.aerialSource = aerialSource;

		ArrayList<CoordD> layups = new ArrayList<CoordD>();
		mUserCoord = null;

		// Type 0 points become layup markers and type 1 becomes the golfer position; any other
		// type is ignored. If several type 1 points exist, the last one wins.
		for (MapPoint mapPoint : mMapInfo.getMapPoints()) {
			switch (mapPoint.getType()) {
				// layup
				case 0:
					layups.add(new CoordD(mapPoint.getX(), mapPoint.getY()));
					break;
				// user location
				case 1:
					mUserCoord = new CoordD(mapPoint.getX(), mapPoint.getY());
					break;
			}
		}

		CourseOverview courseOverview;
		// With more than one course in the round, holes 10 and above use the back course's
		// overview, and all other holes use the front course's overview.
		if (Round.getCoursesInUse() > 1 && mHole.getHoleNumber() > 9)
			courseOverview = CourseOverview.findById(Round.getCurrentBackCourseId());
		else
			courseOverview = CourseOverview.findById(Round.getCurrentFrontCourseId());

		ArrayList<CoordD> segments = new ArrayList<CoordD>();

		for (Position p2 : mMapInfo.getSegments())
			segments.add(new CoordD(p2.getLatitude(), p2.getLongitude()));

		p.driveway = new CoordD(courseOverview.getLatitude(), courseOverview.getLongitude());
		p.focused = Settings.find().getFocusView();
		p.greenBack = new CoordD(mMapInfo.getGreenBack().getLatitude(), mMapInfo.getGreenBack().getLongitude());
		p.greenDepth = mMapInfo.getGreenDepth();
		// The green bearing is converted with deg, so it is treated as radians.
		p.greenDirection = deg(mMapInfo.getGreenBearing());
		p.holeNumber = mHole.getHoleNumber();
		CoordD[] segmentsArr = new CoordD[segments.size()];
		p.segments = segments.toArray(segmentsArr);
		p.teebox = new CoordD(mMapInfo.getTeebox().getLatitude(), mMapInfo.getTeebox().getLongitude());
		p.truePointDirection = courseOverview.getTruePointBearing();
		p.truePointDistance = courseOverview.getTruePointDistance();
		// Only zoom 18 maps to ZoomLevel18. Any other value, including 17 after a failed load,
		// maps to ZoomLevel17.
		if (mZoomLevel == 18)
			p.zoomLevel = ZoomLevel.ZoomLevel18;
		else
			p.zoomLevel = ZoomLevel.ZoomLevel17;

		boolean metricSystem = Settings.find().getDistanceType() == 1 ? true : false;
		CoordD[] layupsArr = new CoordD[layups.size()];

		// The listener is attached before load, so an immediate success or failure reaches
		// onAerialImageLoadListener. On failure, that listener may call bindOnce again with a
		// lower zoom.
		mAerialImageView.setGolferCoord(mUserCoord);
		mAerialImageView.setImageLoadListener(onAerialImageLoadListener);
		mAerialImageView.load(p, layups.toArray(layupsArr), metricSystem, this);

	}

	private boolean mIsMapLoaded;
	private void bindScreen() {

		// Once the image has loaded, only the golfer marker is refreshed from new map info. Layup
		// points set in bindOnce stay as they were.
		if(mIsMapLoaded) {
			getData(false);
			mUserCoord = null;
			for (MapPoint mapPoint : mMapInfo.getMapPoints()) {
				switch (mapPoint.getType()) {
					// user location
					case 1:
						mUserCoord = new CoordD(mapPoint.getX(), mapPoint.getY());
						break;
				}
			}

			mAerialImageView.setGolferCoord(mUserCoord);
		}

		mAcquiringSatellites.setVisibility(View.INVISIBLE);
		mMilesTextView.setVisibility(View.INVISIBLE);
		mLongDistanceTextView.setVisibility(View.INVISIBLE);

		// Outside touch mode, the readout shows the distance from the latest fix to the first
		// target. In touch mode, it shows the distance to the touched point.
		if (!mTouchMode) {
			mLastLocation = getLastLocation();

			double latitude = 0, longitude = 0;
			if(mLastLocation != null) {
				latitude = mLastLocation.getLatitude();
				longitude = mLastLocation.getLongitude();

				mAcquiringSatellites.setVisibility(View.INVISIBLE);
				mMilesTextView.setVisibility(View.INVISIBLE);
				mLongDistanceTextView.setVisibility(View.INVISIBLE);
			} else {
				mAcquiringSatellites.setVisibility(View.VISIBLE);
				if (mGPSEnabled) {
					mAcquiringSatellites.setText(R.string.AcquiringSatellites);
				} else {
					// GPS not enabled
					mAcquiringSatellites.setText(R.string.GPSDisabled);
				}
			}

			// The first target returned is used as the center of the green. An empty list would
			// throw here.
			List<Target> originalData = Target.findCurrent(latitude, longitude);
			Target centerOfGreen = originalData.get(0);
			L.i(centerOfGreen.getDistance() + "");

			if (centerOfGreen.getShowDistance()) {
				mMilesTextView.setVisibility(View.INVISIBLE);
				mLongDistanceTextView.setVisibility(View.INVISIBLE);
				mCenterOfGreenTextView.setText(Integer.toString((int) centerOfGreen.getDistance()));
			} else {
				double miles;

				mMilesTextView.setVisibility(View.INVISIBLE);
				mLongDistanceTextView.setVisibility(View.INVISIBLE);

				mCenterOfGreenTextView.setText("");

				// When the target's distance is hidden, a long-distance readout appears only with
				// GPS on, a fix present, and a distance of 1000 or more.
				if (mGPSEnabled && mLastLocation != null) {
					if(centerOfGreen.getDistance() >= 1000) {
						mMilesTextView.setVisibility(View.VISIBLE);
						mLongDistanceTextView.setVisibility(View.VISIBLE);

						if (mSettings.getDistanceType() == 1) {
							miles = centerOfGreen.getDistance() / 1000.0;
							// Truncates to one decimal place. For example, 2500 yards / 1760 =
							// 1.4204, times 10 is 14.2, cast to 14, divided by 10 is 1.4. 2500
							// meters gives 2.5 km.
							miles = ((int) (miles * 10)) / 10.0;

							// Above 100, the whole number is shown with locale grouping. For
							// example, 200,000 yards is 113.6 miles, shown as 113.
							if (miles > 100.0) {
								mLongDistanceTextView.setText(NumberFormat.getInstance().format((int) miles) + "");
							} else {
								mLongDistanceTextView.setText(miles + "");
							}
							mMilesTextView.setText(R.string.KM);
						} else {
							miles = centerOfGreen.getDistance() / 1760.0;
							miles = ((int) (miles * 10)) / 10.0;

							if (miles > 100.0) {
								mLongDistanceTextView.setText(NumberFormat.getInstance().format((int) miles) + "");
							} else {
								mLongDistanceTextView.setText(miles + "");
							}
							mMilesTextView.setText(R.string.Miles);
						}
					}
				}
			}

		} else {
			// A zero distance to the green blanks the readout. A touch distance is only shown once
			// both the touched point and the golfer position are known.
			if (mMapInfo.getDistanceToGreen() == 0) {
				mCenterOfGreenTextView.setText("");
			}
			else {
				if(mLastTouchPoint != null && mUserCoord != null) {
					double f = AerialImagery.GISDistance(mUserCoord, mLastTouchPoint);
					if (Settings.find().getDistanceType() == 1) {
						mCenterOfGreenTextView.setText(String.format("%.0f", f));
					}
					else {
						// Multiplies by 1.09361 yards per meter, so the GIS distance is treated as
						// meters. For example, 100 m shows as 109.
						f = f * 1.09361;
						mCenterOfGreenTextView.setText(String.format("%.0f", f));
					}
				}
			}
		}

		// The distance from the start fix to the latest fix refreshes on every bind. It is
		// truncated to a whole number and blanked while either fix is missing.
		if(mIsInShotTrackingMode) {
			if(mStartTrackingLocation != null && mLastLocation != null) {
				mShotDistance = (int) Round.measureDistance(mStartTrackingLocation.getLatitude(),
						mStartTrackingLocation.getLongitude(),
						mLastLocation.getLatitude(),
						mLastLocation.getLongitude());
				mShotDistanceTextView.setText(Integer.toString(mShotDistance));
			} else {
				mShotDistanceTextView.setText("");
			}
		}
	}

	public void reloadAllAerialImages() {
		// Deletes every cached map file, then restarts this screen with its own intent so all
		// images download again, using a fade instead of the default transition.
		clearMapFileCache(true);
		startActivity(getIntent());
		finish();
		UIHelpers.safeOverridePendingTransition(this, android.R.anim.fade_in, android.R.anim.fade_out);
	}

	private void displayDistanceDialog(int clubId, int teeShotResultId) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		final String short_club_name = Club.findById(clubId).getShortName();
		final String tee_shot_result = TeeShotResult.getTextString(teeShotResultId);

		boolean metric = Settings.find().getDistanceType() == 1;
		final String distance_type = metric ? Core.string(R.string.Meters) : Core.string(R.string.Yards);

		alert.setTitle(R.string.LastSwingRecorded);
		// The message reads "club : result : distance unit". For example, a driver with result
		// text "Hit" and 230 yards reads "<short name> : Hit : 230 Yards".
		alert.setMessage(short_club_name + " : " + tee_shot_result + " : " + mShotDistance + " " + distance_type);
		alert.setPositiveButton(R.string.OK, onOkClicked);

		alert.show();
	}

	private void _onScrollToTargetRunMethod() {
		if (mTarget != null) {
		}
	}

	private boolean mTouchMode;
	private CoordD mLastTouchPoint;
	private int mX = -1, mY = -1;

	private int mCurrentLoadingMapsForHoleIndex;
	private Handler mHandler = new Handler();
	private boolean mIsClosing;

	private MapPoint mTarget;

	static double rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	/**
	 * Converts radians to degrees. For example, π/2 gives 90. bindOnce uses it for the green
	 * direction.
	 */
	static double deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}

	private int mMapSize;

	// *******************************************************************
	// Events
	// *******************************************************************

	private DialogInterface.OnClickListener onOkClicked = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
		}
	};

	private Runnable onScrollToTarget = new Runnable() {
		public void run() {
			_onScrollToTargetRunMethod();
		}
	};

	private View.OnClickListener onPreviousClicked = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// STATE_AERIAL is passed to the navigation helper for both the move and the close
			// decision.
			Intent intent = HoleNavigationHelper.movePrevious(getApplicationContext(), HoleNavigationHelper.STATE_AERIAL, mHole.getIsFirst());
			startActivity(intent);

			// The same first-hole flag decides whether this screen closes after the previous
			// screen has been started.
			if (HoleNavigationHelper.closeAfterMovePrevious(getApplicationContext(), HoleNavigationHelper.STATE_AERIAL, mHole.getIsFirst())) {
				finish();
			}
			UIHelpers.safeOverridePendingTransition(AerialMapActivity.this, R.anim.slide_in_left_fast, R.anim.slide_out_right_fast);
		}
	};

	private View.OnClickListener onNextClicked = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent = HoleNavigationHelper.moveNext(getApplicationContext(), HoleNavigationHelper.STATE_AERIAL, mHole.getIsLast());
			startActivity(intent);

			if (HoleNavigationHelper.closeAfterMoveNext(getApplicationContext(), HoleNavigationHelper.STATE_AERIAL, mHole.getIsLast())) {
				finish();
			}

			// With scoring enabled, the next screen appears without a slide animation.
			if (mSettings.getUseScoring()) {
				UIHelpers.safeOverridePendingTransition(AerialMapActivity.this, 0, 0);
			} else {
				UIHelpers.safeOverridePendingTransition(AerialMapActivity.this, R.anim.slide_in_right_fast, R.anim.slide_out_left_fast);
			}
		}
	};

	private View.OnClickListener onGPSClicked = new View.OnClickListener() {
		public void onClick(View v) {

			// Switching to the plain GPS screen happens only when the navigation helper allows a
			// mode change. It first turns aerial mode off, then replaces this screen.
			if (HoleNavigationHelper.canChangeGPSMode()) {
				HoleNavigationHelper.setAerialMode(false);

				Intent intent = GPSActivity.createIntent(getApplicationContext());
				startActivity(intent);
				finish();

				UIHelpers.safeOverridePendingTransition(AerialMapActivity.this, 0, 0);
			}
		}
	};

	private View.OnClickListener onScoreClicked = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent i = HoleSummaryActivity.createIntent(getApplicationContext());
			startActivity(i);
			finish();

			UIHelpers.safeOverridePendingTransition(AerialMapActivity.this, 0, 0);
		}
	};

	private Runnable unsetTouchMode = new Runnable() {
		public void run() {
			// Leaving touch mode rebinds, so the readout returns to the distance to the green from
			// GPS.
			mTouchMode = false;
			bindScreen();
		}
	};

	private View.OnClickListener onTrackShotClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideDropDownMenu(false);

			// Pushes the map down by the height of the tracking header, so the header does not
			// cover it.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mAerialImageView.getLayoutParams();
			lp.setMargins(0, mShotTrackRelativeLayout.getHeight(), 0, 0);
			mAerialImageView.setLayoutParams(lp);

			mButtonsCover.setVisibility(View.GONE);
			mScorecardButtonsRelativeLayout.setVisibility(View.GONE);

			disableMenu();
			mShotTrackRelativeLayout.setVisibility(View.VISIBLE);
			mDistanceToGreenRelativeLayout.setVisibility(View.GONE);
			mSwingTrackingButtonsLayout.setVisibility(View.VISIBLE);
			mSwingTrackingButtonsLayoutSecondary.setVisibility(View.GONE);
			mPicker.setVisibility(View.GONE);
			mAerialImageView.setVisibility(View.VISIBLE);

			// The shot starts at the latest fix and the distance resets to 0. bindScreen then
			// shows an empty or growing distance as fixes arrive.
			mStartTrackingLocation = mLastLocation;
			mShotDistance = 0;
			mIsInShotTrackingMode = true;

			bindScreen();
		}
	};

	// Drop Down Menu Events

	private View.OnClickListener onShowDropDownMenu = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Slides the whole content down by the menu's height. The menu is made visible as the
			// slide starts, and the overlay that catches outside taps appears when it ends.
			TranslateAnimation translate = new TranslateAnimation(0, 0, 0, mDropDownMenuLayout.getHeight());
			translate.setDuration(150);
			translate.setFillAfter(false);
			translate.setFillBefore(false);
			translate.setInterpolator(new DecelerateInterpolator());
			translate.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					mDropDownMenuLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mContentLayout.clearAnimation();
					mOverlayView.setVisibility(View.VISIBLE);

					ViewGroup.MarginLayoutParams parameters = (ViewGroup.MarginLayoutParams) mContentLayout.getLayoutParams();
					// The margins keep the content shifted by the menu height after the animation
					// ends, because setFillAfter is false. hideDropDownMenu resets both margins to
					// 0.
					parameters.bottomMargin = -mDropDownMenuLayout.getHeight();
					parameters.topMargin = mDropDownMenuLayout.getHeight();
				}
			});
			mContentLayout.startAnimation(translate);
		}
	};

	private View.OnClickListener onClickedOutsideDropdown = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideDropDownMenu(true);
		}
	};

	private View.OnClickListener onTakePhotoClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = PhotoCapture.createIntent(AerialMapActivity.this);
			startActivity(intent);
		}
	};

	private View.OnClickListener onAddNoteClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = HoleNotesActivity.createIntent(AerialMapActivity.this, Hole.findCurrent().getHoleNumber());
			startActivity(intent);
		}
	};

	private View.OnClickListener onShowScorecardClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = ScorecardActivity.createIntent(AerialMapActivity.this);
			startActivity(intent);
		}
	};

	private View.OnClickListener onClubAveragesClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = ClubAveragesActivity.createIntent(AerialMapActivity.this);
			startActivity(intent);
		}
	};

	private View.OnClickListener onTrackingHistoryClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = TrackingHistoryActivity.createIntent(AerialMapActivity.this);
			startActivity(intent);
		}
	};

	// *******************************************************************
	// Swing Tracking
	// *******************************************************************

	private View.OnClickListener onBackToTrackClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Put aerial image view back in place
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mAerialImageView.getLayoutParams();
			// Returns to tracking after the picker was shown. The map sits below the tracking
			// header, and the distance readout is hidden while tracking resumes.
			lp.addRule(RelativeLayout.BELOW, R.id.ShotTrackRelativeLayout);
			lp.addRule(RelativeLayout.ABOVE, R.id.ScorecardButtonsRelativeLayout);
			lp.setMargins(0, mShotTrackRelativeLayout.getHeight(), 0, 0);
			mAerialImageView.setLayoutParams(lp);

			mButtonsCover.setVisibility(View.GONE);
			mScorecardButtonsRelativeLayout.setVisibility(View.GONE);

			disableMenu();
			mShotTrackRelativeLayout.setVisibility(View.VISIBLE);
			mDistanceToGreenRelativeLayout.setVisibility(View.INVISIBLE);
			mSwingTrackingButtonsLayout.setVisibility(View.VISIBLE);
			mSwingTrackingButtonsLayoutSecondary.setVisibility(View.GONE);
			mPicker.setVisibility(View.GONE);
			mAerialImageView.setVisibility(View.VISIBLE);

			mIsInShotTrackingMode = true;

			bindScreen();
		}
	};

	private View.OnClickListener onDoneClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Swaps the map for the picker so the walked distance can be confirmed or corrected
			// before saving.
			mAerialImageView.setVisibility(View.GONE);
			mPicker.setVisibility(View.VISIBLE);

			mSwingTrackingButtonsLayout.setVisibility(View.GONE);
			mSwingTrackingButtonsLayoutSecondary.setVisibility(View.VISIBLE);

			// Initiate picker layout
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPicker.getLayoutParams();
			lp.addRule(RelativeLayout.BELOW, R.id.ShotTrackRelativeLayout);
			lp.addRule(RelativeLayout.ABOVE, R.id.ScorecardButtonsRelativeLayout);
			lp.setMargins(0, 0, 0, 0);
			mPicker.setLayoutParams(lp);

			// The picker components are built only once. Later visits reuse them and only change
			// the selection.
			if (mPicker.getComponentCount() == 0) {
				mPicker.addComponent(Core.string(R.string.Club));
				mPicker.addComponent(Core.string(R.string.Track));
				mPicker.addComponent(Core.string(R.string.Distance));

				bindClubs();
				bindShotLocation();
				bindDistance();
			}

			// Distance items hold 1 to 499 at indices 0 to 498, so a shot of d selects index d -
			// 1, e.g. 230 selects index 229. A distance of 0, or one above the item count,
			// falls back to index 0, which is distance 1.
			if (mShotDistance > 0 && mShotDistance <= mPicker.getItemCount(DISTANCE)) {
				mPicker.selectItem(DISTANCE, mShotDistance - 1);
			} else {
				mPicker.selectItem(DISTANCE, 0);
			}

			// Tracking stops here, so further fixes no longer change mShotDistance before it is
			// saved.
			mIsInShotTrackingMode = false;
			disableMenu();
		}
	};

	private void bindClubs() {
		mPicker.removeAllItemsFromComponent(CLUB);

		List<Club> clubs = Club.findActive();
		for (Club item : clubs) {
			mPicker.addItem(CLUB, new PickerItem(getApplicationContext(), item.getShortName(), (int) item.getId(), 0, false));
		}

		// With no active clubs, the column is marked N/A and holds one item with id -1.
		// onSaveClicked then saves club 0.
		if (clubs.size() == 0) {
			mPicker.setComponentNA(CLUB, true);
			mPicker.addItem(CLUB, new PickerItem(getApplicationContext(), Core.string(R.string.NA), -1, 0, false));
		}

		// Selects the first club. The index chosen here must match the order of Club.findActive,
		// because onSaveClicked looks the club up by this index.
		mPicker.selectItem(CLUB, 0);
		mPicker.layout(0, 0, 0, 0);
	}

	private void bindShotLocation() {
		mPicker.removeAllItemsFromComponent(LOCATION);

		int icon;

		List<TeeShotResult> teeResults = TeeShotResult.findAll();
		for (TeeShotResult item : teeResults) {
			icon = getIconId(item.getId());
			mPicker.addItem(LOCATION, new PickerItem(getApplicationContext(), "", item.getId(), icon, false));
		}

		// Selects the third tee-shot result by default. onSaveClicked reads the result back by
		// index from TeeShotResult.findAll, so both lists must share the same order.
		mPicker.selectItem(LOCATION, 2);
		mPicker.layout(0, 0, 0, 0);
	}

	private void bindDistance() {
		mPicker.removeAllItemsFromComponent(DISTANCE);

		// Initiate distance adapter
		ArrayList<View> items = new ArrayList<View>(500);

		// Adds 499 items, for distances 1 to 499 at indices 0 to 498. The item count is what
		// onDoneClicked checks the walked distance against.
		for (int x = 1; x < 500; x++) {
			items.add(new PickerItem(getApplicationContext(), "" + x, x, 0, false));
		}

		mPicker.addItems(DISTANCE, items);
		mPicker.layout(0, 0, 0, 0);
	}

	/**
	 * Result ids 0 to 4 map to the short, left, hit, right and long icons. Any other id gets 0,
	 * meaning no icon.
	 */
	private int getIconId(int tShotResultId) {
		int icon = 0;
		switch (tShotResultId) {
			case 0:
				icon = R.drawable.score_select_short;
				break;
			case 1:
				icon = R.drawable.score_select_left;
				break;
			case 2:
				icon = R.drawable.score_select_hit;
				break;
			case 3:
				icon = R.drawable.score_select_right;
				break;
			case 4:
				icon = R.drawable.score_select_long;
				break;
		}

		return icon;
	}

	private boolean mIsGPSVisible;
	private boolean mIndicatorFadingOut;
	private boolean mIndicatorFadingIn;

	Animation.AnimationListener onFadeOutAnimationComplete = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mIsGPSVisible = false;
			mIndicatorFadingOut = false;
		}
	};

	Animation.AnimationListener onFadeInAnimationComplete = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mIsGPSVisible = true;
			mIndicatorFadingIn = false;
		}
	};

	private Runnable fadeOutGPSIndicatorRunnable = new Runnable() {
		public void run() {
			// Fades out only if accuracy is still good or excellent when the delay ends. A fix
			// that has since weakened keeps the icon shown.
			if(getLocationAccuracy(mLastLocation) >= GPS_ACCURACY_GOOD)
				fadeGPSIndicatorOut(false);
		}
	};

	private View.OnClickListener onGPSIconClicked = new View.OnClickListener() {
		public void onClick(View v) {
			// Tapping a hidden icon shows it and schedules the usual 5 s fade-out. Taps on a
			// visible icon are ignored.
			if(!mIsGPSVisible) {
				fadeGPSIndicatorIn();
				mHandler.postDelayed(fadeOutGPSIndicatorRunnable, 5000);
			}
		}
	};

	private void fadeGPSIndicatorOut(boolean delay) {
		// Runs when the icon is visible and not already fading out, or when it is mid fade-in,
		// which gets reversed. mIsGPSVisible only turns false when the fade-out ends.
		if( (mIsGPSVisible && !mIndicatorFadingOut) ||
			(mIndicatorFadingIn)) {
			mGPSSignalImageView.clearAnimation();
			mIndicatorFadingOut = true;
			mIndicatorFadingIn = false;
			Animation fadeOutAnimation = new AlphaAnimation(1, 0);
			fadeOutAnimation.setDuration(1000);

			// With delay set, the fade waits 5 s before starting. fadeOutGPSIndicatorRunnable
			// passes false, because it was already posted with a 5 s delay.
			if(delay)
				fadeOutAnimation.setStartOffset(5000);

			fadeOutAnimation.setFillAfter(true);
			fadeOutAnimation.setAnimationListener(onFadeOutAnimationComplete);

			mGPSSignalImageView.startAnimation(fadeOutAnimation);
		}
	}

	private void fadeGPSIndicatorIn() {
		// The mirror of fadeGPSIndicatorOut: it runs when the icon is hidden and not already
		// fading in, or when it is mid fade-out. setFillAfter keeps the final opacity after the
		// animation ends.
		if( (!mIsGPSVisible && !mIndicatorFadingIn) ||
			(mIndicatorFadingOut)) {
			mGPSSignalImageView.clearAnimation();
			mIndicatorFadingOut = false;
			mIndicatorFadingIn = true;
			Animation fadeInAnimation = new AlphaAnimation(0, 1);
			fadeInAnimation.setDuration(1000);
			fadeInAnimation.setFillAfter(true);
			fadeInAnimation.setAnimationListener(onFadeInAnimationComplete);

			mGPSSignalImageView.startAnimation(fadeInAnimation);
		}
	}

	private View.OnClickListener onManualEntryClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mAerialImageView.setVisibility(View.GONE);
			mPicker.setVisibility(View.VISIBLE);

			mSwingTrackingButtonsLayout.setVisibility(View.GONE);
			mSwingTrackingButtonsLayoutSecondary.setVisibility(View.VISIBLE);

			// Initiate picker layout
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPicker.getLayoutParams();
			lp.addRule(RelativeLayout.BELOW, R.id.ShotTrackRelativeLayout);
			lp.addRule(RelativeLayout.ABOVE, R.id.ScorecardButtonsRelativeLayout);
			lp.setMargins(0, 0, 0, 0);
			mPicker.setLayoutParams(lp);

			if (mPicker.getComponentCount() == 0) {
				mPicker.addComponent(Core.string(R.string.Club));
				mPicker.addComponent(Core.string(R.string.Track));
				mPicker.addComponent(Core.string(R.string.Distance));

				bindClubs();
				bindShotLocation();
				bindDistance();
			}

			// Manual entry ignores any walked distance and selects index 174, which is 175 in the
			// chosen unit.
			mPicker.selectItem(DISTANCE, 174);

			disableMenu();
		}
	};

	private View.OnClickListener onSaveClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Put aerial image view back
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mAerialImageView.getLayoutParams();
			lp.addRule(RelativeLayout.BELOW, R.id.DistanceToGreenRelativeLayout);
			lp.addRule(RelativeLayout.ABOVE, R.id.ScorecardButtonsRelativeLayout);
			lp.setMargins(0, 0, 0, 0);
			mAerialImageView.setLayoutParams(lp);

			int club_id;
			int direction;

			mButtonsCover.setVisibility(View.GONE);
			mScorecardButtonsRelativeLayout.setVisibility(View.VISIBLE);

			// Show our old layout
			enableMenu();
			mShotTrackRelativeLayout.setVisibility(View.INVISIBLE);
			mDistanceToGreenRelativeLayout.setVisibility(View.VISIBLE);
			mPicker.setVisibility(View.GONE);
			mAerialImageView.setVisibility(View.VISIBLE);

			// Notify that it's no longer on swing tracking mode
			mIsInShotTrackingMode = false;

			// The saved distance is read from the picker, not from GPS. Index i means i + 1, so
			// index 229 saves 230.
			mShotDistance = mPicker.getSelectedItemIndex(DISTANCE) + 1;

			if (Club.findActive().size() > 0) {
				// The club is found at the picker's index in a fresh Club.findActive list, so the
				// club column must have been bound from that same list.
				club_id = ((Club) Club.findActive().get(mPicker.getSelectedItemIndex(CLUB))).getId();
			} else {
				club_id = 0;
			}

			List<TeeShotResult> teeResults = TeeShotResult.findAll();
			direction = teeResults.get(mPicker.getSelectedItemIndex(LOCATION)).getId();

			PlayerScore playerScore = PlayerScore.findByPlayerIndex(0);
			// The player's tee-shot club and result are set only if the hole score has no tee-shot
			// result yet. The shot itself is always added.
			if(!playerScore.getHoleScore().getHasTeeShotResult()) {
				PlayerScore.setTeeShotClub(0, club_id);
				PlayerScore.setTeeShotResult(0, direction);
			}

			// The shot write sits between the begin and end transaction calls. It records both the
			// start fix and the latest fix, either of which may be null.
			Core.beginDatabaseTransaction();
			Shot.addShot(club_id, direction, mShotDistance, mStartTrackingLocation, mLastLocation);
			Core.endDatabaseTransaction();

			displayDistanceDialog(club_id, direction);
		}
	};

	private View.OnClickListener onDontSaveClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Restores the normal layout without writing anything, so the walked distance is
			// discarded.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mAerialImageView.getLayoutParams();
			lp.addRule(RelativeLayout.BELOW, R.id.DistanceToGreenRelativeLayout);
			lp.addRule(RelativeLayout.ABOVE, R.id.ScorecardButtonsRelativeLayout);
			lp.setMargins(0, 0, 0, 0);
			mAerialImageView.setLayoutParams(lp);

			mButtonsCover.setVisibility(View.GONE);
			mScorecardButtonsRelativeLayout.setVisibility(View.VISIBLE);

			// Show our old layout
			enableMenu();
			mShotTrackRelativeLayout.setVisibility(View.INVISIBLE);
			mDistanceToGreenRelativeLayout.setVisibility(View.VISIBLE);
			mPicker.setVisibility(View.GONE);
			mAerialImageView.setVisibility(View.VISIBLE);

			// Notify that it's no longer on swing tracking mode
			mIsInShotTrackingMode = false;
		}
	};

	// Aerial Loading

	private AerialImageView.ImageLoadListener onAerialImageLoadListener = new AerialImageView.ImageLoadListener() {

		@Override
		public void onAerialImageLoaded() {
			mLoadingMapTextView.setVisibility(View.GONE);
			mProgressView.setVisibility(View.GONE);
			mErrorLoadingTextView.setVisibility(View.GONE);
			// Marks the image as loaded, so bindScreen starts moving the golfer marker. The
			// downloader is restarted with the view's current size.
			mIsMapLoaded = true;

			AerialImageBackgroundDownloader.getSharedInstance().start(mAerialImageView.getHeight(),
					mAerialImageView.getWidth(), mDensity);
		}

		@Override
		public void onAerialImageLoadError() {
			// Retry one zoom level further out before giving up
			if(--mZoomLevel < 17) {
				mLoadingMapTextView.setVisibility(View.GONE);
				mProgressView.setVisibility(View.GONE);
				mErrorLoadingTextView.setVisibility(View.VISIBLE);
				mIsMapLoaded = false;
			} else {
				bindOnce();
			}
		}
	};

	private void hideDropDownMenu(boolean animate) {
		// With animate false, the duration is 0, and the margins and visibility are still reset
		// through the end callback.
		TranslateAnimation translate = new TranslateAnimation(0, 0, 0, -mDropDownMenuLayout.getHeight());
		translate.setDuration(animate ? 150 : 0);
		translate.setFillAfter(false);
		translate.setFillBefore(false);
		translate.setInterpolator(new DecelerateInterpolator());
		translate.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mContentLayout.clearAnimation();
				mOverlayView.setVisibility(View.GONE);
				mDropDownMenuLayout.setVisibility(View.GONE);

				// Makes the hole badge clickable again so the menu can be reopened.
				mHoleFrameLayout.setClickable(true);

				ViewGroup.MarginLayoutParams parameters = (ViewGroup.MarginLayoutParams) mContentLayout.getLayoutParams();
				parameters.bottomMargin = 0;
				parameters.topMargin = 0;
			}
		});
		mContentLayout.startAnimation(translate);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Request code 0 carries camera results. Only RESULT_OK passes the data on; other results
		// are just logged.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				Round.capturedPicture(this, data);
			} else if (resultCode == RESULT_CANCELED) {
				L.i("user cancelled taking photo/camera");
			} else {
				L.i("image capture failed from camera");
			}
		}
	}

	// touch point added to map

	@Override
	public void onTouchPointCoordChanged(double lat, double lon) {
		// The first touch enters touch mode and rebinds. Later touches only update the readout,
		// and the pending exit from touch mode is removed until the next finger lift posts it
		// again.
		if(!mTouchMode) {
			mTouchMode = true;
			bindScreen();
		}

		mHandler.removeCallbacks(unsetTouchMode);

		mLastTouchPoint = new CoordD(lat, lon);
		// Measures from the golfer position to the touched point. The result is rounded to whole
		// meters, or converted to yards first when the distance type is not 1.
		double f = AerialImagery.GISDistance(mUserCoord, mLastTouchPoint);

		if(Settings.find().getDistanceType() == 1)
			mCenterOfGreenTextView.setText(String.format("%.0f", f));
		else {
			f = f * 1.09361;
			mCenterOfGreenTextView.setText(String.format("%.0f", f));
		}
	}

	public void startSwingTracking() {
		// Enters tracking mode as the drop-down Track Shot item does. The null view is ignored by
		// that listener.
		onTrackShotClicked.onClick(null);
	}
}
