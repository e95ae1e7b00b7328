/*
 * Builds the options menu for the round screens and runs the actions chosen from it. createMenu
 * must be called first: it stores the activity, context and hole count in static fields, and every
 * add method and click listener reads those fields later. The menu therefore always acts on the
 * activity that last built it. Simple entries carry an intent built when the menu is made; the
 * others attach listeners that open dialogs, jump holes, pause or end the round. onLocationChanged
 * maps a location fix's accuracy onto the GPS status entry's title and icon.
 */
package com.dalnotia.golfshotlibrary.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.activities.AerialMapActivity;
import com.dalnotia.golfshotlibrary.activities.ClubAveragesActivity;
import com.dalnotia.golfshotlibrary.activities.FinishRoundActivity;
import com.dalnotia.golfshotlibrary.activities.GPSActivity;
import com.dalnotia.golfshotlibrary.activities.HoleDetailsInfoActivity;
import com.dalnotia.golfshotlibrary.activities.HoleNotesActivity;
import com.dalnotia.golfshotlibrary.activities.HoleSummaryActivity;
import com.dalnotia.golfshotlibrary.activities.MainMenuActivity;
import com.dalnotia.golfshotlibrary.activities.PhotoCapture;
import com.dalnotia.golfshotlibrary.activities.RoundPlayerListActivity;
import com.dalnotia.golfshotlibrary.activities.ScorecardActivity;
import com.dalnotia.golfshotlibrary.activities.TrackingHistoryActivity;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Hole;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.utility.AerialImageBackgroundDownloader;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;

public class MenuHelper {
	
	/**
	 * Explicit item id used only by addGPSStatus; entries added by title alone get no id of their
	 * own, so this id is how the GPS status entry can be looked up again.
	 */
	public static int MENUITEM_GPS_STATUS_ID = 100001;
	
	/**
	 * Shared state set by createMenu and read by every add method and listener; the values stay
	 * until the next createMenu call.
	 */
	private static Context tempContext = null;
	static Activity tempActivity = null;
	/**
	 * Length of the jump-to-hole list; 18 only until createMenu overwrites it.
	 */
	static int tempNumberOfHoles = 18;
	
	/**
	 * Returns the activity passed to the latest createMenu call, or null before any call.
	 */
	public static Activity getCurrentActivity() {
		return tempActivity;
	}
	
	/**
	 * holeNumber is 1-based. Replaces the current screen with the same kind of screen on the
	 * chosen hole. Any activity other than the three checked falls back to STATE_GPS.
	 */
	static void onHoleSelected(int holeNumber) {
		// The {n} placeholder in the localized text is replaced with the 1-based hole number, so
		// hole 7 puts 7 into the message.
		String message = Core.string(R.string.HoleSelected).replace("{n}", holeNumber + "");
		Toast.makeText(tempContext, message, Toast.LENGTH_LONG).show();
		int screenTransition = HoleNavigationHelper.STATE_GPS;
		if(tempActivity instanceof AerialMapActivity)
			screenTransition = HoleNavigationHelper.STATE_AERIAL;
		else if(tempActivity instanceof GPSActivity)
			screenTransition = HoleNavigationHelper.STATE_GPS;
		else if(tempActivity instanceof HoleSummaryActivity)
			screenTransition = HoleNavigationHelper.STATE_SCORE;
		
		// Uses the state chosen above, so the new screen shows the same kind of view on the chosen
		// hole.
		Intent intent = HoleNavigationHelper.moveToHole(GolfshotGPSApplication.getSharedApplication(), screenTransition, holeNumber);
		tempActivity.startActivity(intent);
		// Finishing the current activity makes the new hole screen replace it rather than stack on
		// top; the fade is applied after both calls.
		tempActivity.finish();
		UIHelpers.safeOverridePendingTransition(tempActivity, android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	public static void addJumpToHole(Menu menu) {
		MenuItem jumpToHole = menu.add(R.string.JumpToHole);
		jumpToHole.setIcon(R.drawable.menu_icon_flag);
		jumpToHole.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The list is built at click time from tempNumberOfHoles, so a 9-hole round offers
				// Hole 1 to Hole 9.
				String[] holeNumbers = new String[tempNumberOfHoles];
				for(int index = 0; index < tempNumberOfHoles; index++) {
					holeNumbers[index] = "Hole " + (index + 1);
				}
				
				AlertDialog.Builder alert = new AlertDialog.Builder(tempActivity);
				alert.setTitle(R.string.SelectHole);
				
				alert.setItems(holeNumbers, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which is the 0-based list index, so tapping the fifth entry (which = 4)
						// selects hole 5.
						onHoleSelected(which + 1);
					}
				});
				
				alert.create();
				alert.show();
				
				return true;
			}
			
		});
	}
	
	/**
	 * Positive button of the reload dialog: it resets the background downloader before asking the
	 * aerial screen to reload all images. When the menu was built for any other activity it does
	 * nothing.
	 */
	private static DialogInterface.OnClickListener onAllHolesClicked = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        	if(tempActivity instanceof AerialMapActivity) {
		    	Toast.makeText(tempContext, Core.string(R.string.ReloadingAllAerials), Toast.LENGTH_LONG).show();
		    	AerialImageBackgroundDownloader.getSharedInstance().reset();
		    	((AerialMapActivity) tempActivity).reloadAllAerialImages();
        	}
        }
    };
    
    private static DialogInterface.OnClickListener onCancelClicked = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        	// do nothing
        }
    };
	
	/**
	 * Adds the entry that asks for confirmation before reloading every hole's aerial images.
	 */
	public static void addReloadAerials(Menu menu) {
		MenuItem reloadAerialImages = menu.add(R.string.ReloadAerialImages);;
		reloadAerialImages.setIcon(R.drawable.menu_icon_globe);
		reloadAerialImages.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

	        public boolean onMenuItemClick(MenuItem item) {
		    	AlertDialog.Builder alert = new AlertDialog.Builder(tempActivity);
		    	alert.setTitle(R.string.ReloadAerialImages);
		    	alert.setPositiveButton(R.string.AllHoles, onAllHolesClicked);
		    	alert.setNegativeButton(R.string.Cancel, onCancelClicked);
		    	alert.show();
	            return true;
	        }
	    });
	}
	
	/**
	 * Intent-backed entries like this one build their intent once, when the menu is created, from
	 * tempContext; with no click listener, selecting the item starts that intent.
	 */
	public static void addChangePlayers(Menu menu) {
		MenuItem changePlayers = menu.add(R.string.ChangePlayers);
		changePlayers.setIcon(R.drawable.menu_icon_golfer);
		changePlayers.setIntent(RoundPlayerListActivity.createIntent(tempContext));
	}
	
	public static void addScorecard(Menu menu) {
		MenuItem viewScorecard = menu.add(R.string.ViewScorecard);
		viewScorecard.setIcon(R.drawable.menu_icon_scorecard);
		viewScorecard.setIntent(ScorecardActivity.createIntent(tempContext));
	}
	
	public static void addPauseRound(Menu menu) {
		MenuItem pauseRound = menu.add(R.string.PauseRound);
		pauseRound.setIcon(R.drawable.menu_icon_pause);
		pauseRound.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			public boolean onMenuItemClick(MenuItem item) {
				// Logs a round-end event for the current front course, back course and round, then
				// returns to the main menu. FLAG_ACTIVITY_CLEAR_TOP closes the activities above an
				// existing main menu instance in the task instead of stacking a new one.
				EventLog.logRoundEndEvent(Round.getCurrentFrontCourseId(), Round.getCurrentBackCourseId(), Round.getCurrentRoundId());
				Intent intent = MainMenuActivity.createIntent(tempContext);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				tempActivity.startActivity(intent);
				tempActivity.finish();
				return true;
			}
		});
	}
	
	public static void addGPSStatus(Menu menu) {
		// The GPS status entry is not added in the lite app.
		if(!Core.isLiteApp()) {
			// Starts with the excellent title and icon, then is corrected at once from the
			// location the application holds.
			MenuItem gpsStatus = menu.add(0, MENUITEM_GPS_STATUS_ID, 0, R.string.GPSSignalExcellent);
			gpsStatus.setIcon(R.drawable.signal_excellent);
			Location location = GolfshotGPSApplication.getSharedApplication().getLocation();
			onLocationChanged(gpsStatus, location);
		}
	}
	
	public static void addFinishRound(Menu menu) {
		MenuItem endRound = menu.add(R.string.EndRound);
		endRound.setIcon(R.drawable.menu_icon_close);
		endRound.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

	        public boolean onMenuItemClick(MenuItem item) {
	            // Finish the round.
	        	Round.finishedFromUI(tempActivity);
	            return true;
	        }
	    });
	}
	
	public static void addHoleDetailsInfo(Menu menu) {
		MenuItem info = menu.add(R.string.HoleDetails);
		info.setIcon(R.drawable.menu_icon_details);
		info.setIntent(HoleDetailsInfoActivity.createIntent(tempContext));
	}
	
	public static void addHoleNotes(Menu menu) {
		MenuItem note = menu.add(R.string.AddNote);
		note.setIcon(R.drawable.menu_icon_note);
		// The hole number is read when the menu is built, so the note screen opens for the hole
		// that was current at that moment.
		note.setIntent(HoleNotesActivity.createIntent(tempContext, Hole.findCurrent().getHoleNumber()));
	}
	
	public static void addTakePhoto(Menu menu) {
		MenuItem photo = menu.add(R.string.TakePhoto);
		photo.setIcon(R.drawable.menu_icon_camera);
		photo.setIntent(PhotoCapture.createIntent(tempContext));
	}
	
	public static void addTrackingHistory(Menu menu) {
		MenuItem history = menu.add(R.string.TrackingHistory);
		history.setIntent(TrackingHistoryActivity.createIntent(tempContext));
	}
	
	public static void addClubAverages(Menu menu) {
		MenuItem history = menu.add(R.string.ClubAverages);
		history.setIntent(ClubAveragesActivity.createIntent(tempContext));
	}
	
	public static void addTrackSwing(Menu menu) {
		MenuItem track = menu.add(R.string.SwingTracking);
		track.setIcon(R.drawable.menu_icon_club);
		track.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

	        public boolean onMenuItemClick(MenuItem item) {
				// Starts swing tracking on whichever of the three round screens built the menu;
				// for any other activity nothing happens, yet the click is still reported as
				// handled.
				if(MenuHelper.getCurrentActivity() instanceof AerialMapActivity)
					((AerialMapActivity) MenuHelper.getCurrentActivity()).startSwingTracking();
				else if(MenuHelper.getCurrentActivity() instanceof GPSActivity)
					((GPSActivity) MenuHelper.getCurrentActivity()).startSwingTracking();
				else if(MenuHelper.getCurrentActivity() instanceof HoleSummaryActivity)
					((HoleSummaryActivity) MenuHelper.getCurrentActivity()).startSwingTracking();
	            return true;
	        }
	    });
	}
	
	/**
	 * Stores the arguments in the shared fields before adding entries, since each add method and
	 * its listeners read them. GPS and hole summary screens get the same ten entries; the aerial
	 * screen adds reload aerials before finish round. The finish-round screen gets only jump to
	 * hole and scorecard. For any other activity it adds nothing and returns false, though the
	 * fields are still overwritten.
	 */
	public static boolean createMenu(Menu menu, Context context, Activity activity, int numberOfHoles) {
		boolean wasHandled = true;
		tempActivity = activity;
		tempContext = context;
		tempNumberOfHoles = numberOfHoles;
		if(tempActivity instanceof HoleSummaryActivity || tempActivity instanceof GPSActivity)  {
			addTrackSwing(menu);
			addHoleNotes(menu);
			addTakePhoto(menu);
			addScorecard(menu);
			addHoleDetailsInfo(menu);
			addJumpToHole(menu);
			addTrackingHistory(menu);
			addClubAverages(menu);
			addChangePlayers(menu);
			addFinishRound(menu);
		} else if(tempActivity instanceof AerialMapActivity) {
			addTrackSwing(menu);
			addHoleNotes(menu);
			addTakePhoto(menu);
			addScorecard(menu);
			addHoleDetailsInfo(menu);
			addJumpToHole(menu);
			addTrackingHistory(menu);
			addClubAverages(menu);
			addChangePlayers(menu);
			addReloadAerials(menu);
			addFinishRound(menu);
		} else if(tempActivity instanceof FinishRoundActivity) {
			addJumpToHole(menu);
			addScorecard(menu);
		} else {
			wasHandled = false;
		}
		return wasHandled;
	}
	
	/**
	 * Grades accuracy, the estimated error radius in meters, into four bands: up to 10 is
	 * excellent, up to 22 good, up to 34 fair, and above that poor. For example, 15 gives good and
	 * 34.5 gives poor. A null location, or one without accuracy, shows no signal.
	 */
	public static void onLocationChanged(MenuItem gpsStatus, Location location) {
		if(location == null || !location.hasAccuracy()) {
			gpsStatus.setTitle(R.string.GPSSignalNone);
			gpsStatus.setIcon(R.drawable.signal_none);
		} else {
			float accuracy = location.getAccuracy();
			if(accuracy <= 10f) {
				gpsStatus.setTitle(R.string.GPSSignalExcellent);
				gpsStatus.setIcon(R.drawable.signal_excellent);
			} else if (accuracy <= 22f) {
				gpsStatus.setTitle(R.string.GPSSignalGood);
				gpsStatus.setIcon(R.drawable.signal_good);
			} else if (accuracy <= 34f) {
				gpsStatus.setTitle(R.string.GPSSignalFair);
				gpsStatus.setIcon(R.drawable.signal_fair);
			} else { // accuracy > 34f
				gpsStatus.setTitle(R.string.GPSSignalPoor);
				gpsStatus.setIcon(R.drawable.signal_poor);
			}
		}
	}
}
