/*
 * Main menu that sends the user to play, statistics, scorecards, settings or the star screen.
 * onCreate binds and styles the buttons and sets Google Analytics custom dimensions. If no
 * settings are saved, it sends the user to the welcome screen. Otherwise it starts settings
 * repair, upgrades a stored email and password to an auth token, and fetches server settings.
 * onResume stops GPS, refreshes mHasActiveRound and pauses any active round; the Play button reads
 * that flag. SOAP callbacks post retries and login redirects through mHandler, and onDestroy
 * clears that handler. License-checker callbacks show alerts whose OK button closes this activity.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.aerialimagery.Util;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.layout.HoleNavigationHelper;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Gender;
import com.dalnotia.golfshotlibrary.models.Player;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.RoundPlayer;
import com.dalnotia.golfshotlibrary.models.ServerSettings;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.models.StatisticsData;
import com.dalnotia.golfshotlibrary.utility.Constants;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;
import com.dalnotia.golfshotlibrary.utility.GolfshotLicenseChecker;
import com.dalnotia.golfshotlibrary.utility.L;
import com.dalnotia.golfshotlibrary.utility.ProfilePhotoHelper;
import com.dalnotia.golfshotlibrary.utility.RepairSettingsData;
import com.dalnotia.golfshotlibrary.utility.ServiceHelper;
import com.dalnotia.golfshotlibrary.utility.TextViewHelper;
import com.dalnotia.golfshotlibrary.utility.WebGet;
import com.dalnotia.golfshotlibrary.utility.XmlUtility;
import com.dalnotia.golfshotlibrary.webservices.CreateAuthTokenService;
import com.dalnotia.golfshotlibrary.webservices.FindSettingsService;

import java.util.List;
import java.util.ListIterator;

import org.apache.http.Header;
import org.apache.http.StatusLine;

/**
 * This activity handles the main menu for the app.
 * 
 */
public class MainMenuActivity extends BaseActivity implements GolfshotLicenseChecker.GolfshotLicenseCheckerHandler {
	
	/**
	 * Declared as a Button despite its name; onResume shows it only while a round is active.
	 */
	private Button mRoundInProgressImageView;
	private Button mPlayGolfButton;
	private Button mStatisticsButton;
	private Button mScorecardButton;
	private Button mAccountButton;
	private ImageButton mStarButton;
	private TextView mVersionName;
	private GolfshotLicenseChecker mChecker;
	
	/**
	 * Used only by postMemory's repeating memory log, separate from mHandler.
	 */
	private Handler mHandler1 = new Handler();
	private ProgressDialog mProgressDialog;
	/**
	 * Refreshed on every onResume; decides whether Play resumes a round or lists nearby
	 * facilities.
	 */
	private boolean mHasActiveRound;
	
	/**
	 * Created in onCreate on the main thread, so work posted from the web callbacks runs on that
	 * thread.
	 */
	private Handler mHandler;
	
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, MainMenuActivity.class); 
		return intent;
	}
	
	private View.OnClickListener onPlayGolfButtonClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// If we have an active round we'll start its first hole's mapping
			// screen.  Otherwise we'll navigate to a list of nearby golf clubs.
			if (mHasActiveRound) {
				// GPS is started only in the full app; onResume stops it again when the user
				// returns to this menu.
				if(!Core.isLiteApp())
					GolfshotGPSApplication.getSharedApplication().startGPS();	
				
				// The active round is loaded before its front, back and round ids are read for the
				// event log.
				Round.loadActive();
				
				EventLog.logRoundStartEvent(Round.getCurrentFrontCourseId(), 
											Round.getCurrentBackCourseId(), 
											Round.getCurrentRoundId());
				
				// Defaults to 1 when findAll returns null; with three round players, dimension 4
				// is sent as "3".
				int playerCount = 1;
				
				List<RoundPlayer> roundPlayers = RoundPlayer.findAll();
				
				if(roundPlayers != null)
					playerCount = roundPlayers.size();
				
				EasyTracker easyTracker = EasyTracker.getInstance();

				// set the context to use for this tracker.
				easyTracker.setContext(MainMenuActivity.this);
				EasyTracker.getTracker().setCustomDimension(4, String.valueOf(playerCount));
				
				// May return null, in which case no screen starts and friend profile photos are
				// not fetched.
				Intent nextIntent = HoleNavigationHelper.launchFirstHoleScreen(getApplicationContext());
				
				if(nextIntent != null){
					ProfilePhotoHelper.findFriendProfilePhotos();
					startActivity(nextIntent);
				}
			} else {
				Intent intent = NearbyFacilitiesListActivity.createIntent(getApplicationContext());
				startActivity(intent);
			}
		}
	};
	
	private View.OnClickListener onStatisticsButtonClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// The dialog is shown before the task starts and stays up until onPostExecute has
			// launched the statistics screen.
			mProgressDialog = ProgressDialog.show(MainMenuActivity.this, "Loading", "Analyzing round data");
			AsyncTask<Void, Void, StatisticsData> statisticsTask = new AsyncTask<Void, Void, StatisticsData>() {

				@Override
				protected StatisticsData doInBackground(Void... params) {
					
					// Runs off the main thread; prepareAllStats does the analysis behind the "Last
					// 20 Rounds" label.
					StatisticsData sd = new StatisticsData(); 
					
					sd.setNumberOfRounds("Last 20 Rounds");
					
					sd.prepareAllStats();
					
					return sd;
				}
				
				@Override
				protected void onPostExecute(StatisticsData result) {
					
					Intent intent = StatisticsActivity.createIntent(getApplicationContext(), result);
					startActivity(intent);
					
					// Any exception from dismissing the dialog is swallowed, so the statistics
					// screen still opens.
					try
					{	
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					catch(Exception e){}
					
					super.onPostExecute(result);
				}
				
			};
			
			statisticsTask.execute();
		}
	};
	
	private View.OnClickListener onScorecardClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = ScorecardListActivity.createIntent(getApplicationContext());
			startActivity(intent);
		}
	};
	
	private View.OnClickListener onAccountClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MainMenuActivity.this, SettingsActivity.class);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener onStarButtonClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = StarActivity.createIntent(getApplicationContext());
			startActivity(intent);
		}
	};
	
	/**
	 * Shared by the alert dialogs: pressing OK closes the main menu.
	 */
	private DialogInterface.OnClickListener onOkClicked = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	};	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main_menu);
		
		mRoundInProgressImageView = (Button) findViewById(R.id.RoundInProgressImageView);
		mPlayGolfButton = (Button) findViewById(R.id.PlayGolfButton);
		mStatisticsButton = (Button) findViewById(R.id.StatisticsButton);
		mScorecardButton = (Button) findViewById(R.id.ScorecardButton);
		mAccountButton = (Button) findViewById(R.id.AccountButton);
		mStarButton = (ImageButton) findViewById(R.id.StarButton);
		mVersionName = (TextView) findViewById(R.id.VersionName);
		ImageView logo = (ImageView) findViewById(R.id.LogoImageView);
		// Dithering is turned off on the logo's background drawable.
		logo.getBackground().setDither(false);
		
		TextViewHelper.AutoSizeText(mRoundInProgressImageView);
		mRoundInProgressImageView.setSingleLine(true);
		TextViewHelper.ChaletText(mPlayGolfButton, 2.2f);
		TextViewHelper.ChaletText(mStatisticsButton, 2.2f);
		TextViewHelper.ChaletText(mScorecardButton, 1.5f);
		mScorecardButton.setSingleLine(true);
		TextViewHelper.ChaletText(mAccountButton, 1.5f);
		mAccountButton.setSingleLine(true);
		
		//Watch For User Interaction
		mPlayGolfButton.setOnClickListener(onPlayGolfButtonClicked);
		mStatisticsButton.setOnClickListener(onStatisticsButtonClicked);
		mScorecardButton.setOnClickListener(onScorecardClicked);
		mAccountButton.setOnClickListener(onAccountClicked);
		mStarButton.setOnClickListener(onStarButtonClicked);
		mVersionName.setText(Core.getFullVersionDescription());
		
		EasyTracker easyTracker = EasyTracker.getInstance();

		// set the context to use for this tracker.
		easyTracker.setContext(this);
		
		// Dimension 1 records which build is running: "LITE" or "GPS".
		if(Core.isLiteApp())
			EasyTracker.getTracker().setCustomDimension(1, "LITE");
		else
			EasyTracker.getTracker().setCustomDimension(1, "GPS");	
		
		// Player dimensions are sent only when settings exist and a user player record is found.
		if(Settings.settingsExist())
		{
			Player player = Player.findUser();
			
			if(player != null)
			{
				// Google Analytics Handicap
				String handicapString = player.getHandicapTextForGA();
			
				// The handicap dimension is left unset when the player has no handicap text.
				if (handicapString != null) {
					EasyTracker.getTracker().setCustomDimension(3, handicapString);
				}
				
				// Google Analytics Gender
				int g = player.getGender();
				
				// Stays "Not Set" unless a Gender's id equals the player's value; a player gender
				// of 2 reports the toString of the Gender whose getId() is 2.
				String genderString = "Not Set";
				
				ListIterator<Gender> genders = Gender.findAll().listIterator();
				
				while(genders.hasNext())
				{
					Gender gender = genders.next();					
					
					if(gender.getId() == g)
					{
						genderString = gender.toString();
						break;
					}
				}
				
				EasyTracker.getTracker().setCustomDimension(2, genderString);
				
				// Age bracket is always reported as not set
				player.getDateOfBirth();
				
				String ageBracket = "Not Set";
				
				EasyTracker.getTracker().setCustomDimension(5, ageBracket);
			}
		}
			
		// Must exist before upgradeToAuthToken and serverSettingsUpdate run, because their
		// callbacks post to it.
		mHandler = new Handler();
		
		// Without settings, the user goes to the welcome screen and this activity finishes before
		// any network work starts.
		if (!Settings.settingsExist()) 
		{
			Intent intent = WelcomeActivity.createIntent(getApplicationContext());
			startActivity(intent);
			finish();
		} else {			
			
			Core.isLiteApp();
			
			RepairSettingsData mRepair = new RepairSettingsData();
			mRepair.start(); 
			
			// serverSettingsUpdate reads the stored token when it is called, so if the upgrade has
			// not saved one yet it takes the no-token branch and retries after 10 minutes.
			upgradeToAuthToken();
			
			serverSettingsUpdate();	
		}
		
		// The default display is stored in a shared static for use outside this activity.
		Constants.DISPLAY = getWindowManager().getDefaultDisplay();
	}
	
	void postMemory()
	{
		// Each run logs memory under "update" and posts itself again 1000 ms later, so once
		// started it repeats every second.
		Util.Mem("update");
		
		// Repeat every second
		mHandler1.postDelayed(new Runnable() 
		{
		    @Override
		    public void run() 
		    {
		    	postMemory();    
		    }
		}, 1000);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// GPS is stopped whenever the menu comes to the front; the Play button starts it again in
		// the full app.
		GolfshotGPSApplication.getSharedApplication().stopGPS();
		
		mHasActiveRound = Round.isRoundActive();
		mRoundInProgressImageView.setVisibility(mHasActiveRound ? View.VISIBLE : View.INVISIBLE);
		
		// If there's an active round, and we get to the main menu, we'll
		// assume a paused state.
		if (mHasActiveRound) {
			// Pausing here is repeated on every resume while a round stays active.
			Round.pause();
		}
		
		EventLog.logPageView(getClass());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
			
		if (mChecker != null) {
			mChecker.stopChecking();
		}
		
		if (mHandler != null) {
			// A null token removes every pending callback and message, including queued 10-minute
			// retries and login redirects.
			mHandler.removeCallbacksAndMessages(null);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	/**
	 * Opens the login screen with its flag set to true and closes the menu.
	 */
	private void handleAuthTokenUpgradeFailure() {
		Intent intent = LoginActivity.createIntent(getApplicationContext(), true);
		startActivity(intent);
		finish();
	}
	
	private void upgradeToAuthToken() {		
		String authToken = Core.getAuthToken();
		
		// If the auth token already exists then we don't need to do anything.
		if (authToken != null && authToken.length() != 0) 
		{
			return;
		}
		
		// There's no auth token yet, so we need to use the CreateAuthToken
		// service.
		Player player = Player.findUser();
		Settings settings = Settings.find();
		
		// Without a player or settings object we'll just punt them over to a
		// login screen so they can create a new auth token.
		if (player == null || settings == null) {
			L.i("upgradeToAuthToken: player or settings is null!");
			handleAuthTokenUpgradeFailure();
			return;
		}
		
		String emailAddress = player.getEmail();
		String password = settings.getPassword();
		
		// If there's no email or password we are, unfortunately, out of luck.
		if (emailAddress == null || emailAddress.length() <= 0 || password == null || password.length() <= 0) {
			handleAuthTokenUpgradeFailure();
			return;
		}
		
		// If there's an email + password(!) we'll attempt to upgrade things by
		// kicking off an upgrade service.  If the service returns success then
		// we'll just save the auth token along and continue with other startup
		// operations.  If there's an error of some kind then we're back to the
		// previous state of having to ask the user to log in again.
		CreateAuthTokenService createAuthToken = new CreateAuthTokenService();
		createAuthToken.userAgent = Core.getUserAgent();
		createAuthToken.deviceId = Core.getDeviceID();
		createAuthToken.emailAddress = emailAddress;
		createAuthToken.password = password;
		
		String message = createAuthToken.generateMessage();
		
		final WebGet webGet = new WebGet();
		
		webGet.soap(Constants.SERVICE_URL, message, new WebGet.EventHandler() {
			@Override
			public void onComplete(byte[] content, StatusLine statusLine, Header[] headers, Exception error, Object userData) {
				ServiceHelper serviceHelper = new ServiceHelper(content, error);
				
				if (serviceHelper.isSuccess()) {
					// The upgrade succeeded. We have our auth token now. We also
					// want to reset the settings password.
					String authToken = XmlUtility.pullTextFromNode(serviceHelper.getSoapMessage(), "AuthToken");
					Core.setAuthToken(authToken);
					
					Settings settings = Settings.find();
					settings.setPassword("");
					settings.save();
					
				} else {
					// There was an error of some kind.  User will have to log
					// in manually.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							handleAuthTokenUpgradeFailure();
						}
					});
				}
			}
		});
	}
	
	private void serverSettingsUpdate()
	{	
		String authToken = Core.getAuthToken();
		
		// The settings service needs an auth token, so nothing is requested until one is stored.
		if (authToken != null	&& authToken.length() > 0) 
		{
			FindSettingsService fService = new FindSettingsService();
			fService.userAgent = Core.getUserAgent();
			fService.deviceId = Core.getDeviceID();
			fService.authToken = authToken;
			
			String message = fService.generateMessage();
			
			final WebGet webGet = new WebGet();
			
			webGet.soap(Constants.SERVICE_URL, message, new WebGet.EventHandler()
			{
				@Override
				public void onComplete(byte[] content, StatusLine statusLine,
						Header[] headers, Exception error, Object userData) 
				{
					ServiceHelper serviceHelper = new ServiceHelper(content, error);
		
					if (serviceHelper.isSuccess()) {
						// On success the server settings are loaded from the SOAP message, and the
						// uploader URL is copied into Constants for other code.
						ServerSettings.getSharedInstance(getApplicationContext()).loadSettingsFromXML(serviceHelper.getSoapMessage(), getApplicationContext());
						
						Constants.DalnotiaUploaderURL = ServerSettings.getSharedInstance(getApplicationContext()).getDalnotiaUploaderURL();
					} 
					else 
					{
						// An invalid device token sends the user to login. No retry is
						// scheduled in that case.
						if(serviceHelper.getErrorMessage().contains("device token is invalid"))
						{
							//We are not logged in
							handleAuthTokenUpgradeFailure();
							return;
						}
						
						//RETRY on 10 minutes
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								serverSettingsUpdate();
							}
						}, 600000);
					}
				}
			});
		}
		else
		{
			// No auth token yet, try again in 10 minutes
			mHandler.postDelayed(new Runnable() 
			{
				@Override
				public void run() {
					serverSettingsUpdate();
				}
			}, 600000);
		}
	}
	
	@Override
	public void handleInvalidLicense(int reason) {
		showLicenseAlert(reason);
	}
	
	@Override
	public void handleInvalidLicenseNetworkUnavailable(int reason) {
		showNetworkAlert(reason);
	}
	
	private void showNoGoogleAccountAlert() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.Error);
		alert.setMessage(Core.string(R.string.NoGoogleAccount));
		alert.setPositiveButton(R.string.OK, onOkClicked);
		alert.show();
	}
	
	private void showLicenseAlert(int reason) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.Error);
		alert.setMessage(Core.string(R.string.NotLicensed) + " (" + reason + ")");
		alert.setPositiveButton(R.string.OK, onOkClicked);
		alert.show();
	}
	
	/**
	 * Like showLicenseAlert, but with network-specific title and text; OK also closes the menu.
	 */
	private void showNetworkAlert(int reason) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.NetworkNotAvailable);
		alert.setMessage(Core.string(R.string.NetworkConnectionRequired) + " (" + reason + ")");
		alert.setPositiveButton(R.string.OK, onOkClicked);
		alert.show();
	}
	
}
