/*
 * Ad screen shown for the current hole, offering an upgrade link plus the same hole navigation and
 * score buttons as other hole screens. The upgrade button opens the store page and records the
 * click both in EventLog and as a Google Analytics event. Previous and next navigation are
 * delegated to HoleNavigationHelper with STATE_GPSAD and the hole's first/last flags, and the
 * helper also decides whether this screen closes. The current hole is looked up on every resume.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.layout.HoleNavigationHelper;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Hole;
import com.dalnotia.golfshotlibrary.utility.TextViewHelper;

public class GPSAdActivity extends BaseActivity {

	private ImageButton mPreviousButton;
	private ImageButton mNextButton;
	private Button mScoreButton;
	private ImageView mGolferOverlay;
	private Button mGetGolfshotButton;
	private TextView mViewDistances;
	
	/**
	 * Set in onResume and read by the navigation handlers, so the handlers always see the hole
	 * current at the last resume.
	 */
	private Hole mHole;

	private View.OnClickListener onGetGolfshotClicked = new View.OnClickListener() {
		public void onClick(View v) {
	        Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.setData(Uri.parse("market://details?id=com.dalnotia.golfshotgps"));
	        startActivity(intent);
	        
	        // Log upgrade event.
	        EventLog.logGolfshotGPSUpgrade();
	        
	        // Log upgrade event to Google Analytics.
			EasyTracker easyTracker = EasyTracker.getInstance();
			easyTracker.setContext(GPSAdActivity.this);
			// Category and action identify the click; the label is empty and no value is sent.
			easyTracker.getTracker().trackEvent("app_flow", "upgrade_clicked", "", null);
		}
	};

	private View.OnClickListener onPreviousClicked = new View.OnClickListener() {
		public void onClick(View v) { 
			// back up to the previous hole
			Intent intent = HoleNavigationHelper.movePrevious(GPSAdActivity.this.getApplicationContext(), HoleNavigationHelper.STATE_GPSAD, mHole.getIsFirst());
			GPSAdActivity.this.startActivity(intent);
			// Whether this screen stays on the back stack is decided by the helper, not here.
			if (HoleNavigationHelper.closeAfterMovePrevious(GPSAdActivity.this.getApplicationContext(), HoleNavigationHelper.STATE_GPSAD, mHole.getIsFirst())) { GPSAdActivity.this.finish(); }
			// Called after startActivity and finish so the fade replaces the default transition
			// for this switch.
			UIHelpers.safeOverridePendingTransition(GPSAdActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
        }    
	};	
	
	private View.OnClickListener onNextClicked = new View.OnClickListener() {
		public void onClick(View v) {
			// move to the next hole
			Intent intent = HoleNavigationHelper.moveNext(GPSAdActivity.this.getApplicationContext(), HoleNavigationHelper.STATE_GPSAD, mHole.getIsLast());
			GPSAdActivity.this.startActivity(intent);
			if (HoleNavigationHelper.closeAfterMoveNext(GPSAdActivity.this.getApplicationContext(), HoleNavigationHelper.STATE_GPSAD, mHole.getIsLast())) { GPSAdActivity.this.finish(); }
			UIHelpers.safeOverridePendingTransition(GPSAdActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
        }  
	};

	private View.OnClickListener onScoreClicked = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = HoleSummaryActivity.createIntent(GPSAdActivity.this.getApplicationContext());
			GPSAdActivity.this.startActivity(intent);
			// Unlike the navigation buttons, going to the score summary always closes this screen.
			GPSAdActivity.this.finish();
			UIHelpers.safeOverridePendingTransition(GPSAdActivity.this, android.R.anim.fade_in, android.R.anim.fade_out);
		}
	};
	
	public static Intent createIntent(Context context) {
		Intent new_intent = new Intent(context, GPSAdActivity.class);
		return new_intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gps_ad);
		mViewDistances = (TextView)findViewById(R.id.ViewDistancesTextView);
		mGetGolfshotButton = (Button)findViewById(R.id.GetGolfshotButton);
		mPreviousButton = (ImageButton)findViewById(R.id.PreviousButton);
		mNextButton = (ImageButton)findViewById(R.id.NextButton);
		mScoreButton = (Button)findViewById(R.id.ScoreButton);
		mGolferOverlay = (ImageView)findViewById(R.id.GolfshotGPSADOverlay);
		
		TextViewHelper.ChaletText(mViewDistances,1.5f);
		
		mPreviousButton.setOnClickListener(onPreviousClicked);
		mNextButton.setOnClickListener(onNextClicked);
		mScoreButton.setOnClickListener(onScoreClicked);
		mGetGolfshotButton.setOnClickListener(onGetGolfshotClicked);

		//Hide the golfer for low res devices (low height devices)...
		DisplayMetrics display = this.getResources().getDisplayMetrics();
		// Screens 320 pixels tall or less hide the overlay; a 240x320 display hides it, a 480x800
		// one keeps it.
		if (display.heightPixels <= 320)
		{
			mGolferOverlay.setVisibility(View.GONE);
		}
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on each resume so navigation and the page-view log use the hole current now.
		mHole = Hole.findCurrent();
		
		// Log pageview event.
		EventLog.logPageView(getClass(), mHole.getHoleNumber());
	}


}
