/*
 * Drives the per-hole GPS distance screen, which shows the distance to the center of the green and
 * a sorted list of other targets, and also handles shot tracking. Location fixes from the shared
 * application object reach onLocationChanged, which updates the signal indicator and calls
 * bindScreen; bindScreen reloads the current hole and its targets and, while tracking, the
 * distance from the start location. Tracking goes track → Done (a club/result/distance picker) →
 * Save or Don't Save, and the boolean mIsInShotTrackingMode plus view visibility carry that state
 * between the click handlers. A drop-down menu slides the content down and back up by changing its
 * margins. In the lite app no location listener is added and the distance views are hidden.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.layout.GpsListItemViewHolder;
import com.dalnotia.golfshotlibrary.layout.HoleNavigationHelper;
import com.dalnotia.golfshotlibrary.layout.HoleStatHelper;
import com.dalnotia.golfshotlibrary.layout.IObjectListAdapterConnector;
import com.dalnotia.golfshotlibrary.layout.MenuHelper;
import com.dalnotia.golfshotlibrary.layout.ObjectListAdapter;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.models.Club;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Hole;
import com.dalnotia.golfshotlibrary.models.HoleStats;
import com.dalnotia.golfshotlibrary.models.PlayerScore;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.models.Shot;
import com.dalnotia.golfshotlibrary.models.Target;
import com.dalnotia.golfshotlibrary.models.TeeShotResult;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;
import com.dalnotia.golfshotlibrary.utility.L;
import com.dalnotia.golfshotlibrary.views.PickerItem;
import com.dalnotia.golfshotlibrary.views.PickerView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts both as the location listener, registered in onResume and removed in onPause, and as the
 * connector that binds Target rows for the ObjectListAdapter created in bindScreen.
 */
public class GPSActivity extends BaseActivity implements LocationListener, IObjectListAdapterConnector<Target, GpsListItemViewHolder> {

	// constants used to look up picker components by array index
	private static final int CLUB = 0;
	/**
	 * Picker component indexes, in the order the components are added in onDoneClicked and
	 * onManualEntryClicked.
	 */
	private static final int LOCATION = 1;
	private static final int DISTANCE = 2;
	
	// various accuracies used to select the proper gps signal icon
	private static final int GPS_ACCURACY_NONE = 0;
	/**
	 * The accuracy levels ascend from NONE to EXCELLENT, so fadeOutGPSIndicatorRunnable can test
	 * ">= GPS_ACCURACY_GOOD" to mean good or excellent.
	 */
	private static final int GPS_ACCURACY_POOR = 1;
	private static final int GPS_ACCURACY_FAIR = 2;
	private static final int GPS_ACCURACY_GOOD = 3;
	private static final int GPS_ACCURACY_EXCELLENT = 4;

	// UI elements for the buttons at the bottom of the screen
	private Button mAerialButton;
	private Button mGPSButton;
	private Button mScoreButton;
	private Button mDoneButton;

	private FrameLayout mHoleFrameLayout;
	private TextView mHoleNumber0, mHoleNumber1, mHoleNumber2;
	private TextView mCenterOfGreenTextView;
	private TextView mAcquiringSatellites;
	private TextView mMilesTextView;
	private TextView mLongDistanceTextView;
	private ListView mListView;
	private ImageButton mPreviousButton;
	private ImageButton mNextButton;
	private ImageView mGPSSignalImageView;
	private TextView mShotDistanceTextView;
	private View mShotTrackRelativeLayout;
	private View mDistanceToGreenRelativeLayout;
	private PickerView mPicker;
	private Button mManualEntryButton;
	private Button mSaveButton;
	private Button mDontSaveButton;
	private Button mTrackButton;
	private LinearLayout mSwingTrackingButtonsLayout;
	private LinearLayout mSwingTrackingButtonsLayoutSecondary;
	private ImageView mTrackShotButton, mTakePhotoButton, mAddNoteButton, mScorecardButton;
	private Button mClubAveragesButton, mTrackingHistoryButton;

	/**
	 * Null until onCreateOptionsMenu succeeds, so disableMenu and enableMenu do nothing before
	 * that or while no menu was created.
	 */
	private Menu mMenu;
	private Hole mHole;
	private Settings mSettings;
	/**
	 * Latest fix seen; written by onResume, bindScreen (from the application) and
	 * onLocationChanged, and read as the end point of a tracked shot.
	 */
	private Location mLastLocation;
	/**
	 * Where the current tracked shot began; reset to mLastLocation when tracking starts, or taken
	 * from the first fix in onLocationChanged if it was null then.
	 */
	private Location mStartTrackingLocation;
	/**
	 * Only refreshed in onResume, so bindScreen's "GPS disabled" text reflects the provider state
	 * at the last resume.
	 */
	private boolean mGPSEnabled;
	
	// whether the screen is currently in shot tracking mode
	private boolean mIsInShotTrackingMode;
	
	// this caches the shot distance from the last swing track
	private int mShotDistance;
	
	private RelativeLayout mContentLayout;
	private LinearLayout mDropDownMenuLayout;
	private LinearLayout mButtonsCover;
	private RelativeLayout mScorecardButtonsRelativeLayout;
	private View mOverlayView;
	
	/**
	 * Created on the UI thread in field initialization, so the delayed fade-out runnables posted
	 * to it run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, GPSActivity.class);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gps, false);

		// grab a few controls on the view for easy access later
		mCenterOfGreenTextView = (TextView) findViewById(R.id.CenterOfGreenTextView);
		mShotDistanceTextView = (TextView) findViewById(R.id.ShotDistanceTextView);
		mHoleFrameLayout = (FrameLayout) findViewById(R.id.HoleFrameLayout);
		mHoleNumber0 = (TextView) findViewById(R.id.HoleNumberTextView0);
		mHoleNumber1 = (TextView) findViewById(R.id.HoleNumberTextView1);
		mHoleNumber2 = (TextView) findViewById(R.id.HoleNumberTextView2);
		mListView = (ListView) findViewById(R.id.TargetList);
		mPreviousButton = (ImageButton) findViewById(R.id.PreviousButton);
		mNextButton = (ImageButton) findViewById(R.id.NextButton);
		mAerialButton = (Button) findViewById(R.id.AerialButton);
		mGPSButton = (Button) findViewById(R.id.GPSButton);
		mScoreButton = (Button) findViewById(R.id.ScoreButton);
		mDoneButton = (Button) findViewById(R.id.DoneButton);
		mShotTrackRelativeLayout = findViewById(R.id.ShotTrackRelativeLayout);
		mDistanceToGreenRelativeLayout = findViewById(R.id.DistanceToGreenRelativeLayout);
		mAcquiringSatellites = (TextView) findViewById(R.id.AcquiringSatellites);
		mMilesTextView = (TextView) findViewById(R.id.MilesTextView);
		mLongDistanceTextView = (TextView) findViewById(R.id.LongDistanceTextView);
		mGPSSignalImageView = (ImageView) findViewById(R.id.GPSSignalImageView);
		mPicker = (PickerView) findViewById(R.id.InputPickerView);
		mSwingTrackingButtonsLayout = (LinearLayout) findViewById(R.id.SwingTrackingButtonsLayout);
		mSwingTrackingButtonsLayoutSecondary = (LinearLayout) findViewById(R.id.SwingTrackingButtonsLayoutSecondary);
		mManualEntryButton = (Button) findViewById(R.id.ManualEntryButton);
		mSaveButton = (Button) findViewById(R.id.SaveButton);
		mTrackButton = (Button) findViewById(R.id.TrackButton);
		mDontSaveButton = (Button) findViewById(R.id.DontSaveButton);
		mOverlayView = findViewById(R.id.OverlayView);
		mDropDownMenuLayout = (LinearLayout) findViewById(R.id.DropDownMenuLayout);
		mTrackShotButton = (ImageView) findViewById(R.id.TrackShotButton);
		mTakePhotoButton = (ImageView) findViewById(R.id.TakePhotoButton);
		mAddNoteButton = (ImageView) findViewById(R.id.AddNoteButton);
		mScorecardButton = (ImageView) findViewById(R.id.ShowScorecardButton);
		mClubAveragesButton = (Button) findViewById(R.id.ClubAveragesButton);
		mTrackingHistoryButton = (Button) findViewById(R.id.TrackingHistoryButton);
		mContentLayout = (RelativeLayout) findViewById(R.id.ContentRelativeLayout);
		mButtonsCover = (LinearLayout) findViewById(R.id.ButtonsCover);
		mScorecardButtonsRelativeLayout = (RelativeLayout) findViewById(R.id.ScorecardButtonsRelativeLayout);

		// set all of our event handlers
		mPreviousButton.setOnClickListener(onPreviousClicked);
		mNextButton.setOnClickListener(onNextClicked);
		mAerialButton.setOnClickListener(onAerialClicked);
		mScoreButton.setOnClickListener(onScoreClicked);
		mDoneButton.setOnClickListener(onDoneClicked);
		mHoleFrameLayout.setOnClickListener(onShowDropDownMenu);
		mManualEntryButton.setOnClickListener(onManualEntryClicked);
		mSaveButton.setOnClickListener(onSaveClicked);
		mTrackButton.setOnClickListener(onBackToTrackClicked);
		mDontSaveButton.setOnClickListener(onDontSaveClicked);
		mGPSSignalImageView.setOnClickListener(onGPSIconClicked);
		mOverlayView.setOnClickListener(onClickedOutsideDropdown);
		mTrackShotButton.setOnClickListener(onTrackShotClicked);
		mTakePhotoButton.setOnClickListener(onTakePhotoClicked);
		mAddNoteButton.setOnClickListener(onAddNoteClicked);
		mScorecardButton.setOnClickListener(onShowScorecardClicked);
		mClubAveragesButton.setOnClickListener(onClubAveragesClicked);
		mTrackingHistoryButton.setOnClickListener(onTrackingHistoryClicked);
		// set up the on click states for the drop down menu
        mTrackShotButton.setOnTouchListener(onTopMenuButtonTouched);
        mTakePhotoButton.setOnTouchListener(onTopMenuButtonTouched);
        mAddNoteButton.setOnTouchListener(onTopMenuButtonTouched);
        mScorecardButton.setOnTouchListener(onTopMenuButtonTouched);
        
		// set our score card view to be 200 alpha
		mScorecardButtonsRelativeLayout.getBackground().setAlpha(200);

		// this will hide the score button if scoring is not in use
		mScoreButton.setVisibility(HoleNavigationHelper.isScoringInUse() ? View.VISIBLE : View.GONE);

		// set the AerialButton text to the all caps version of our current string
		mAerialButton.setText(mAerialButton.getText().toString().toUpperCase());

		// The indicator starts fully visible with no animation, so the fade state begins as
		// visible and neither fading in nor out.
		mIsGPSVisible = true;
		
		// find our settings model object
		mSettings = Settings.find();

		// bind the view with our data
		bindScreen();

		// Callers that want tracking to start at once pass this extra; startSwingTracking needs
		// the views and bindScreen above to be set up first.
		if (getIntent().getBooleanExtra("ForShotTracking", false)) {
			startSwingTracking();
		}
	}

	/**
	 * Maps one of the GPS_ACCURACY_* levels to its drawable; any value outside POOR..EXCELLENT,
	 * including NONE, shows the "none" image.
	 */
	private void setGPSSignalIndicatorWithAccuracy(int accuracy) {
		switch (accuracy) {
		case GPS_ACCURACY_EXCELLENT:
			mGPSSignalImageView.setImageResource(R.drawable.gps_indicator_excellent);
			break;
		case GPS_ACCURACY_GOOD:
			mGPSSignalImageView.setImageResource(R.drawable.gps_indicator_good);
			break;
		case GPS_ACCURACY_FAIR:
			mGPSSignalImageView.setImageResource(R.drawable.gps_indicator_fair);
			break;
		case GPS_ACCURACY_POOR:
			mGPSSignalImageView.setImageResource(R.drawable.gps_indicator_poor);
			break;
		default:
			mGPSSignalImageView.setImageResource(R.drawable.gps_indicator_none);
			break;
		}
	}

	/**
	 * Buckets Location.getAccuracy (meters) into a level: for example 8 m gives EXCELLENT, 15 m
	 * GOOD, 30 m FAIR and 40 m POOR, while a null location or one without accuracy stays NONE.
	 */
	private int getLocationAccuracy(Location location) {
		int accuracy = GPS_ACCURACY_NONE;

		if (location != null && location.hasAccuracy()) {
			float locationAccuracy = location.getAccuracy();

			if (locationAccuracy <= 10) {
				accuracy = GPS_ACCURACY_EXCELLENT;
			} else if (locationAccuracy <= 22) {
				accuracy = GPS_ACCURACY_GOOD;
			} else if (locationAccuracy <= 34) {
				accuracy = GPS_ACCURACY_FAIR;
			} else {
				accuracy = GPS_ACCURACY_POOR;
			}
		}

		return accuracy;
	}

	private Location getLastLocation() {
		return GolfshotGPSApplication.getSharedApplication().getLocation();
	}

	private boolean getGPSEnabled() {
		return GolfshotGPSApplication.getSharedApplication().isLocationProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	private void disableMenu() {
		if (mMenu != null) {
			mMenu.setGroupEnabled(0, false);
		}
	}

	private void enableMenu() {
		if (mMenu != null) {
			mMenu.setGroupEnabled(0, true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false while tracking keeps the options menu from being shown; mMenu is only
		// kept when MenuHelper builds the menu.
		if (!mIsInShotTrackingMode && MenuHelper.createMenu(menu, getApplicationContext(), this, Round.getTotalHoleCount())) {
			mMenu = menu;

			return true;
		}

		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Settings are re-read on every resume, so the distance units and scoring flag reflect the
		// stored values at that point.
		mSettings = Settings.find();

		if (!Core.isLiteApp()) {
			// listen for location changes
			GolfshotGPSApplication.getSharedApplication().addLocationListener(this);
			// Seeds the last fix from the application right away so the indicator and distances
			// can show before the next location callback.
			mLastLocation = GolfshotGPSApplication.getSharedApplication().getLocation();
			mGPSEnabled = getGPSEnabled();
	
			// make sure the user is aware of the gps status
			if (!mGPSEnabled) {
				Toast.makeText(this, R.string.PleaseEnableGPS, Toast.LENGTH_LONG).show();
			}
	
			if (mLastLocation != null) {
				setGPSSignalIndicatorWithAccuracy(getLocationAccuracy(mLastLocation));
			} 
		}
		
		// Closes the drop-down instantly, with a zero-length animation, so the screen never comes
		// back with the menu open.
		hideDropDownMenu(false);
		
		bindScreen();

		// mHole is only set inside bindScreen, so this logging must follow the call above.
		EventLog.logPageView(this.getClass(), mHole.getHoleNumber());
	}

	@Override
	protected void onPause() {
		if (!Core.isLiteApp()) {
			// Mirrors the lite-app check in onResume, so the listener is only removed when it was
			// added.
			GolfshotGPSApplication.getSharedApplication().removeLocationListener(this);
		}
		
		super.onPause();
	}

	/**
	 * Rebuilds everything on screen from the model; called on create, on resume, on every location
	 * change and when tracking starts or resumes. The first target from Target.findCurrent is
	 * treated as the center of the green and the rest feed the list.
	 */
	private void bindScreen() {
		mHole = Hole.findCurrent();

		if (!Core.isLiteApp()) {

			// Par colors the hole badge: 3, 4 and 5 each get their own background, and any other
			// par gets par_other.
			HoleStats holeStats = HoleStats.find(0);

			// bind hole number
			HoleStatHelper.bindHoleNumber(mHole.getHoleNumber(), mHoleNumber0, mHoleNumber1, mHoleNumber2);
			
			// set background for the hole number icon based on the par of the hole
			switch (holeStats.getPar()) {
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
			}
	
			double latitude = 0.0, longitude = 0.0;
			
			// if there is a GPS signal lock in on the position
			mLastLocation = getLastLocation();
			// Only fixes from the GPS provider count; otherwise latitude and longitude stay 0.0
			// and the "acquiring" or "GPS disabled" text is shown depending on mGPSEnabled.
			if (mLastLocation != null && mLastLocation.getProvider().equals(LocationManager.GPS_PROVIDER)) {
				latitude = mLastLocation.getLatitude();
				longitude = mLastLocation.getLongitude();
				mMilesTextView.setVisibility(View.INVISIBLE);
				mAcquiringSatellites.setVisibility(View.INVISIBLE);
				mLongDistanceTextView.setVisibility(View.INVISIBLE);
			} else {
				mAcquiringSatellites.setVisibility(View.VISIBLE);
				if (mGPSEnabled) {
					mAcquiringSatellites.setText(R.string.AcquiringSatellites);
				} else {
					mAcquiringSatellites.setText(R.string.GPSDisabled);
				}		
			}
			
			List<Target> list = Target.findCurrent(latitude, longitude);
	
			// set the center of the green
			Target centerOfGreen = list.get(0);
			// When the green distance is shown as a number, the long-distance views are hidden;
			// when it is not shown, they appear only with GPS enabled, a fix present and a
			// distance of at least 1000.
			if (centerOfGreen.getShowDistance()) {
				mMilesTextView.setVisibility(View.INVISIBLE);
				mLongDistanceTextView.setVisibility(View.INVISIBLE);
				mCenterOfGreenTextView.setText(Integer.toString((int) centerOfGreen.getDistance()));
			} else {
				mMilesTextView.setVisibility(View.INVISIBLE);
				mLongDistanceTextView.setVisibility(View.INVISIBLE);
				mCenterOfGreenTextView.setText("");
				if (mGPSEnabled && mLastLocation != null && centerOfGreen.getDistance() >= 1000) {
					mMilesTextView.setVisibility(View.VISIBLE);
					mLongDistanceTextView.setVisibility(View.VISIBLE);
					// Distance type 1 is treated as metric, as in displayDistanceDialog, so the
					// distance is divided by 1000 for kilometers and otherwise by 1760 for miles.
					if (mSettings.getDistanceType() == 1) {
						// Truncates to one decimal: 2345 gives 2.345, then 23.45, then the int 23,
						// then 2.3 km.
						double kilo = ((int) ((centerOfGreen.getDistance()/1000.0)*10))/10.0;
						if (kilo > 100.0)
							mLongDistanceTextView.setText(NumberFormat.getInstance().format((int)kilo) + "");
						else
							mLongDistanceTextView.setText(kilo + "");
						mMilesTextView.setText(R.string.KM);
					} else {
						// Same truncation in miles: 2345 / 1760 = 1.332, then 13.32, then 13, then
						// 1.3; above 100, for example 102.2, only the whole part "102" is shown,
						// through a locale number format.
						double miles = ((int) ((centerOfGreen.getDistance()/1760.0)*10))/10.0;
						if (miles > 100.0)
							mLongDistanceTextView.setText(NumberFormat.getInstance().format((int)miles) + "");
						else
							mLongDistanceTextView.setText(miles + "");
						mMilesTextView.setText(R.string.Miles);
					}
				}
			}
			
			List<Target> sortedList = new ArrayList<Target>();
			
			// get the list of targets minus the center of green target
			for (int index = 1; index < list.size(); index++) {
				sortedList.add(list.get(index));
			}
	
			// sort the list based on comparable interface
			Collections.sort(sortedList);
	
			// figure out the show distance state on each list item
			// only the first few should have show distance set, so any below that unset if it is set
			boolean hide = false;
			// Once one target in sorted order has its distance hidden, every later target is
			// hidden too; for example shown flags [true, true, false, true] become [true, true,
			// false, false].
			for (Target target : sortedList) {
				if (!target.getShowDistance()) {
					hide = true;
				}
				if (hide) {
					target.setShowDistance(false);
				}
			}
	
			// if we don't already have an adapter
			@SuppressWarnings("unchecked")
			ObjectListAdapter<Target, GpsListItemViewHolder> adapter = (ObjectListAdapter<Target, GpsListItemViewHolder>) mListView.getAdapter();
			// The adapter is created on the first bind only; later binds swap its data so the
			// ListView keeps its adapter.
			if (adapter == null) {
				adapter = new ObjectListAdapter<Target, GpsListItemViewHolder>(this, sortedList, R.layout.gps_list_item, this);
				mListView.setAdapter(adapter);
			} else {
				adapter.setData(sortedList);
			}
			
			if (mIsInShotTrackingMode) {
				
				// The tracked distance is the measured distance from the start fix to the latest
				// fix, truncated to an int; with either fix missing the label is left empty.
				if (mStartTrackingLocation != null && mLastLocation != null) {
					mShotDistance = (int) Round.measureDistance(
							mStartTrackingLocation.getLatitude(), 
							mStartTrackingLocation.getLongitude(), 
							mLastLocation.getLatitude(), 
							mLastLocation.getLongitude());
	
					mShotDistanceTextView.setText(Integer.toString(mShotDistance));
				} else {
					mShotDistanceTextView.setText("");
				}
			}		
		} else {
			// In the lite app there is no location data, so the hole badge and all distance views
			// are removed from the layout.
			mHoleFrameLayout.setVisibility(View.GONE);
			mAcquiringSatellites.setVisibility(View.GONE);
			mMilesTextView.setVisibility(View.GONE);
			mLongDistanceTextView.setVisibility(View.GONE);
			mCenterOfGreenTextView.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
		}
	}

	@Override
	public GpsListItemViewHolder bindHolder(View view, Target data, GpsListItemViewHolder holder, int position) {
		// if we have not had this list item loaded yet
		if (holder == null) {
			holder = new GpsListItemViewHolder();
			holder.setName(((TextView) view.findViewById(R.id.NameTextView)));
			holder.setDistance(((TextView) view.findViewById(R.id.DistanceTextView)));
			holder.setImageView(((ImageView) view.findViewById(R.id.IconImageView)));
			holder.setBackgroundLayout(((RelativeLayout) view.findViewById(R.id.GPSListItemBackground)));
			holder.setExtraSpace(((RelativeLayout) view.findViewById(R.id.ExtraSpace)));
		}

		// the last item in the list is used to make the last real item scroll up a little bit more
		// so we only show this extra bottom space on the last list item and only if we're not in shot tracking mode
		if (position == mListView.getCount() - 1 && !mIsInShotTrackingMode) {
			holder.getExtraSpace().setVisibility(View.VISIBLE);
		} else {
			holder.getExtraSpace().setVisibility(View.GONE);
		}

		boolean showDistance = data.getShowDistance();

		holder.getName().setText(data.getName());

		// Rows without a shown distance get an empty distance and a dimmer name color.
		if (showDistance) {
			holder.getDistance().setText(Integer.toString((int) data.getDistance()));
			holder.getName().setTextColor(0xFFFFFFFF);
		} else {
			holder.getDistance().setText("");
			holder.getName().setTextColor(0xCCCCCCCC);
		}

		// every other row should be a slightly different color to make the list easier to read
		if (position % 2 == 0) {
			holder.getBackgroundLayout().setBackgroundColor(0xFF155212);
		} else {
			holder.getBackgroundLayout().setBackgroundColor(0xFF0E3B0C);
		}

		// The typeface is reset first because rows are reused; only edge types 2 and 3 switch it
		// back to bold.
		holder.getName().setTypeface(Typeface.DEFAULT);

		// Type 0 clears the icon; types 2, 3 and 4 pick an icon from whether the distance is
		// shown; other types leave the icon untouched.
		switch (data.getType()) {
		case 0:
			holder.getImageView().setBackgroundDrawable(null);
			break;
		case 2:
			if (showDistance) {
				holder.getImageView().setBackgroundResource(R.drawable.front_edge_icon);
			} else {
				holder.getImageView().setBackgroundResource(R.drawable.front_edge_disabled_icon);
			}
			holder.getName().setTypeface(Typeface.DEFAULT_BOLD);
			break;
		case 3:
			if (showDistance) {
				holder.getImageView().setBackgroundResource(R.drawable.back_edge_icon);
			} else {
				holder.getImageView().setBackgroundResource(R.drawable.back_edge_disabled_icon);
			}
			holder.getName().setTypeface(Typeface.DEFAULT_BOLD);
			break;
		case 4:
			if (showDistance) {
				holder.getImageView().setBackgroundResource(R.drawable.target_icon);
			} else {
				holder.getImageView().setBackgroundResource(R.drawable.target_disabled_icon);
			}
			break;
		}

		return holder;
	}

	@Override
	public boolean matchesFilter(Target item, CharSequence constraint) {
		// No list filtering is used, so every item is rejected.
		return false;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Stored before bindScreen runs below so that both the target distances and the tracked
		// shot use this fix.
		mLastLocation = location;
		
		// If tracking started before any fix existed, the first fix that arrives becomes the start
		// point.
		if (mStartTrackingLocation == null) {
			mStartTrackingLocation = location;
		}

		// Keeps the GPS status menu item, when present, in step with each fix.
		if (mMenu != null) {
			MenuItem item = mMenu.findItem(MenuHelper.MENUITEM_GPS_STATUS_ID);
			if (item != null) {
				MenuHelper.onLocationChanged(item, location);
			}
		}

		// Poor, fair or no accuracy brings the indicator back in; good or excellent accuracy
		// schedules a fade-out five seconds later if it is visible.
		switch (getLocationAccuracy(location)) {
		case GPS_ACCURACY_POOR:
			setGPSSignalIndicatorWithAccuracy(GPS_ACCURACY_POOR);
			fadeGPSIndicatorIn();
			break;
		case GPS_ACCURACY_FAIR:
			setGPSSignalIndicatorWithAccuracy(GPS_ACCURACY_FAIR);
			fadeGPSIndicatorIn();
			break;
		case GPS_ACCURACY_GOOD:
			setGPSSignalIndicatorWithAccuracy(GPS_ACCURACY_GOOD);
			if (mIsGPSVisible) {
				mHandler.postDelayed(fadeOutGPSIndicatorRunnable, 5000);
			}
			break;
		case GPS_ACCURACY_EXCELLENT:
			setGPSSignalIndicatorWithAccuracy(GPS_ACCURACY_EXCELLENT);
			if (mIsGPSVisible) {
				mHandler.postDelayed(fadeOutGPSIndicatorRunnable, 5000);
			}
			break;
		default:
			setGPSSignalIndicatorWithAccuracy(GPS_ACCURACY_NONE);
			fadeGPSIndicatorIn();
			break;
		}

		bindScreen();
	}

	/**
	 * Fade state for the signal indicator: mIsGPSVisible is set when a fade finishes, and the two
	 * fading flags mark a running animation so the opposite fade can interrupt it.
	 */
	private boolean mIsGPSVisible;
	private boolean mIndicatorFadingOut;
	private boolean mIndicatorFadingIn;

	/**
	 * On end the indicator is marked hidden; fillAfter keeps it at zero alpha.
	 */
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

	/**
	 * Runs when the indicator is visible and not already fading out, or when a fade-in is running,
	 * which it cancels. With delay set, the fade starts after 5000 ms.
	 */
	private void fadeGPSIndicatorOut(boolean delay) {
		if ((mIsGPSVisible && !mIndicatorFadingOut) || mIndicatorFadingIn) {
			mGPSSignalImageView.clearAnimation();
			mIndicatorFadingOut = true;
			mIndicatorFadingIn = false;
			AlphaAnimation fadeAnimation = new AlphaAnimation(1, 0);
			fadeAnimation.setDuration(1000);
			if (delay) {
				fadeAnimation.setStartOffset(5000);
			}
			fadeAnimation.setFillAfter(true);
			fadeAnimation.setAnimationListener(onFadeOutAnimationComplete);
			mGPSSignalImageView.startAnimation(fadeAnimation);
		}
	}

	/**
	 * Re-checks accuracy when it runs, because the signal may have dropped during the 5 seconds
	 * since it was posted; weaker accuracy leaves the indicator showing.
	 */
	private Runnable fadeOutGPSIndicatorRunnable = new Runnable() {
		public void run() {
			if (getLocationAccuracy(mLastLocation) >= GPS_ACCURACY_GOOD) {
				fadeGPSIndicatorOut(false);
			}
		}
	};
	
	private View.OnClickListener onGPSIconClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A tap only acts when the indicator is hidden; it fades in and schedules a fade-out
			// that the runnable still gates on accuracy.
			if (!mIsGPSVisible) {
				fadeGPSIndicatorIn();
				mHandler.postDelayed(fadeOutGPSIndicatorRunnable, 5000);
			}
		}
	};
	
	/**
	 * Runs when hidden and not already fading in, or when a fade-out is running, which it cancels;
	 * fillAfter keeps full alpha afterwards.
	 */
	private void fadeGPSIndicatorIn() {
		if ((!mIsGPSVisible && !mIndicatorFadingIn) || mIndicatorFadingOut) {
			mGPSSignalImageView.clearAnimation();
			mIndicatorFadingOut = false;
			mIndicatorFadingIn = true;
			AlphaAnimation fadeAnimation = new AlphaAnimation(0, 1);
			fadeAnimation.setDuration(1000);
			fadeAnimation.setFillAfter(true);
			fadeAnimation.setAnimationListener(onFadeInAnimationComplete);
			mGPSSignalImageView.startAnimation(fadeAnimation);
		}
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

	private DialogInterface.OnClickListener onOkClicked = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// do nothing
		}
	};

	/**
	 * Shows "club : direction : distance unit" for the saved shot; a negative clubId, used when no
	 * active clubs exist, is shown as N/A.
	 */
	private void displayDistanceDialog(int clubId, int teeShotResultId) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		String club = Core.string(R.string.NA);
		if (clubId >= 0) {
			club = Club.findById(clubId).getShortName();
		}
		String direction = TeeShotResult.getTextString(teeShotResultId);
		boolean isMetric = Settings.find().getDistanceType() == 1;
		String unit = isMetric ? Core.string(R.string.Meters) : Core.string(R.string.Yards);

		alert.setTitle(R.string.LastSwingRecorded);
		alert.setMessage(club + " : " + direction + " : " + mShotDistance + " " + unit);
		alert.setPositiveButton(R.string.OK, onOkClicked);
		alert.show();
	}

	private View.OnClickListener onPreviousClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// navigate to the previous hole and finish this activity if needed
			Intent intent = HoleNavigationHelper.movePrevious(getApplicationContext(), HoleNavigationHelper.STATE_GPS, mHole.getIsFirst());
			// The next screen is started before this one may finish, and the transition override
			// runs after both so it applies to this switch.
			startActivity(intent);
			if (HoleNavigationHelper.closeAfterMovePrevious(getApplicationContext(), HoleNavigationHelper.STATE_GPS, mHole.getIsFirst())) {
				finish();
			}
			
			UIHelpers.safeOverridePendingTransition(GPSActivity.this, R.anim.slide_in_left_fast, R.anim.slide_out_right_fast);
		}
	};

	private View.OnClickListener onNextClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// navigate to the next hole and finish this activity if needed
			Intent intent = HoleNavigationHelper.moveNext(getApplicationContext(), HoleNavigationHelper.STATE_GPS, mHole.getIsLast());

			startActivity(intent);

			if (HoleNavigationHelper.closeAfterMoveNext(getApplicationContext(), HoleNavigationHelper.STATE_GPS, mHole.getIsLast())) {
				finish();
			}
			
			// disable the animation if we are using scoring, not good to have it play over and over again
			if (mSettings.getUseScoring()) {  // disable the animation
				UIHelpers.safeOverridePendingTransition(GPSActivity.this, 0, 0);
			} else {  // enable the animation
				UIHelpers.safeOverridePendingTransition(GPSActivity.this, R.anim.slide_in_right_fast, R.anim.slide_out_left_fast);
			}
		}
	};

	private View.OnClickListener onAerialClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// if the mode has not been set for this hole AND there is data for this hole
			if (HoleNavigationHelper.canChangeGPSMode()) {
				// just go see the aerial map, but still let the user change
				// the map via the button
				HoleNavigationHelper.setAerialMode(true);
				Intent intent = AerialMapActivity.createIntent(getApplicationContext());
				startActivity(intent);
				finish();
				UIHelpers.safeOverridePendingTransition(GPSActivity.this, 0, 0);
			} else if (!Round.currentHoleHasAerial()) {
				// there is no aerial map for this hole, tell the user
				Core.displayMessage(Core.string(R.string.AerialNotAvailableRequest));
			}
		}
	};

	private View.OnClickListener onScoreClicked = new View.OnClickListener() {
		// this button is hidden when scoring is not in use
		@Override
		public void onClick(View arg0) {
			Intent intent = HoleSummaryActivity.createIntent(getApplicationContext());
			startActivity(intent);
			finish();
			UIHelpers.safeOverridePendingTransition(GPSActivity.this, 0, 0);
		}
	};
	private View.OnClickListener onDoneClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// show the mPicker and hide the ListView
			mListView.setVisibility(View.GONE);
			mPicker.setVisibility(View.VISIBLE);
			mSwingTrackingButtonsLayout.setVisibility(View.GONE);
			mSwingTrackingButtonsLayoutSecondary.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams pvLayoutParms = (RelativeLayout.LayoutParams) mPicker.getLayoutParams();
			pvLayoutParms.addRule(RelativeLayout.BELOW, R.id.ShotTrackRelativeLayout);
			pvLayoutParms.addRule(RelativeLayout.ABOVE, R.id.ScorecardButtonsRelativeLayout);
			pvLayoutParms.setMargins(0, 0, 0, 0);
			mPicker.setLayoutParams(pvLayoutParms);

			// if the components have not been filled with data, fill them now
			if (mPicker.getComponentCount() == 0) {
				mPicker.addComponent(Core.string(R.string.Club));

				mPicker.addComponent(Core.string(R.string.Track));
				mPicker.addComponent(Core.string(R.string.Distance));

				bindClubs();
				bindShotLocation();
				bindDistance();
			}

			// Distance items start at 1, so index = distance - 1: a tracked 212 selects index 211,
			// labeled "212". Zero or a distance past the last item (499) falls back to index 0,
			// labeled "1".
			if (mShotDistance > 0 && mShotDistance <= mPicker.getItemCount(DISTANCE)) {
				mPicker.selectItem(DISTANCE, mShotDistance - 1);
			} else {
				mPicker.selectItem(DISTANCE, 0);
			}

			// Clearing the flag stops later location updates from overwriting the shot distance
			// while the picker is open; mShotDistance itself is kept.
			mIsInShotTrackingMode = false;
			
			disableMenu();
		}
	};

	private View.OnClickListener onManualEntryClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// this button manually enters data into a mPicker

			// first massage the views
			mListView.setVisibility(View.GONE);
			mPicker.setVisibility(View.VISIBLE);
			mSwingTrackingButtonsLayout.setVisibility(View.GONE);
			mSwingTrackingButtonsLayoutSecondary.setVisibility(View.VISIBLE);
			// move the mPicker down so that it does't cover up the hole completely
			RelativeLayout.LayoutParams pvLayoutParms = (RelativeLayout.LayoutParams) mPicker.getLayoutParams();
			pvLayoutParms.addRule(RelativeLayout.BELOW, R.id.ShotTrackRelativeLayout);
			pvLayoutParms.addRule(RelativeLayout.ABOVE, R.id.ScorecardButtonsRelativeLayout);
			pvLayoutParms.setMargins(0, 0, 0, 0);
			mPicker.setLayoutParams(pvLayoutParms);

			// if the components have not been filled with data, fill them now
			if (mPicker.getComponentCount() == 0) {
				mPicker.addComponent(Core.string(R.string.Club));

				mPicker.addComponent(Core.string(R.string.Track));
				mPicker.addComponent(Core.string(R.string.Distance));
				bindClubs();
				bindShotLocation();
				bindDistance();
			}

			// then preselect a distance of 175
			mPicker.selectItem(DISTANCE, 174);
			
			disableMenu();
		}
	};

	private View.OnClickListener onSaveClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// using picker view data
			// first move the list back into focus and put the scorecard buttons back
			RelativeLayout.LayoutParams lvLayoutParms = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
			lvLayoutParms.addRule(RelativeLayout.BELOW, R.id.DistanceToGreenRelativeLayout);
			lvLayoutParms.addRule(RelativeLayout.ABOVE, R.id.ScorecardButtonsRelativeLayout);
			lvLayoutParms.setMargins(0, 0, 0, 0);
			mListView.setLayoutParams(lvLayoutParms);

			mButtonsCover.setVisibility(View.GONE);
			mScorecardButtonsRelativeLayout.setVisibility(View.VISIBLE);
			enableMenu();
			mShotTrackRelativeLayout.setVisibility(View.INVISIBLE);
			mDistanceToGreenRelativeLayout.setVisibility(View.VISIBLE);
			mPicker.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mIsInShotTrackingMode = false;

			// The picker index maps back to a distance: index 211 gives 212.
			mShotDistance = mPicker.getSelectedItemIndex(DISTANCE) + 1;

			int clubId = -1;
			// The picker lists active clubs in Club.findActive order, so its index selects the
			// same club here; with no active clubs the id stays -1, matching the N/A item.
			if (Club.findActive().size() > 0) {
				clubId = Club.findActive().get(mPicker.getSelectedItemIndex(CLUB)).getId();
			}

			List<TeeShotResult> teeResults = TeeShotResult.findAll();
			// Results are listed in TeeShotResult.findAll order in bindShotLocation, so the picker
			// index selects the same result.
			int teeShotResultId = teeResults.get(mPicker.getSelectedItemIndex(LOCATION)).getId();

			// only set the club and result if they were not already set for this hole
			if (!PlayerScore.findByPlayerIndex(0).getHoleScore().getHasTeeShotResult()) {
				PlayerScore.setTeeShotClub(0, clubId);
				PlayerScore.setTeeShotResult(0, teeShotResultId);
			}

			// The shot is written between the begin and end calls, with the start and latest fixes
			// as its endpoints.
			Core.beginDatabaseTransaction();

			// log the shot
			Shot.addShot(clubId, teeShotResultId, mShotDistance, mStartTrackingLocation, mLastLocation);

			Core.endDatabaseTransaction();

			displayDistanceDialog(clubId, teeShotResultId);
		}
	};

	private View.OnClickListener onDontSaveClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// discard the distance and return to the target list
			// first move the list back into focus and put the scorecard buttons back
			RelativeLayout.LayoutParams lvLayoutParms = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
			lvLayoutParms.addRule(RelativeLayout.BELOW, R.id.DistanceToGreenRelativeLayout);
			lvLayoutParms.addRule(RelativeLayout.ABOVE, R.id.ScorecardButtonsRelativeLayout);
			lvLayoutParms.setMargins(0, 0, 0, 0);
			mListView.setLayoutParams(lvLayoutParms);

			mButtonsCover.setVisibility(View.GONE);
			mScorecardButtonsRelativeLayout.setVisibility(View.VISIBLE);
			enableMenu();
			mShotTrackRelativeLayout.setVisibility(View.INVISIBLE);
			mDistanceToGreenRelativeLayout.setVisibility(View.VISIBLE);
			mPicker.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mIsInShotTrackingMode = false;
		}
	};

	private View.OnClickListener onBackToTrackClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// go back into track mode
			RelativeLayout.LayoutParams layoutParms = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
			layoutParms.addRule(RelativeLayout.BELOW, R.id.ShotTrackRelativeLayout);
			layoutParms.addRule(RelativeLayout.ABOVE, R.id.ScorecardButtonsRelativeLayout);
			// The top margin equal to the shot-track row's height lines the list up with that row,
			// as in onTrackShotClicked.
			layoutParms.setMargins(0, mShotTrackRelativeLayout.getHeight(), 0, 0);
			mListView.setLayoutParams(layoutParms);
			
			mButtonsCover.setVisibility(View.GONE);
			mScorecardButtonsRelativeLayout.setVisibility(View.GONE);
			disableMenu();
			mShotTrackRelativeLayout.setVisibility(View.VISIBLE);
			mDistanceToGreenRelativeLayout.setVisibility(View.INVISIBLE);
			mSwingTrackingButtonsLayout.setVisibility(View.VISIBLE);
			mSwingTrackingButtonsLayoutSecondary.setVisibility(View.GONE);
			mPicker.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mIsInShotTrackingMode = true;
			bindScreen();
		}
	};

	private View.OnClickListener onTrackShotClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// set track mode
			
			hideDropDownMenu(false);
			
			// the list view should just be below the shot track row to the top of the screen, above the
			// scorecard buttons
			// make the list appear below the mShotTrackRelativeLayout and move it to the top
			RelativeLayout.LayoutParams layoutParms = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
			
			// set the top margin to the height of the mShotTrackRelativeLayout to bring the rows up
			// towards the top of the screen and line them up with the top of the mShotTrackRelativeLayout view
			layoutParms.setMargins(0, mShotTrackRelativeLayout.getHeight(), 0, 0);
			mListView.setLayoutParams(layoutParms);
			// hide the click cloak
			mButtonsCover.setVisibility(View.GONE);
			// hide the entire scorecard button view frame
			mScorecardButtonsRelativeLayout.setVisibility(View.GONE);
			// disable the option menu from top right
			disableMenu();
			
			mShotTrackRelativeLayout.setVisibility(View.VISIBLE);
			mDistanceToGreenRelativeLayout.setVisibility(View.GONE);
			mSwingTrackingButtonsLayout.setVisibility(View.VISIBLE);
			mSwingTrackingButtonsLayoutSecondary.setVisibility(View.GONE);
			mPicker.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			// A new shot starts here: the start point is the latest fix, or null until
			// onLocationChanged supplies the first one, and the distance is reset to 0.
			mStartTrackingLocation = mLastLocation;
			mShotDistance = 0;
			mIsInShotTrackingMode = true;
			bindScreen();
		}
	};

	public void startSwingTracking() {
		// The handler ignores its view argument, so null is passed.
		onTrackShotClicked.onClick(null);
	}

	@Override
	public void onBackPressed() {
		// Back closes an open drop-down first, then leaves tracking as Don't Save would, and
		// otherwise performs the normal back action.
		if (mDropDownMenuLayout.getVisibility() == View.VISIBLE) {
			hideDropDownMenu(true);
		}
		else if (mIsInShotTrackingMode) {
			onDontSaveClicked.onClick(null);
		} else {
			super.onBackPressed();
		}
	}

	private View.OnClickListener onShowDropDownMenu = new View.OnClickListener() {
		public void onClick(View arg0) {
			// Slides the content down by the menu's height over 150 ms; the menu is made visible
			// when the slide begins.
			TranslateAnimation contentTranslate = new TranslateAnimation(0f, 0f,
					0f, mDropDownMenuLayout.getHeight());
			contentTranslate.setDuration(150);
			contentTranslate.setFillAfter(false);
			contentTranslate.setFillBefore(false);
			contentTranslate.setInterpolator(new DecelerateInterpolator());

			contentTranslate.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					mDropDownMenuLayout.setVisibility(View.VISIBLE);
					
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// fillAfter is false, so the shift is kept by moving the content's margins
					// down by the menu height, with a matching negative bottom margin; the overlay
					// then catches taps outside the menu.
					mContentLayout.clearAnimation();
					mOverlayView.setVisibility(View.VISIBLE);
					
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mContentLayout.getLayoutParams();

					params.topMargin = mDropDownMenuLayout.getHeight();
					params.bottomMargin = -mDropDownMenuLayout.getHeight();
				}
			});

			mContentLayout.startAnimation(contentTranslate);
		}
	};
	
	private View.OnClickListener onClickedOutsideDropdown = new View.OnClickListener() {
		public void onClick(View v) {
			hideDropDownMenu(true);
		}
	};
	
	/**
	 * Slides the content back up by the menu's height; a duration of 0 when not animated makes it
	 * instant. On end, the margins go back to 0 and both the overlay and the menu are hidden.
	 */
	private void hideDropDownMenu(boolean animated) {
		
		TranslateAnimation contentTranslate = new TranslateAnimation(0f, 0f,
				0f, -mDropDownMenuLayout.getHeight());
		contentTranslate.setDuration(animated ? 150 : 0);
		contentTranslate.setFillAfter(false);
		contentTranslate.setFillBefore(false);
		contentTranslate.setInterpolator(new DecelerateInterpolator());

		contentTranslate.setAnimationListener(new Animation.AnimationListener() {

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
				
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mContentLayout.getLayoutParams();

				params.topMargin = 0;
				params.bottomMargin = 0;
			}
		});

		mContentLayout.startAnimation(contentTranslate);
	}

	private View.OnClickListener onTakePhotoClicked = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = PhotoCapture.createIntent(GPSActivity.this);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener onAddNoteClicked = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = HoleNotesActivity.createIntent(GPSActivity.this, Hole.findCurrent().getHoleNumber());
			startActivity(intent);
		}
	};
	
	private View.OnClickListener onShowScorecardClicked = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = ScorecardActivity.createIntent(GPSActivity.this);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener onClubAveragesClicked = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = ClubAveragesActivity.createIntent(GPSActivity.this);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener onTrackingHistoryClicked = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = TrackingHistoryActivity.createIntent(GPSActivity.this);
			startActivity(intent);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 0 is handled; a successful result's intent is passed to
		// Round.capturedPicture, while a cancel or any other result is only logged.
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

	/**
	 * Fill the first component, usually club, with data
	 */
	private void bindClubs() {
		// Items are cleared first, so rebinding never duplicates clubs.
		mPicker.removeAllItemsFromComponent(CLUB);
		List<Club> clubs = Club.findActive();
		for (Club club : clubs) {
			mPicker.addItem(CLUB, new PickerItem(getApplicationContext(), club.getShortName(), club.getId(), 0, false));
		}

		// if there are no clubs, fill a single entry in the club component with N/A
		if (clubs.size() == 0) {
			mPicker.setComponentNA(CLUB, true);
			mPicker.addItem(CLUB, new PickerItem(getApplicationContext(), Core.string(R.string.NA), -1, 0, false));
		}

		// select the first club by default
		mPicker.selectItem(CLUB, 0);
		mPicker.layout(0, 0, 0, 0);
	}

	/**
	 * Fill the second component, usually shot direction, with data
	 */
	private void bindShotLocation() {
		// Each result shows only an icon, through an empty label, and the third entry is selected
		// by default.
		mPicker.removeAllItemsFromComponent(LOCATION);
		List<TeeShotResult> teeResults = TeeShotResult.findAll();
		for (TeeShotResult teeResult : teeResults) {
			mPicker.addItem(LOCATION, new PickerItem(getApplicationContext(), "", teeResult.getId(), getIconId(teeResult.getId()), false));
		}
		mPicker.selectItem(LOCATION, 2);
		mPicker.layout(0, 0, 0, 0);
	}

	/**
	 * Fill the third component, usually distance, with data
	 */
	private void bindDistance() {
		// Adds items 1 through 499 (499 items), so the item at index i - 1 is labeled i.
		mPicker.removeAllItemsFromComponent(DISTANCE);
		ArrayList<View> list = new ArrayList<View>(500);
		for (int i = 1; i < 500; i++) {
			list.add(new PickerItem(getApplicationContext(), "" + i, i, 0, false));
		}
		mPicker.addItems(DISTANCE, list);
		mPicker.layout(0, 0, 0, 0);
	}

	/**
	 * helper method that maps a tee shot result id to its picker icon
	 */
	private int getIconId(int teeShotResultId) {
		// Ids outside 0–4 return 0.
		switch(teeShotResultId) {
		case 0:
			return R.drawable.score_select_short;
		case 1:
			return R.drawable.score_select_left;
		case 2:
			return R.drawable.score_select_hit;
		case 3:
			return R.drawable.score_select_right;
		case 4:
			return R.drawable.score_select_long;
		}
		
		return 0;
	}
	
	private View.OnTouchListener onTopMenuButtonTouched = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // ACTION_DOWN darkens the image with a multiply filter; any other action, including
            // move, up and cancel, multiplies by white, which leaves its colors as they are.
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ((ImageView)v).setColorFilter(0x88888888, PorterDuff.Mode.MULTIPLY);
                break;
            default:
                ((ImageView)v).setColorFilter(0xFFFFFFFF, PorterDuff.Mode.MULTIPLY);
                break;
            }
        
            // Returning false leaves the event unconsumed, so the click listeners set in onCreate
            // still fire.
            return false;
        }
    };
}
