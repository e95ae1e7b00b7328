package com.dalnotia.golfshotlibrary.layout;

import android.content.Context;
import android.content.Intent;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.activities.AerialMapActivity;
import com.dalnotia.golfshotlibrary.activities.FinishRoundActivity;
import com.dalnotia.golfshotlibrary.activities.GPSActivity;
import com.dalnotia.golfshotlibrary.activities.GPSAdActivity;
import com.dalnotia.golfshotlibrary.activities.HoleSummaryActivity;
import com.dalnotia.golfshotlibrary.activities.RoundPlayerListActivity;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.utility.L;

/**
 * Picks which per-hole screen to open and moves the round's current hole. mIsInAerialMode is
 * static and shared by every caller. It records whether aerial or GPS was chosen last, so later
 * choices prefer that mode.
 */
public class HoleNavigationHelper {
	
	/**
	 * Values for currentState, naming the screen that calls the move methods.
	 */
	public static final int STATE_GPS = 0;
	public static final int STATE_SCORE = 1;
	public static final int STATE_AERIAL = 2;
	public static final int STATE_GPSAD = 3;


	private static boolean mIsInAerialMode =false;

	public static void changeGPSMode() {
		mIsInAerialMode = !mIsInAerialMode; 
	}

	public static void setAerialMode(boolean isAerial) {
		mIsInAerialMode = isAerial;
	}

	/**
	 * True when the map mode not currently selected is available for the current hole.
	 */
	public static boolean canChangeGPSMode() {
		if (mIsInAerialMode) {
			// We are in aerial mode, so checking to see if gps is available to change to.
			return isGPSInUse();
		}
		else {
			// We are in gps mode, so checking to see if aerial is available to change to.
			return isAerialInUse();
		}
	}

	public static String getGPSModeText() {
		if (mIsInAerialMode){
			return "Aerial";
		}else{
			return "GPS";
		}
	}

	/**
	 * Expected to be ran only when a player begins playing the round
	 * @param context
	 * @return the first screen to show, or null if no mode is available
	 */
	public static Intent launchFirstHoleScreen(Context context){
		Intent intent=null;

		// In the lite app this always ends at HoleSummaryActivity: isAerialInUse excludes lite,
		// and isScoringInUse is true for lite.
		if (isGPSInUse() && !Core.isLiteApp()){
			mIsInAerialMode=false;
			intent=GPSActivity.createIntent(context);
		} else if (isAerialInUse()){
			mIsInAerialMode=true;
			intent=AerialMapActivity.createIntent(context);
		} else if (isScoringInUse()){
			intent=HoleSummaryActivity.createIntent(context);
		} else { 
			// All modes are disabled/not present for this course.
			Core.displayMessage( Core.string(R.string.EnableScorecardOrGPS) );
		}

		return intent;
	}


	/**
	 * Returns true if this is the lite app, if scoring is enabled and the current hole
	 * has a scorecard, or if neither the GPS nor Aerial Screens are in use.
	 */
	public static boolean isScoringInUse() {
		// Scoring also counts as in use when neither map mode applies, so some screen is always
		// available.
		boolean rc = Core.isLiteApp() || (Settings.find().getUseScoring() && Round.currentHoleHasScorecard());
		return ( rc || 
				(!isGPSInUse() && !isAerialInUse())
				);
	}

	/**
	 * Returns true if the GPS Screen should be shown.
	 */
	public static boolean isGPSInUse() {
		// Edit mode hides both map screens, which makes isScoringInUse true during editing.
		return (Settings.find().getEnableGPS() && Round.currentHoleHasGPS() && !Round.getIsInEditMode());
	}

	/**
	 * Returns true if the Aerial Map Screen should be shown.
	 */
	public static boolean isAerialInUse() {
		return (Settings.find().getEnableGPS() && !Core.isLiteApp() && Round.currentHoleHasAerial() && !Round.getIsInEditMode());
	}

	/**
	 * Returns true if the GPS Screen or Aerial Map Screen should be shown.
	 */
	public static boolean isGPSOrAerialInUse() {
		return isGPSInUse() || isAerialInUse();
	}

	
	/**
	 * Returns false only on the last hole when leaving a map screen with scoring in use, since
	 * moveNext then shows that hole's summary instead of finishing.
	 */
	public static boolean closeAfterMoveNext(Context context, int currentState, boolean onLastHole){
		//  We only want to keep this activity when you are on the last hole and doing a move 'next',
		//  unless we are not on a summary page and scoring is in use.
		return !onLastHole || (currentState != STATE_SCORE && isScoringInUse());
	}
	
	
	/**
	 * Returns false only on the first hole from the summary when a map mode is in use, since
	 * movePrevious then shows that hole's map instead of the player list.
	 */
	public static boolean closeAfterMovePrevious(Context context, int currentState, boolean onFirstHole){
		//  We only want to keep this activity when you are on the first hole and doing a move 'previous',
		//  unless we are on a summary page and gps or aerial is in use.
		return !onFirstHole || (currentState == STATE_SCORE && isGPSOrAerialInUse());
	}

	
	public static Intent moveNext(Context context, int currentState, boolean onLastHole){		
		
		// From a map screen with scoring in use, next first shows this hole's summary without
		// advancing. The hole only advances from the summary or when scoring is off.
		if ( currentState == STATE_SCORE || !isScoringInUse() ){ //the summary page is a summary page always
			if (onLastHole){
				return FinishRoundActivity.createIntent(context);
			} else{
				// The hole must advance before getNextIntent, so its availability checks see the
				// new hole.
				Round.moveToNextHole();
			}
		} 		
		return getNextIntent(context, currentState);
	}

	/**
	 * Use move to hole when needing to jump to a hole that's not the next or previous hole.
	 * @param context
	 * @param currentState The GPS/Aerial/Score/Etc Screen that called this method.
	 * @param hole The hole (NOT 0 INDEXED).
	 * @return the screen to show for that hole
	 */
	public static Intent moveToHole(Context context, int currentState, int hole){
		// Round indexes holes from 0, so hole 1 becomes index 0.
		Round.moveToHoleIndex(hole-1);
		return getNextIntent(context, currentState);
	}

	public static Intent movePrevious(Context context, int currentState, boolean onFirstHole){

		//  When a summary page is showing and gps or aerial is in use, don't move to a new hole,
		//  just go to the correct gps or aerial screen for this hole.
		if (currentState != STATE_SCORE || !isGPSOrAerialInUse() || Core.isLiteApp()) {
			//  Only take you back to round player list if we are not in  gps or aerial mode
			if (onFirstHole){
				return RoundPlayerListActivity.createIntent(context);
			}
			else {
				Round.moveToPreviousHole();
			}
		}
		return getNextIntent(context, currentState);

	}

	/**
	 * Prefers the map mode used last, then the other map mode, then the summary. Outside the lite
	 * app the result is never null, because isScoringInUse is true whenever neither map mode
	 * applies.
	 */
	public static Intent getCorrectGPSIntent(Context context){

		Intent intent = null;

		if (Core.isLiteApp()) {
			//  In ad version of GPSActivity, should never return another activity type
			intent = GPSAdActivity.createIntent(context);
		}
		else {

			if (mIsInAerialMode) {
				//  Last activity was aerial, so see if still have aerial.	If we do, then return
				// aerial.  Otherwise, see if the hole 
				// has GPS.  If it does, then return that and if not, 
				// go to score if it is in use.
				if (isAerialInUse()) {
					mIsInAerialMode = true;
					intent = AerialMapActivity.createIntent(context);
					return intent;
				}
				if (isGPSInUse()) {
					mIsInAerialMode = false;
					intent = GPSActivity.createIntent(context);
					return intent;
				}
				if (isScoringInUse()){
					intent=HoleSummaryActivity.createIntent(context);
					return intent;
				}
			}
			else {
				//  Last activity was gps, so see if still have gps.  If we do, then
				// return gps.  Otherwise, see if the hole 
				// has aerial.  If it does, then return that and if not, 
				// go to score if it is in use
				if (isGPSInUse()){
					mIsInAerialMode=false;
					intent = GPSActivity.createIntent(context);
					return intent;
				}
				if (isAerialInUse()){
					mIsInAerialMode=true;
					intent = AerialMapActivity.createIntent(context);
					return intent;
				}
				if (isScoringInUse()){
					intent=HoleSummaryActivity.createIntent(context);
					return intent;
				}
			}
		}

		return intent;
	}


	/**
	 * Used by moveNext, movePrevious and moveToHole to find which view should be shown. <br>
	 * Does not move to another hole, only finds where to go next.
	 * @param context
	 * @param currentState The GPS/Aerial/Score/Etc Screen that called this method.
	 * @return the next screen, or null if the current hole doesn't support any view
	 */
	private static Intent getNextIntent(Context context, int currentState){	

		// Only an unrecognized currentState leaves this null.
		Intent intent=null;
		if (currentState == STATE_SCORE || currentState ==STATE_GPSAD){ 
			//  On a summary or ad page.  Need to see if we have gps or aerial.
			//  If so, will want to show that next.
			if (Core.isLiteApp()){
				//On ads don't go to GPS or Aerial
				intent=HoleSummaryActivity.createIntent(context);
			}else {
				intent = getCorrectGPSIntent(context);
			}
		}else if (currentState == STATE_GPS){  
			//  Last screen was GPS.  If score is in use, then go to score.
			//  Otherwise, if hole has GPS, then go to GPS.
			//  Otherwise, if hole has aerial, then go to aerial.
			if (isScoringInUse()){
				intent = HoleSummaryActivity.createIntent(context);
			}else if ( isGPSInUse()) {
				// Update the static mode so a later getCorrectGPSIntent prefers the screen just
				// chosen.
				mIsInAerialMode=false;
				intent = GPSActivity.createIntent(context);
			}else if (isAerialInUse()) {
				mIsInAerialMode=true;
				intent = AerialMapActivity.createIntent(context);
			}else{
				L.i("Current hole doesn't support any view.");
			}
		}else if (currentState == STATE_AERIAL) {
			//  Last screen was aerial.  If score is in use, then go to score.
			//  Otherwise, if hole has aerial, then go to aerial.
			//  Otherwise, if hole has gps, then go to gps.
			if (isScoringInUse()){
				intent = HoleSummaryActivity.createIntent(context);
			}else if (isAerialInUse()) {
				mIsInAerialMode=true;
				intent = AerialMapActivity.createIntent(context);
			}else if ( isGPSInUse()) {
				mIsInAerialMode=false;
				intent = GPSActivity.createIntent(context);
			}else{
				L.i("Current hole doesn't support any view.");
			}
		}else{
			L.i("Current hole doesn't support any view.");
		}
		return intent;
	}

}
