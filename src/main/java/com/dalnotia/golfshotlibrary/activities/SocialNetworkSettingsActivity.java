/*
 * Screen for social-sharing options: a share-after-round checkbox and buttons that log in to or
 * out of Facebook and Twitter. onCreate binds the views and seeds the checkbox from Settings.
 * onResume rebuilds the Facebook client and restores both stored sessions, switching each button's
 * image to its logout form when a session exists. Button images are the only display of login
 * state: they are updated on login, logout and restore. Save copies the checkbox into Settings,
 * saves it on a background thread, then closes the screen.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.utility.FacebookSessionStore;
import com.dalnotia.golfshotlibrary.utility.L;
import com.dalnotia.golfshotlibrary.utility.TwitterSessionStore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import twitter4j.Twitter;

public class SocialNetworkSettingsActivity extends BaseActivity {
	
	private CheckBox mSharingCheckbox;
	private Button mFacebookButton;
	private Button mTwitterButton;
	private Button mSaveButton;
	private Settings mSettings;
	/**
	 * Created in onCreate on the UI thread. The Facebook logout callback posts its button and
	 * session-store changes through it.
	 */
	private Handler mHandler;
	/**
	 * Set when Save is pressed and cancelled in onSavePostExecuted.
	 */
	private DialogInterface mWorkingDialog;

	/**
	 * Replaced with a new client on every onResume. onActivityResult relies on it to finish
	 * authorization.
	 */
	private Facebook mFacebook;
	private Twitter mTwitter;
	
	public SocialNetworkSettingsActivity() {
		
	}

	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, SocialNetworkSettingsActivity.class);
		
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.socialnetwork_settings);

		mHandler = new Handler();
		
		mTwitterButton = (Button)findViewById(R.id.TwitterActionButton);
		mFacebookButton = (Button)findViewById(R.id.FacebookActionButton);
		mSharingCheckbox = (CheckBox)findViewById(R.id.ShareAfterRoundCheckBox);
		mSaveButton = (Button)findViewById(R.id.SaveButton);
		mSettings = Settings.find();
		
		mSharingCheckbox.setChecked(mSettings.getShareAfterRound());
		
		mTwitterButton.setOnClickListener(onTwitterClick);
		mFacebookButton.setOnClickListener(onFacebookClick);
		mSaveButton.setOnClickListener(onSaveClick);		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		EventLog.logPageView(getClass());
		
		// Get Facebook going.
        mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
        // A restored valid session switches the button to the logout image. Otherwise the image is
        // left as it is.
        if (FacebookSessionStore.restore(mFacebook, getApplicationContext())) {
        	L.t("SocialNetworkSettingsActivity onCreate Facebook session is valid");
			mFacebookButton.setBackgroundResource(R.drawable.facebook_logout);
        } else {
        	L.t("SocialNetworkSettingsActivity onCreate Facebook session is not valid");
        }
        
        // Get Twitter going.
        mTwitter = TwitterSessionStore.restore(getApplicationContext());
        // A null client means no stored Twitter session. The click handler uses that to decide
        // whether to clear.
        if (mTwitter != null) {
        	L.t("SocialNetworkSettingsActivity onCreate Twitter session exists");
			mTwitterButton.setBackgroundResource(R.drawable.twitter_logout);
		} else {
			L.t("SocialNetworkSettingsActivity onCreate Twitter session does not exist");
		}
	}

	private View.OnClickListener onTwitterClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The Twitter button can only log out. With no restored session the click does
			// nothing.
			if (mTwitter != null) {
				TwitterSessionStore.clear(getApplicationContext());				
				mTwitterButton.setBackgroundResource(R.drawable.twitter_login);
			}
		}
	};
	
	private View.OnClickListener onFacebookClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A valid session is logged out asynchronously. Otherwise authorization is requested
			// with the offline_access and publish_stream permissions, and its result returns
			// through onActivityResult.
			if (mFacebook.isSessionValid()) {
				L.t("SocialNetworkSettingsActivity onFacebookClick logout");
				AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFacebook);
				asyncRunner.logout(getApplicationContext(), new LogoutRequestListener());
            } else {
            	// Ask the user to authorize the app.
    			mFacebook.authorize(SocialNetworkSettingsActivity.this, new String[]{"offline_access","publish_stream"}, new Facebook.DialogListener() {
					
					@Override
					public void onComplete(Bundle values) {
				        L.t(String.format("SocialNetworkSettingsActivity onFacebookClick onComplete"));
				        
				        // Cache the credentials.
						FacebookSessionStore.save(mFacebook, getApplicationContext());
						
						mFacebookButton.setBackgroundResource(R.drawable.facebook_logout);
					}
					
					@Override
					public void onFacebookError(FacebookError fbError) {
				        L.t("SocialNetworkSettingsActivity onFacebookClick onFacebookError");
					}
					
					@Override
					public void onError(DialogError dialogError) {
				        L.t("SocialNetworkSettingsActivity onFacebookClick onError");
					}
					
					@Override
					public void onCancel() {
						L.t("SocialNetworkSettingsActivity onFacebookClick onCancel");
					}
					
				});
            }
		}
		
	};

	private View.OnClickListener onSaveClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mWorkingDialog = UIHelpers.showWorkingDialog(SocialNetworkSettingsActivity.this);
			
			// The checkbox is read on the UI thread into mSettings, and that same object is passed
			// to the task as params[0].
			mSettings.setShareAfterRound(mSharingCheckbox.isChecked());
			
			AsyncTask<Object, Integer, Boolean> task = new AsyncTask<Object, Integer, Boolean>() {
				@Override
				protected Boolean doInBackground(Object... params) {
					Settings settings = (Settings)params[0];
					// The save runs off the UI thread. The constant false it returns is only
					// passed on to onSavePostExecuted.
					settings.save(false);
					return false;
				}
				
				@Override 
				protected void onPostExecute(Boolean result) { 
					onSavePostExecuted(result);
				}
			};
			
			task.execute(mSettings);
			
		}
	};

	/**
	 * Whatever the result, the working dialog is dismissed and the screen closes.
	 */
	private void onSavePostExecuted(boolean result) {
		mWorkingDialog.cancel();
		finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passing the result to the Facebook client completes an authorize call started by this
		// activity, which then fires the DialogListener callbacks.
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	/**
	 * Only onComplete acts. The failure callbacks leave both the stored session and the button
	 * image unchanged.
	 */
	private class LogoutRequestListener implements AsyncFacebookRunner.RequestListener {
									
        @Override
        public void onComplete(String response, Object state) {
            // Posting through mHandler runs the session clear and the image change on the thread
            // that created the handler.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                	// Clear the session cache.
            		FacebookSessionStore.clear(getApplicationContext());
            		
					mFacebookButton.setBackgroundResource(R.drawable.facebook_login);
                }
            });        	
        }
                                
        @Override
        public void onIOException(IOException e, Object state) {
        }
                                        
        @Override
        public void onFileNotFoundException(FileNotFoundException e, Object state) {
        }
                                                
        @Override
        public void onMalformedURLException(MalformedURLException e, Object state) {
        }

        @Override
        public void onFacebookError(FacebookError e, Object state) {
        }
    } 	
	
}
