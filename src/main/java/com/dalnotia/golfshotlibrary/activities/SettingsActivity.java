/*
 * Account settings menu: a list of rows that open the settings sub-screens, a Logout row, and a
 * Sync button. Logout asks for confirmation twice before calling Core.logout and closing. Sync
 * shows a working dialog and re-saves the user and settings on a background thread. The result of
 * settings.save then decides between restarting through SyncActivity and showing a re-login
 * prompt.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.view.View;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.models.Player;
import com.dalnotia.golfshotlibrary.models.Settings;

public class SettingsActivity extends BasePreferenceActivity {

	public SettingsActivity() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.Account);
		
		// Add "Player Settings" button.
		addIntentPreference(R.string.PlayerSettings, PlayerSettingsActivity.class);
		
		// Add "Score Settings" button.
		addIntentPreference(R.string.ScoreSettings, ScoreSettingsActivity.class);
		
		// Add "Sync Settings" button.
		addIntentPreference(R.string.CourseSyncRegions, CourseSyncSettingsActivity.class);
		
		// Add "Club Set" button.
		addIntentPreference(R.string.ClubSet, EditClubSetActivity.class);
		
        // Add options not available in the lite app
        if(!Core.isLiteApp()) {
        	// Add "Layups" button.
        	addIntentPreference(R.string.Layups, EditLayupsActivity.class);
            
        }

		addIntentPreference(R.string.SocialNetworks, SocialNetworkSettingsActivity.class);
		addIntentPreference(R.string.UserGuide, HelpViewActivity.class);

		// Add "Logout" button.
		addPreference(R.string.Logout, new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				AlertDialog.Builder alert = new AlertDialog.Builder(SettingsActivity.this);
				alert.setTitle(R.string.LogoutFromGolfshot);
				alert.setPositiveButton(R.string.Logout, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AlertDialog.Builder alert = new AlertDialog.Builder(SettingsActivity.this);
						alert.setTitle(R.string.AreYouSure);
						alert.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Core.logout();
								finish();
							}
						});
						alert.setNegativeButton(R.string.Cancel, null);
						alert.show();
					}
				});
				alert.setMessage(R.string.ThisActionWillRemoveAllGolfshotUserData);
				alert.setNeutralButton(R.string.Cancel, null);
				alert.show();
				// Returning false reports the click as not handled by this listener.
				return false;
			}
		});
		
		// Add a sync button.
		addSingleButton(R.string.Sync, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				// The dialog is shown on the UI thread before the task starts and is dismissed in
				// onPostExecute.
				final ProgressDialog workingDialog = UIHelpers.showWorkingDialog(SettingsActivity.this);
				AsyncTask<Object, Integer, Boolean> task = new AsyncTask<Object, Integer, Boolean>() {
					@Override
					protected Boolean doInBackground(Object... params) {
						// Refetch the settings.
						Settings settings = Settings.find();
						// Refetch the user.
						Player user = Player.findUser();
						if (user != null) {
							user.save();
						}
						// Save them.
						return settings.save();					
					}
					
					@Override
					protected void onPostExecute(Boolean result) {
						// Any exception from dismissing the dialog is swallowed so the result is
						// still handled.
						try { workingDialog.cancel(); } catch (Exception e) {  }
						// A true result starts SyncActivity and closes this screen. A false result
						// shows a login-failed dialog and keeps this screen open.
						if (result) {
							// Re-startup.
							Intent intent = SyncActivity.createIntent(getApplicationContext());
							startActivity(intent);
							finish();
						} else {
							// Show an error.
	 						AlertDialog.Builder alert = new AlertDialog.Builder(SettingsActivity.this);
	 						alert.setTitle(R.string.LoginFailed);
	 						alert.setMessage(R.string.PleaseReloginToContinue);
	 						alert.setPositiveButton(R.string.Login, new DialogInterface.OnClickListener() {
	 							@Override
	 							public void onClick(DialogInterface arg0, int arg1) {
	 								// Re-login.
									Intent intent = LoginActivity.createIntent(getApplicationContext(), true);
									// The extra asks LoginActivity only to get a new auth token
									// and sync. This activity stays open underneath.
									intent.putExtra("ONLY_GET_NEW_AUTH_TOKEN_AND_SYNC", true);
									startActivity(intent);
	 							}
							});  
	 						alert.setNegativeButton(R.string.Cancel, null);
	 						alert.show();
						}
					}
				};
				task.execute();
			}
		});
	}
	
}
