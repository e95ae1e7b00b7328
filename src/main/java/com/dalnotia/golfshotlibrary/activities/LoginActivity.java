/*
 * Signs a user in and copies their server account into local storage before opening the sync
 * screen. The Login button starts a chain of steps: a SOAP auth-token request, the REST
 * FindUserAccount call, a SOAP FindSettings call, the REST FindUserAccountSettings call, and then
 * round loading. Each step posts the next through mHandler, and only when it succeeds. The steps
 * share state through fields (mAuthToken, mPlayer, mSettings, mPlayerHandicaps, the scoring flags
 * and the cached lookup lists), so FindUserAccount must fill mPlayer and mSettings before the
 * settings step uses them. A failed step closes the dialog and shows a message, and the activity
 * stays open; two intent flags change which steps run.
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
import android.widget.EditText;
import android.widget.TextView;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.layout.UIMessagesHelper;
import com.dalnotia.golfshotlibrary.models.Club;
import com.dalnotia.golfshotlibrary.models.Distance;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Gender;
import com.dalnotia.golfshotlibrary.models.Handicap;
import com.dalnotia.golfshotlibrary.models.Layup;
import com.dalnotia.golfshotlibrary.models.Player;
import com.dalnotia.golfshotlibrary.models.PlayerHandicap;
import com.dalnotia.golfshotlibrary.models.ScoringSystem;
import com.dalnotia.golfshotlibrary.models.ScoringType;
import com.dalnotia.golfshotlibrary.models.ServerSettings;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.models.SyncRegion;
import com.dalnotia.golfshotlibrary.utility.Constants;
import com.dalnotia.golfshotlibrary.utility.DatabaseHelper;
import com.dalnotia.golfshotlibrary.utility.JSONUtility;
import com.dalnotia.golfshotlibrary.utility.L;
import com.dalnotia.golfshotlibrary.utility.RoundLoader;
import com.dalnotia.golfshotlibrary.utility.ServiceHelper;
import com.dalnotia.golfshotlibrary.utility.WebGet;
import com.dalnotia.golfshotlibrary.utility.WebGetJSON;
import com.dalnotia.golfshotlibrary.utility.XmlUtility;
import com.dalnotia.golfshotlibrary.webservices.CreateAuthTokenService;
import com.dalnotia.golfshotlibrary.webservices.FindSettingsService;

import java.io.File;
import java.util.List;
import java.util.ListIterator;

import org.apache.http.Header;
import org.apache.http.StatusLine;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	
	/**
	 * Intent extra key. When true, login stops once it has a token: it stores the token, opens the
	 * sync screen and finishes, without reloading the account.
	 */
	public static final String ONLY_GET_NEW_AUTH_TOKEN_AND_SYNC = "ONLY_GET_NEW_AUTH_TOKEN_AND_SYNC";
	/**
	 * Intent extra key, set by the two-argument createIntent. When true, the account the server
	 * returns must match the stored user before anything is overwritten.
	 */
	private static final String FOR_ACCOUNT_REPAIR = "FOR_ACCOUNT_REPAIR";

	private EditText mEmailEditText;
	private EditText mPasswordEditText;
	private Button mLoginButton;
	private Button mForgotPasswordButton;
	
	/**
	 * Working or progress dialog shared by every step. Each step replaces it, and it is dismissed
	 * and set to null on completion or failure, so later code checks it for null or catches the
	 * error.
	 */
	private ProgressDialog mDialog;

	/**
	 * Each step posts the next one here with zero delay, so the next step runs on this handler's
	 * thread after the current callback returns.
	 */
	private Handler mHandler = new Handler();

	private Context mContext;

	/**
	 * Token from the SOAP auth call, sent with each later request. It is stored through
	 * Core.setAuthToken only after the account settings succeed, or at once in token-only mode.
	 */
	private String mAuthToken;

	/**
	 * Lookup lists loaded once in onCreate and used to turn the server's names into local ids.
	 * mClubs is also changed and saved by loadClubSet.
	 */
	private List<ScoringSystem> mScoringSystems;

	private List<Distance> mDistances;

	private List<Club> mClubs;

	private List<Handicap> mHandicaps;

	/**
	 * Handicaps array from the FindUserAccount response, held until findUserAccountSettings saves
	 * it as PlayerHandicap rows; it may be null.
	 */
	private JSONArray mPlayerHandicaps;
	
	private boolean mForAccountRepair;
	
	private boolean mOnlyGetNewAuthTokenAndSync;
	
	/**
	 * The four scoring flags get defaults in findUserAccountSettings, may be overwritten by server
	 * keys, and are then turned into scoring type ids by setScoringTypes.
	 */
	private boolean mLogPutts;

	private boolean mLogStatistics;

	private boolean mSecondaryLogPutts;

	private boolean mSecondaryLogStatistics;

	/**
	 * Loaded and changed in findUserAccount, and written only by the save at the end of
	 * findUserAccountSettings.
	 */
	private Settings mSettings;

	/**
	 * Either the stored user (repair mode) or a new Player, filled from the server account.
	 */
	private Player mPlayer;

	private int mProgressStep = 0;
	
	public static Intent createIntent(Context context) {
		return new Intent(context, LoginActivity.class);
	}	
	
	/**
	 * Same as the plain overload, but adds the repair flag.
	 */
	public static Intent createIntent(Context context, boolean forAccountRepair) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra(FOR_ACCOUNT_REPAIR, forAccountRepair);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mForAccountRepair = getIntent().getBooleanExtra(FOR_ACCOUNT_REPAIR, false);
		L.i("forAccountRepair=" + mForAccountRepair);
		mOnlyGetNewAuthTokenAndSync = getIntent().getBooleanExtra(ONLY_GET_NEW_AUTH_TOKEN_AND_SYNC, false);
		setContentView(R.layout.login);
		findViewById(R.id.Subtitle).setVisibility(View.GONE);
		((TextView) findViewById(R.id.Title)).setText(R.string.Login);
		mContext = this;
		mEmailEditText = (EditText) findViewById(R.id.EmailEditText);
		mPasswordEditText = (EditText) findViewById(R.id.PasswordEditText);
		mLoginButton = (Button) findViewById(R.id.FooterBarButton1);
		mLoginButton.setText(R.string.Login);
		mForgotPasswordButton = (Button) findViewById(R.id.FooterBarButton2);
		mForgotPasswordButton.setText(R.string.ForgotPassword);
		mLoginButton.setOnClickListener(onLoginClicked);
		mForgotPasswordButton.setOnClickListener(onForgotPasswordClicked);

		// In repair mode the email is filled in from the stored user, so the same account is used
		// to log in again.
		if (mForAccountRepair) {
			mEmailEditText.setText(Player.findUser().getEmail());
		}

		// Cached so the settings handlers can look up clubs, distances, scoring systems and
		// handicaps by name without querying again.
		mScoringSystems = ScoringSystem.findAll();
		mDistances = Distance.findAll();
		mClubs = Club.findAll(true);
		mHandicaps = Handicap.findAll();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		EventLog.logPageView(getClass());
	}   
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private View.OnClickListener onLoginClicked = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			String email = mEmailEditText.getText().toString();
			String password = mPasswordEditText.getText().toString();
			// Both fields must be non-empty. Text is not trimmed, so a single space passes.
			if (email == null || email.length() == 0 || password == null || password.length() == 0) {
				UIMessagesHelper.showErrorMessageDialog(mContext, mContext.getString(R.string.EmailAndPasswordRequired));
			} else {
				login();
			}
		}
	};
	
	private View.OnClickListener onForgotPasswordClicked = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			final String email = mEmailEditText.getText().toString();
			if (email == null || email.length() == 0) {
				UIMessagesHelper.showErrorMessageDialog(mContext, mContext.getString(R.string.EmailRequired));
			} else {
				// Settings.requestPassword runs off the UI thread. A true result shows a success
				// dialog; false only closes the working dialog, with no error shown.
				mDialog = UIHelpers.showWorkingDialog(getThis());
				
				AsyncTask<String, Integer, Boolean> task = new AsyncTask<String, Integer, Boolean> () {
					
					@Override
					protected Boolean doInBackground(String... arg) {
						// arg[0] is the email passed to execute below.
						return Settings.requestPassword(arg[0]);
					}
					
					@Override
					protected void onPostExecute(Boolean result) {
						// dismiss the progress dialog
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
							mDialog = null;
						}

						if (result) {
							UIMessagesHelper.showDialog(mContext, mContext.getString(R.string.EmailSent), mContext.getString(R.string.Success));
						}
					}
				};
				task.execute(email);
			}
		}
	};

	/**
	 * The click handler only shows the dialog and posts onLogin, so the request is built after the
	 * click returns.
	 */
	private void login() {
		mDialog = UIHelpers.showWorkingDialog(this);
		mHandler.postDelayed(onLogin, 0);
	}

	/**
	 * Returns the activity, because inside an anonymous class this refers to the inner object.
	 */
	private Context getThis() {
		return this;
	}
	
	private Runnable onLogin = new Runnable() {
		@Override
		public void run() {
			String email = mEmailEditText.getText().toString();
			String password = mPasswordEditText.getText().toString();
			
			// Builds the SOAP CreateAuthToken message from the typed credentials and the device
			// identity.
			CreateAuthTokenService service = new CreateAuthTokenService();
			service.userAgent = Core.getUserAgent();
			service.deviceId = Core.getDeviceID();
			service.emailAddress = email;
			service.password = password;
			String message = service.generateMessage();
			
			WebGet getter = new WebGet();
			getter.soap(Constants.SERVICE_URL, message, new WebGet.EventHandler() {
				
				@Override
				public void onComplete(byte[] result, StatusLine statusLine, Header[] headers, Exception e, Object state) {

					// ServiceHelper decides success from the raw response bytes and any transport
					// exception.
					ServiceHelper helper = new ServiceHelper(result, e);
					if (helper.isSuccess()) {
						// The token is the text of the AuthToken node in the SOAP reply.
						String authToken = XmlUtility.pullTextFromNode(helper.getSoapMessage(), "AuthToken");
						mAuthToken = authToken;
						// Token-only mode stores the token, opens SyncActivity and finishes,
						// skipping every later step.
						if (mOnlyGetNewAuthTokenAndSync) {
							if (mDialog!=null) { mDialog.dismiss(); mDialog = null; }
							Core.setAuthToken(mAuthToken);
							Intent intent = SyncActivity.createIntent(getApplicationContext());
							startActivity(intent);
							finish();
						} else {
							mHandler.postDelayed(onAuthToken, 0);
						}
					} else {
						if (mDialog!=null) { mDialog.dismiss(); mDialog = null; }
						String errorMessage = helper.getErrorMessage();
						// The server's own error text is shown when present; a null or empty
						// message falls back to the generic problem string.
						if (errorMessage != null && errorMessage.length() != 0) {
							Core.displayMessage(errorMessage);
						} else {
							Core.displayMessage(R.string.GolfshotServerEncounteredProblem);
						}
					}
				}
			});
		}
	};

	/**
	 * These four runnables each start one step. The step's success callback posts the next
	 * runnable, which keeps the order token, account, server settings, account settings, rounds.
	 */
	private Runnable onAuthToken = new Runnable() {
		@Override
		public void run() {
			findUserAccount();
		}
	};

	private Runnable onUserAccount = new Runnable() {
		@Override
		public void run() {
			findSettings();
		}
	};

	private Runnable onSettings = new Runnable() {
		@Override
		public void run() {
			findUserAccountSettings();
		}
	};

	private Runnable onUserAccountSettings = new Runnable() {
		@Override
		public void run() {
			loadRounds(LoginActivity.this);
		}
	};

	/**
	 * The final step opens sync with a fade and finishes, so Back does not return to login.
	 */
	private void loginCompleted() {
		Intent intent = SyncActivity.createIntent(getApplicationContext(), true);
		startActivity(intent);
		UIHelpers.safeOverridePendingTransition(this, android.R.anim.fade_in, android.R.anim.fade_out);
		finish();
	}

	/**
	 * RoundLoader reports a total first, then each round, then completion. The working dialog
	 * becomes a determinate progress dialog, and a total of zero finishes login at once.
	 */
	private void loadRounds(Context ctx) {
		RoundLoader loader = new RoundLoader(ctx, new RoundLoader.RoundLoaderListener() {
			
			@Override
			public void onRoundListLoaded(int totalCount, int deletedCount) {
				// The dismiss is wrapped because mDialog may already be null. The catch swallows
				// the resulting exception.
				try {
					mDialog.dismiss();
					mDialog = null;
				} catch (Exception e) {
				}				
				// Example: totalCount 12 sets the bar's max to 12; each onRoundLoaded adds one,
				// and onAllRoundsLoaded closes the dialog at 12/12 and completes login.
				if (totalCount > 0) {
					mDialog = UIHelpers.showProgressDialog(getThis(),
							Core.string(R.string.LoadingRounds),
							Core.string(R.string.ThisMayTakeMinutes));
					mDialog.setMax(totalCount);					
				} else {
					loginCompleted();
				}
			}
			
			@Override
			public void onRoundLoaded(String roundId) {
				try {
					mDialog.incrementProgressBy(1);
				} catch (Exception e) {
				}
			}

			@Override
			public void onAllRoundsLoaded() {
				try {
					mDialog.dismiss();
					mDialog = null;
				} catch (Exception e) {
				}				
				loginCompleted();
			}

			@Override
			public void onError(String errorMessage) {
				// The error is shown and the progress closed. The activity stays open and
				// loginCompleted is not called.
				dismissDialog();
				Core.displayMessage(errorMessage);
			}
		});
		
		loader.load();
	}

	private void dismissDialog() {
		if (mDialog != null) { mDialog.dismiss(); mDialog = null; }
	}

	/**
	 * Continue shows a working dialog, clears the repair flag, wipes the event log, the
	 * round-memory item table and its directory, and reruns findUserAccount with the same token.
	 * Cancel only clears the stored token and leaves the login screen up.
	 */
	private void displayNonMatchingAccountDialog() {
		
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);

		alert.setTitle(R.string.Warning);
		alert.setMessage(R.string.NonMatchingAccount);

		alert.setPositiveButton(R.string.Continue, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				mDialog = UIHelpers.showWorkingDialog(mContext);
				
				// reset the repair flag
				mForAccountRepair = false;

				// reset stuff
				EventLog.clear();
				DatabaseHelper.getRoundMemoryDB().execSQL("delete from item");
				Core.deleteDirectory(new File(Constants.ROUNDMEMORY_PATH));
				
				mHandler.postDelayed(onAuthToken, 0);
			}
		});

		alert.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {

			public void onClick(final DialogInterface arg0, final int arg1) {
				// clear the auth token
				Core.setAuthToken("");
			}
		});

		alert.show();
		
	}

	/**
	 * POSTs user agent, device id and token as JSON. On success it fills mPlayer and mSettings in
	 * memory and posts onUserAccount.
	 */
	private void findUserAccount() {
		String findUserAccountUrl = Constants.RESTFUL_URL + "/FindUserAccount";
		
		JSONObject json = new JSONObject();
		try {

			json.put("UserAgent", Core.getUserAgent());
			json.put("DeviceID", Core.getDeviceID());
			json.put("AuthToken", mAuthToken);
			
		} catch (Exception e) {
			e.printStackTrace();
			dismissDialog();
			Core.displayMessage(R.string.GolfshotServerEncounteredProblem);
			// A failure building the request ends the chain here, with the dialog closed.
			return;
		}
		
		WebGetJSON client = new WebGetJSON(new WebGetJSON.GetJSONListener() {
			
			@Override
			public void onRemoteCallComplete(JSONObject jsonResponse) {
				
				if (jsonResponse != null) {
					try {
						boolean success = JSONUtility.getJSONBoolean(jsonResponse, "Success");
						if (success) {
							
							JSONObject userAccount = JSONUtility.getJSONObject(jsonResponse, "UserAccount");
							
							String uniqueId = JSONUtility.getJSONString(userAccount, "UniqueID");
							String firstName = JSONUtility.getJSONString(userAccount, "FirstName", "");
							String lastName = JSONUtility.getJSONString(userAccount, "LastName", "");
							String nickName = JSONUtility.getJSONString(userAccount, "Nickname", "");
							String emailAddress = JSONUtility.getJSONString(userAccount, "EmailAddress");
							String gender = JSONUtility.getJSONString(userAccount, "Gender");
							String handicapType = JSONUtility.getJSONString(userAccount, "HandicapType");      
							
							String city = JSONUtility.getJSONString(userAccount, "City");
							String state = JSONUtility.getJSONString(userAccount, "State");
							String country = JSONUtility.getJSONString(userAccount, "Country");
							
							double handicap = JSONUtility.getJSONDouble(userAccount, "Handicap");
							boolean isAutoHandicapEnabled = JSONUtility.getJSONBoolean(userAccount, "IsAutoHandicapEnabled");
							String profilePhotoUrl = JSONUtility.getJSONString(userAccount, "ProfilePhotoUrl");
							// A missing photo URL is stored as an empty string.
							if (profilePhotoUrl == null) {
								profilePhotoUrl = "";
							}
							
							// get the player handicaps for later processing
							mPlayerHandicaps = JSONUtility.getJSONArray(jsonResponse, "Handicaps");
							
							boolean accountMatched = true;
							if (mForAccountRepair) {

								// we are repairing an existing account, now check to be sure 
								// the account matches the already loaded account
								mPlayer = Player.findUser();
								
								// this is the wrong account, but we have to warn the user first!
								if (!mPlayer.getId().equalsIgnoreCase(uniqueId)) {
									accountMatched = false;
								}								
								
							} else {
								// we are creating a new account
								mPlayer = new Player();
							}
							
							if (accountMatched) {
								int genderValue = Gender.NOT_SET;
								// Only the first letter counts: "male" gives MALE, "Female" gives
								// FEMALE, and any other value leaves NOT_SET.
								if (gender.startsWith("M") || gender.startsWith("m")) {
									genderValue = Gender.MALE;
								} else if (gender.startsWith("F") || gender.startsWith("f")) {
									genderValue = Gender.FEMALE;
								}
								
								mPlayer.setId(uniqueId);
								mPlayer.setFirstName(firstName);
								mPlayer.setLastName(lastName);
								mPlayer.setNickname(nickName);
								mPlayer.setEmail(emailAddress);
								mPlayer.setGender(genderValue);
								mPlayer.setProfilePhotoURL(profilePhotoUrl);
								mPlayer.setHandicap(handicap);
								
								mSettings = Settings.find();
								
								// The server's handicap type is matched on its logic name; when
								// nothing matches, the existing type is kept.
								Handicap h = Handicap.findByLogic(mHandicaps, handicapType);
								if (h != null) {
									mSettings.setHandicapType(h.getId());
								}
								
								mSettings.setCity(city);
								mSettings.setCountry(country);
								mSettings.setState(state);
								mSettings.setUseAutoHandicap(isAutoHandicapEnabled);
								// These changes stay in memory; mSettings is saved in
								// findUserAccountSettings.
								mSettings.setServerAccountCreated(true);
								
								mHandler.postDelayed(onUserAccount, 0);
								
							} else {
								dismissDialog();
								displayNonMatchingAccountDialog();
							}
							
						} else { 
							// there was a failure
							dismissDialog();
							// Only the first entry of Messages is shown; with none, the generic
							// message is used.
							JSONArray messages = JSONUtility.getJSONArray(jsonResponse, "Messages");
							if (messages != null && messages.length() > 0) {
								String errorMessage = messages.getString(0);
								Core.displayMessage(errorMessage);
							} else {
								Core.displayMessage(R.string.GolfshotServerEncounteredProblem);															
							}
						}
						
					} catch (JSONException e) {
						dismissDialog();
						Core.displayMessage(R.string.GolfshotServerEncounteredProblem);						
					}
				} else {
					dismissDialog();
					Core.displayMessage(R.string.GolfshotServerEncounteredProblem);
				}
			}
		});
		client.execute(findUserAccountUrl, json.toString());
	}

    /**
     * Loads the shared ServerSettings from the SOAP body and copies its uploader URL into the
     * static field in Constants before posting onSettings.
     */
    private void findSettings() {
		FindSettingsService service = new FindSettingsService();
		service.userAgent = Core.getUserAgent();
		service.deviceId = Core.getDeviceID();
		service.authToken = mAuthToken;
		String message = service.generateMessage();
		
		WebGet getter = new WebGet();
		getter.soap(Constants.SERVICE_URL, message, new WebGet.EventHandler() {
			
			@Override
			public void onComplete(byte[] result, StatusLine statusLine, Header[] headers, Exception e, Object state) {

				ServiceHelper helper = new ServiceHelper(result, e);
				if (helper.isSuccess()) {
					// initialize the server settings
					ServerSettings.getSharedInstance(getApplicationContext()).loadSettingsFromXML(helper.getSoapMessage(), getApplicationContext());
					// set image uploader url in the constants
					Constants.DalnotiaUploaderURL = ServerSettings.getSharedInstance(getApplicationContext()).getDalnotiaUploaderURL();							
					mHandler.postDelayed(onSettings, 0);
				} else {
					dismissDialog();
					Core.displayMessage(R.string.GolfshotServerEncounteredProblem);
				}
			}
		});    	
    }
        
	private void findUserAccountSettings() {
		String findUserAccountUrl = Constants.RESTFUL_URL + "/FindUserAccountSettings";
		JSONObject json = new JSONObject();
		try {
			json.put("UserAgent", Core.getUserAgent());
			json.put("AuthToken", Core.getAuthToken());
			json.put("DeviceID", Core.getDeviceID());
			// JSONObject.put replaces the earlier AuthToken entry, so the request carries
			// mAuthToken.
			json.put("AuthToken", mAuthToken);
		} catch (Exception e) {
			e.printStackTrace();
			dismissDialog();
			Core.displayMessage(R.string.GolfshotServerEncounteredProblem);
			return;
		}

		WebGetJSON client = new WebGetJSON(new WebGetJSON.GetJSONListener() {

			@Override
			public void onRemoteCallComplete(JSONObject jsonResponse) {
				try {
					if (jsonResponse != null) {
						boolean success = JSONUtility.getJSONBoolean(jsonResponse, "Success");
						if (success) {

							// set defaults for golf scoring types
							mLogPutts = true;
							mLogStatistics = true;

							mSecondaryLogPutts = true;
							mSecondaryLogStatistics = false;

							// rebuild the db to normalize everything
							nativeRebuildDatabase();

							JSONArray settingsArray = JSONUtility.getJSONArray(jsonResponse, "Settings");
							// Each entry has Key, Value and ModifiedTS, and is dispatched by key
							// to loadUserAccountSetting.
							for (int i = 0; i < settingsArray.length(); i++) {
								JSONObject setting = settingsArray.getJSONObject(i);
								String key = JSONUtility.getJSONString(setting, "Key");
								String value = JSONUtility.getJSONString(setting, "Value");
								long modifiedDate = JSONUtility.timestampFromJSONDateString(JSONUtility.getJSONString(setting, "ModifiedTS"));
								
								// process item
								loadUserAccountSetting(key, value, modifiedDate);
							}
							
							// set the scoring types based on the logged settings
							setScoringTypes();
							
							// process player handicaps
							if (mPlayerHandicaps != null) {
								// Each entry becomes a PlayerHandicap tied to mPlayer's id. A
								// missing field throws JSONException, which is caught below and
								// ends the chain.
								for (int i = 0; i < mPlayerHandicaps.length(); ++i) {
									JSONObject handicapObj = mPlayerHandicaps.getJSONObject(i);
									String logic = handicapObj.getString("Logic");
									String gender = handicapObj.getString("Gender");
									double handicap = handicapObj.getDouble("Handicap");
									int validRounds = handicapObj.getInt("ValidRounds");
									
									PlayerHandicap ph = new PlayerHandicap();
									ph.setPlayerId(mPlayer.getId());
									ph.setLogic(logic);
									ph.setGender(Gender.getByName(gender));
									ph.setHandicap(handicap);
									ph.setValidRounds(validRounds);
									
									ph.save();									
								}
							}
							
							// set the auth token						
							Core.setAuthToken(mAuthToken);
							// set this player as the user, and save him
							mPlayer.setIsUser(true);
							mPlayer.save();
							
							// save the settings
							mSettings.save(false);
								
							// move to the next piece of the process
							mHandler.postDelayed(onUserAccountSettings, 0);

						} else { 
							// there was a failure
							dismissDialog();
							JSONArray messages = JSONUtility.getJSONArray(jsonResponse, "Messages");
							if (messages != null && messages.length() > 0) {
								String errorMessage = messages.getString(0);
								Core.displayMessage(errorMessage);
							} else {
								Core.displayMessage(R.string.GolfshotServerEncounteredProblem);															
							}
						}
					} else {
						dismissDialog();
						Core.displayMessage(R.string.GolfshotServerEncounteredProblem);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					dismissDialog();
					Core.displayMessage(R.string.GolfshotServerEncounteredProblem);						
				}
			}

		});
		client.execute(findUserAccountUrl, json.toString());
	}
	
    private static native void nativeRebuildDatabase();  
    
	/**
	 * Removes every stored sync region, then saves one per {country, state} entry. If the value
	 * does not parse, the removal has already happened and no regions are added.
	 */
	private void loadSyncRegions(String value) {
		try {
			SyncRegion.removeAll();
			JSONArray arr = new JSONArray(value);
			for (int i=0; i < arr.length(); i++) {
				JSONObject syncRegion = arr.getJSONObject(i);
				String country = JSONUtility.getJSONString(syncRegion, "country");
				String state = JSONUtility.getJSONString(syncRegion, "state");
				SyncRegion s = new SyncRegion();
				s.country = country;
				s.state = state;
				s.setSync();
			}
		} catch (JSONException e) {
			L.i("sync region loading failed");
			e.printStackTrace();
		}
			
	}
	
	/**
	 * An id such as "layup3" becomes 3, and an unknown club name gives club id -1. Only stored
	 * layups with a matching id are updated; ids with no match are ignored.
	 */
	private void loadLayups(String value) {
		try {
			List<Layup> layups = Layup.findAll();
			JSONArray arr = new JSONArray(value);
			for (int i=0; i < arr.length(); i++) {
				JSONObject layup = arr.getJSONObject(i);
				String strId = JSONUtility.getJSONString(layup, "id");                                              
				String distanceText = JSONUtility.getJSONString(layup, "layup");
				String club = JSONUtility.getJSONString(layup, "club");
				
				int id = Integer.parseInt(strId.replace("layup", ""));
				double distance = Double.parseDouble(distanceText);
				Club dbClub = Club.getByName(mClubs, club);
				int clubId = -1;
				if (dbClub != null) {
					clubId = dbClub.getId();
				}
				
				for (Layup l : layups) {
					if (l.getId() == id) {
						l.setClubType(clubId);
						l.setDistance(distance);
						l.save();
					}
				}
				
			}
		} catch (JSONException e) {
			L.i("layup loading failed");
			e.printStackTrace();
		}
			
	}	
	
	/**
	 * Every cached club is deactivated, the clubs named by clubid are reactivated, and then all
	 * clubs are saved, so any club not listed ends up inactive. A parse error skips the saves.
	 */
	private void loadClubSet(String value) {
		try {
			for (Club c : mClubs) {
				c.setIsActive(false);
			}
			
			JSONArray arr = new JSONArray(value);
			for (int i=0; i < arr.length(); i++) {
				String clubid = JSONUtility.getJSONString(arr.getJSONObject(i), "clubid");
				if (clubid != null) {
					Club club = Club.getByName(mClubs, clubid);
					if (club != null) {
						club.setIsActive(true);
					}
				}
			}
			
			for (Club c : mClubs) {
				c.save();
			}
		} catch (JSONException e) {
			L.i("club set loading failed");
			e.printStackTrace();
		}
			
	}		
    
	/**
	 * Keys are matched without regard to case, but a value counts as true only if it is exactly
	 * "YES". Unknown keys are ignored.
	 */
	void loadUserAccountSetting(String key, String value, long modifiedDate)  {
		
		if (key.equalsIgnoreCase("pickedUpBallActive")) {
			mSettings.setEnablePickedUp(value.equals("YES"));
		} else if (key.equalsIgnoreCase("scorecardActive")) {
			mSettings.setUseScoring(value.equals("YES"));
		} else if (key.equalsIgnoreCase("stablefordPoints")) {
			// Values run from condor down to double bogey. Example: "5,4,3,2,1,0,-1" sets condor
			// 5, albatross 4, eagle 3, birdie 2, par 1, bogey 0 and double bogey -1. Fewer than
			// seven values are ignored, and any after the seventh are unused.
			String[] values = value.split(",");
			if (values.length>=7) {
				mSettings.setDoubleBogey(Integer.parseInt(values[6]));
				mSettings.setBogey(Integer.parseInt(values[5]));
				mSettings.setPar(Integer.parseInt(values[4]));
				mSettings.setBirdie(Integer.parseInt(values[3]));
				mSettings.setEagle(Integer.parseInt(values[2]));
				mSettings.setAlbatross(Integer.parseInt(values[1]));
				mSettings.setCondor(Integer.parseInt(values[0]));					
			}
		} else if (key.equalsIgnoreCase("scoringSystem")) {
			ScoringSystem s = ScoringSystem.findByName(mScoringSystems, value);
			if (s != null) {
				mSettings.setScoringSystemType(s.getId());
			}
		} else if (key.equalsIgnoreCase("secondaryLogPutts")) {
			// The four putts and statistics keys only set fields; setScoringTypes turns them into
			// settings.
			mSecondaryLogPutts = value.equals("YES");
		} else if (key.equalsIgnoreCase("secondaryLogStatistics")) {
			mSecondaryLogStatistics = value.equals("YES");
		} else if (key.equalsIgnoreCase("logPutts")) {
			mLogPutts = value.equals("YES");
		} else if (key.equalsIgnoreCase("logStatistics")) {
			mLogStatistics = value.equals("YES");
		} else if (key.equalsIgnoreCase("gpsActive")) {
			mSettings.setEnableGPS(value.equals("YES"));
		} else if (key.equalsIgnoreCase("shareAfterRound")) {
			mSettings.setShareAfterRound(value.equals("YES"));
		} else if (key.equalsIgnoreCase("keepHandicapIndexUpdated")) {
			mSettings.setUseAutoHandicap(value.equals("YES"));
		} else if (key.equalsIgnoreCase("distanceUnit")) {
			Distance d = Distance.findByName(mDistances, value);
			if (d != null) {
				mSettings.setDistanceType(d.getId());
			}
		} else if (key.equalsIgnoreCase("syncRegions")) {
			loadSyncRegions(value);
		} else if (key.equalsIgnoreCase("layups")) {
			loadLayups(value);
		} else if (key.equalsIgnoreCase("clubSet")) {
			loadClubSet(value);
		} else if (key.equalsIgnoreCase("handicapType")) {
			// Queries every handicap afresh instead of using mHandicaps; the first logic name that
			// matches wins.
			ListIterator<Handicap> handicapIter = Handicap.findAll().listIterator();
			while (handicapIter.hasNext()) {
				Handicap handicap = handicapIter.next();
				if (handicap.getLogic().equalsIgnoreCase(value)) {
					mSettings.setHandicapType(handicap.getId());
					break;
				}
			}
		}
	}

	/**
	 * Putts and statistics together give Full Stats, putts alone give Strokes and Putts, and
	 * anything else, including statistics without putts, gives Strokes Only. Type names go through
	 * Core.T before lookup.
	 */
	private void setScoringTypes() {
		List<ScoringType> scoringTypes = ScoringType.findAll();
		ScoringType fullStats = ScoringType.findByName(scoringTypes, Core.T("Full Stats"));
		ScoringType strokesAndPutts = ScoringType.findByName(scoringTypes, Core.T("Strokes and Putts"));
		ScoringType strokesOnly = ScoringType.findByName(scoringTypes, Core.T("Strokes Only"));
		
		
		if (mLogPutts && mLogStatistics) {
			mSettings.setPrimaryGolferScoringType(fullStats.getId());
		} else if (mLogPutts) {
			mSettings.setPrimaryGolferScoringType(strokesAndPutts.getId());			
		} else {
			mSettings.setPrimaryGolferScoringType(strokesOnly.getId());
		}

		if (mSecondaryLogPutts && mSecondaryLogStatistics) {
			mSettings.setSecondaryGolferScoringType(fullStats.getId());
		} else if (mSecondaryLogPutts) {
			mSettings.setSecondaryGolferScoringType(strokesAndPutts.getId());			
		} else {
			mSettings.setSecondaryGolferScoringType(strokesOnly.getId());
		}		
		
	}    
}
