/*
 * Shows the end-of-round screen: onCreate styles the status text and the finish button by whether
 * the round is complete, and onResume rebuilds one score box per player from the score totals
 * paired by index with the scorecard items. The first player's photo comes from
 * ProfilePhotoHelper, which later calls profilePhotoCached; that callback finds the image view
 * again through the player tag set in onResume. Other players' photos come from a map shared with
 * HoleSummaryActivity, or from an async ProfilePhotoLoader. The activity also listens for location
 * updates to refresh the GPS status menu item, and hands camera results to Round.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.layout.MenuHelper;
import com.dalnotia.golfshotlibrary.layout.PlayerScoreboxHelper;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Player;
import com.dalnotia.golfshotlibrary.models.PlayerScore;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.Scorecard;
import com.dalnotia.golfshotlibrary.models.ScorecardItem;
import com.dalnotia.golfshotlibrary.models.ScorecardItemTotal;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;
import com.dalnotia.golfshotlibrary.utility.L;
import com.dalnotia.golfshotlibrary.utility.ProfilePhotoHelper;
import com.dalnotia.golfshotlibrary.utility.ProfilePhotoHelperDelegate;
import com.dalnotia.golfshotlibrary.utility.ProfilePhotoLoader;
import com.dalnotia.golfshotlibrary.utility.TextViewHelper;

import java.util.List;

public class FinishRoundActivity extends BaseActivity implements LocationListener, ProfilePhotoHelperDelegate {

	//The activity code for the camera is 0
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 0;

	private Button mFinishButton;
	private TextView mRoundStatusTextView;
	private LinearLayout mPlayerScoreLayout;

	private Menu mMenu;

	/**
	 * Used only for its layout params, which every inflated score box is added with in onResume.
	 */
	private View mDefaultPlayerScoreBox;

	private View.OnClickListener onFinishClicked = new View.OnClickListener() {
		public void onClick(View v) {
			// The same listener serves both button styles set in onCreate, so ending and saving a
			// round both go through Round.finishedFromUI.
			Round.finishedFromUI(FinishRoundActivity.this);
		}
	};

	public static Intent createIntent(Context context) {
		Intent new_intent = new Intent(context, FinishRoundActivity.class);
		return new_intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finish_round);

		mFinishButton = (Button)findViewById(R.id.FinishButton);
		mRoundStatusTextView = (TextView)findViewById(R.id.RoundStatusTextView);
		mPlayerScoreLayout = (LinearLayout)findViewById(R.id.PlayerScoreLayout);
		mDefaultPlayerScoreBox = (View)findViewById(R.id.DefaultPlayerScoreBox);

		mFinishButton.setOnClickListener(onFinishClicked);

		// Completion is read only here, so the button keeps this style across later onResume calls
		// until the activity is recreated.
		if (Round.getIsRoundComplete())
		{
			mRoundStatusTextView.setText(R.string.RoundComplete);
			mFinishButton.setBackgroundResource(R.drawable.save_round);
			mFinishButton.setText(R.string.SaveRound);
			mFinishButton.setTextColor(0xFFB32317);
		}
		else
		{
			mRoundStatusTextView.setText(R.string.RoundNotComplete);
			mFinishButton.setBackgroundResource(R.drawable.end_round_button);
			mFinishButton.setText(R.string.EndRound);
			mFinishButton.setTextColor(0xFFFFFFFF);
		}

		TextViewHelper.ChaletText(mFinishButton,2);
		mFinishButton.setSingleLine(true);

		// Registration is paired with removal in onDestroy; onResume adds the listener again and
		// onPause removes it.
		GolfshotGPSApplication.getSharedApplication().addLocationListener(this);
	}

	@Override
	protected void onDestroy() {
		GolfshotGPSApplication.getSharedApplication().removeLocationListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = false;
		// mMenu is kept only when createMenu succeeds, so onLocationChanged does nothing until a
		// menu exists.
		if (MenuHelper.createMenu(menu, this.getApplicationContext(), this, Round.getTotalHoleCount())) {
			mMenu = menu;
			result = true;
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Draw a player score box for every player.
		LayoutInflater li = LayoutInflater.from(this);
		// The params are read before the container is cleared, so every new box gets the
		// placeholder's sizing.
		ViewGroup.LayoutParams params = (ViewGroup.LayoutParams)mDefaultPlayerScoreBox.getLayoutParams();
		// Clearing first keeps repeated resumes from stacking duplicate score boxes.
		mPlayerScoreLayout.removeAllViews();
		List<PlayerScore> playerScores = PlayerScore.findTotals();
		Scorecard scorecard = Scorecard.find();

		for (int i = 0; i < playerScores.size(); i++) {

			// Relies on the scorecard item array having at least as many entries as there are
			// player totals, in the same player order, since both are read at index i.
			ScorecardItem item = scorecard.getScorecardItems()[i];
			ScorecardItemTotal total = item.getTotal();
			PlayerScore player = playerScores.get(i);
			View child = li.inflate(R.layout.player_score_box, null);
			PlayerScoreboxHelper.bindScoreBox(child, i, player, total);

		    Player dbPlayer = playerScores.get(i).getPlayer();

		    ImageView imageView = (ImageView)child.findViewById(R.id.PlayerProfileImageView);

	    	ProfilePhotoHelper photoHelper = new ProfilePhotoHelper(this,dbPlayer);
	    	photoHelper.setDelegate(this);

	    	//Tag the imageView with the player - we need this for looking up the image view again
	    	//when the cacher notifies us to refresh the pic...
			imageView.setTag(dbPlayer);

			// Only index 0 uses the helper's local photo and its delegate callback; the helper is
			// still built and given this delegate for every player.
			if (i == 0)
			{

				// Either branch starts a cache pass, and profilePhotoCached later swaps in the
				// fresh drawable.
				if (photoHelper.isPlayerProfilePhotoAvailable())
				{
					//Show the photo and invoke the cacher to check
					//for a stale photo
					imageView.setImageDrawable(photoHelper.getProfilePhotoDrawable());
					photoHelper.recacheProfilePhotoIfNeeded();
				}
				else
				{
					//Show default pic and invoke the cacher to download it
		    		imageView.setImageDrawable(getResources().getDrawable(R.drawable.grey_golfer));
					photoHelper.cacheProfilePhoto();
				}
			}
			else
			{
				//We show the local profile photo for the host player, but we need
				//to show downloaded photos for other players...
				if (dbPlayer.hasValidEmail())
				{
					Uri photoUri = null;
					// The map is locked on itself because the same object is passed to
					// ProfilePhotoLoader, which fills it outside this thread.
					synchronized (HoleSummaryActivity.ProfilePhotoCache) {
						photoUri = HoleSummaryActivity.ProfilePhotoCache.get(dbPlayer.getEmail());
					}

					// On a cache miss the loader gets the image view to update itself; on a hit
					// the cached URI is shown at once. Players without a valid email keep the
					// layout's default image.
					if (photoUri == null) {
						ProfilePhotoLoader photoLoader = new ProfilePhotoLoader(imageView, getContentResolver(), HoleSummaryActivity.ProfilePhotoCache, dbPlayer);
						photoLoader.execute();
					} else {
						imageView.setImageURI(photoUri);
					}

				}
			}
		    mPlayerScoreLayout.addView(child, params);
		}

		GolfshotGPSApplication.getSharedApplication().addLocationListener(this);

		EventLog.logPageView(getClass());
	}

	@Override
	protected void onPause() {
		// Removing the listener here stops GPS menu updates while the screen is not in the
		// foreground.
		GolfshotGPSApplication.getSharedApplication().removeLocationListener(this);
		super.onPause();
	}

	public void onLocationChanged(Location location) {
		// The menu can still be null when a fix arrives before onCreateOptionsMenu has run or when
		// createMenu returned false.
		if (mMenu != null) {
			MenuItem item = mMenu.findItem(MenuHelper.MENUITEM_GPS_STATUS_ID);
			if (item != null) {
				MenuHelper.onLocationChanged(item, location);
			}
		}
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE)
        {
            if (resultCode == Activity.RESULT_OK) {
        		Round.capturedPicture(FinishRoundActivity.this,data);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // User cancelled the image capture
                L.i("user cancelled taking photo/camera");
            } else {
                // Image capture failed
                L.i("image capture failed from camera");
            }
        }

        // Reset after every result, whatever its request code or outcome.
        Round.readyForCamera = false;
    }

	public void profilePhotoCached(ProfilePhotoHelper helper) {
		//We're told from the cacher to refresh - just find the imageview and set
		//it to (possibly) refresh
		L.d("FinishRoundActivity","profilePhotoCached");

		//Get the tag and refresh its drawable if it's not null!
		RelativeLayout rootLayout = (RelativeLayout)findViewById(R.id.RootLayout);
		// Matches the tag set in onResume, so this only finds a view for a player whose score box
		// is currently shown.
		ImageView imgView = (ImageView)rootLayout.findViewWithTag(helper.getPlayer());
		Drawable drawable = helper.getPhotoDrawable();
		if ((drawable != null) && (imgView != null)) {
			imgView.setImageDrawable(drawable);
			// The parent is invalidated as well so the container redraws around the new drawable.
			View parentView = (View)imgView.getParent();
			if (parentView != null)
				parentView.invalidate();
		}
	}
}
