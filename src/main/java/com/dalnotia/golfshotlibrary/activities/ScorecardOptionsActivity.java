/*
 * Shows an options screen for one saved golf round, whose id, facility name, score and date arrive
 * as intent extras written by createIntent. onCreate builds preference rows for viewing the
 * scorecard, changing the date, editing the score and, when pictures exist, viewing photos, then
 * adds a footer row of share buttons and a delete button. Most rows either start another activity
 * or run an AsyncTask behind a working or sharing dialog that its onPostExecute closes. Changing
 * the date and deleting both set ScorecardListActivity.forceReloadOnResume, close this screen and
 * restart background services. Facebook and Twitter sharing sign in first when no stored session
 * is found, while email sharing picks a contact and hands the address to a native call.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.layout.HoleNavigationHelper;
import com.dalnotia.golfshotlibrary.layout.UIHelpers;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Player;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.RoundOverview;
import com.dalnotia.golfshotlibrary.models.RoundPicInfo;
import com.dalnotia.golfshotlibrary.models.ServerSettings;
import com.dalnotia.golfshotlibrary.utility.BackgroundServices;
import com.dalnotia.golfshotlibrary.utility.Constants;
import com.dalnotia.golfshotlibrary.utility.ContactAccessor;
import com.dalnotia.golfshotlibrary.utility.FacebookSessionStore;
import com.dalnotia.golfshotlibrary.utility.FacebookWrapper;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;
import com.dalnotia.golfshotlibrary.utility.TwitterAuthDialog;
import com.dalnotia.golfshotlibrary.utility.TwitterDialogError;
import com.dalnotia.golfshotlibrary.utility.TwitterSessionStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import twitter4j.Twitter;
import twitter4j.TwitterException;

public class ScorecardOptionsActivity extends BasePreferenceActivity {
	/**
	 * Used to carry the round date through the intent as text; onCreate turns that text back into
	 * a Date, so both sides depend on this one pattern and on Locale.US.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US);

	/**
	 * Intent extra keys that createIntent writes and onCreate reads back.
	 */
	private static final String ID = "id";
	private static final String ROUND_SCORE = "roundScore";
	private static final String FACILITY_NAME = "facilityName";
	private static final String ROUND_DATE = "roundDate";

	/**
	 * Round id from the intent; the database, photo, share and delete calls all key on it.
	 */
	private String mId;
	private TextView mFacilityNameTextView;
	private Button mViewScorecardButton;
	private Button mChangeRoundDateButton;
	private Button mEditScoreButton;
	private Button mDeleteRoundButton;
	private Button mViewPhotosButton;
	private String mFacilityName;
	private Date mRoundDate;
	/**
	 * Score from the intent, 0 when the extra is missing; it is put into both share templates.
	 */
	private int mRoundScore;

	private ImageButton mFacebookButton;
	private ImageButton mTwitterButton;
	private ImageButton mEmailButton;

	private ContactAccessor mContactAccessor;
	/**
	 * Request code that onActivityResult matches to recognise the contact picker's reply.
	 */
	private static final int PICK_CONTACT_REQUEST = 1;

	/**
	 * Shown by shareFacebook and shareTwitter and dismissed in their onPostExecute on both success
	 * and failure.
	 */
	private ProgressDialog mSharingDialog;
	/**
	 * Shared handle for the working dialog: each async flow overwrites it before starting and
	 * cancels it in onPostExecute.
	 */
	private DialogInterface mWorkingDialog;

	private DatePreference mChangeRoundDate;

	/**
	 * Photos of this round, loaded in onCreate and loaded again just before a delete; the array
	 * copy is what the photo viewer and the file cleanup index into.
	 */
	List<RoundPicInfo> picInfos = null;
	RoundPicInfo[] picInfosArray = null;

	/**
	 * Packs the overview into extras; the date travels as a DATE_FORMAT string rather than as a
	 * Date object.
	 */
	public static Intent createIntent(Context context, RoundOverview roundOverview) {
		Intent intent = new Intent(context, ScorecardOptionsActivity.class);
		intent.putExtra(ID, roundOverview.getId());
		intent.putExtra(FACILITY_NAME, roundOverview.getFacilityName());
		intent.putExtra(ROUND_SCORE, roundOverview.getScore());
		intent.putExtra(ROUND_DATE, DATE_FORMAT.format(roundOverview.getDate()));
		return intent;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mId = getIntent().getStringExtra(ID);
		mRoundScore = getIntent().getIntExtra(ROUND_SCORE, 0);
		mFacilityName = getIntent().getStringExtra(FACILITY_NAME);
		String roundDate = getIntent().getStringExtra(ROUND_DATE);
		// Rebuilds the Date from the DATE_FORMAT text written by createIntent.
		mRoundDate = new Date(roundDate);

		setTitle(mFacilityName);
		// The subtitle uses the device locale's full date style, unlike the fixed US pattern used
		// for transport.
		setSubtitle(DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault()).format(mRoundDate));

		// Populate the round details or resources here.
		addPreference(R.string.ViewScorecard, onViewScorecardClicked);
		mChangeRoundDate = addDatePreference(R.string.ChangeRoundDate);

		// Gives the date row the round's current date, then clears its summary line.
		setValue(mChangeRoundDate, mRoundDate);
		mChangeRoundDate.setSummary(null);

		mChangeRoundDate.setOnPreferenceChangeListener(onRoundDateChange);
		addPreference(R.string.EditScore, onEditScore);

		// Photo rows appear only when the round has at least one picture: one picture gets the
		// singular label, two or more the plural.
		picInfos = RoundPicInfo.getRoundPics(mId);

		if (picInfos!=null && picInfos.size()>0) {
			picInfosArray = picInfos.toArray(new RoundPicInfo[picInfos.size()]);
			if (picInfos.size()==1) {
				addPreference(R.string.ViewPhoto, onViewPhotosClicked);
			} else {
				addPreference(R.string.ViewPhotos, onViewPhotosClicked);
			}
		}

		// Add the share preference row.
		ListView list = getListView();
		// The share buttons sit in a footer view under the preference list rather than being
		// preferences themselves.
		RelativeLayout layout = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.share_row, null);

		list.addFooterView(layout);

		mFacebookButton = (ImageButton)layout.findViewById(R.id.FacebookButton);
		mTwitterButton = (ImageButton)layout.findViewById(R.id.TwitterButton);
		mEmailButton = (ImageButton)layout.findViewById(R.id.EmailButton);

		mFacebookButton.setOnClickListener(onFacebookClicked);
		mTwitterButton.setOnClickListener(onTwitterClicked);
		mEmailButton.setOnClickListener(onEmailClicked);

		// Finally, add the delete button.
		addSingleButton(R.string.DeleteRound, onDeleteRoundClicked);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventLog.logPageView(getClass());
	}

	private Preference.OnPreferenceClickListener onViewScorecardClicked = new Preference.OnPreferenceClickListener() {

		@Override
		public boolean onPreferenceClick(Preference arg0) {

			// Opens the full scorecard for this round id.
			Intent intent = ScorecardActivity.createIntent(getApplicationContext(), mId);

			startActivity(intent);

			return false;
		}
	};

	/**
	 * Writes the picked date in the background, then closes the screen and restarts background
	 * services; the list screen reloads because of the flag set first.
	 */
	Preference.OnPreferenceChangeListener onRoundDateChange = new Preference.OnPreferenceChangeListener() {

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// Set before any work so the list screen refreshes when it resumes.
			ScorecardListActivity.forceReloadOnResume = true;
			mWorkingDialog = UIHelpers.showWorkingDialog(ScorecardOptionsActivity.this);

			AsyncTask<Calendar, Integer, Date> task = new AsyncTask<Calendar, Integer, Date>() {

				@Override
				protected Date doInBackground(Calendar... arg0) {
					Calendar cal = arg0[0];
					// Calendar.MONTH counts from 0, so 1 is added before the write; a picked June
					// (5) is sent as 6.
					Round.changeRoundDate(mId, cal.get(cal.YEAR), cal.get(cal.MONTH) + 1,
							cal.get(cal.DAY_OF_MONTH));

					return cal.getTime();
				}

				@Override
				protected void onPostExecute(Date result) {
					// The screen's own copy of the date is updated only after the write has run.
					mRoundDate = result;
					setValue(mChangeRoundDate, mRoundDate);
					mChangeRoundDate.setSummary(null);

					mWorkingDialog.cancel();
					finish();
					BackgroundServices.getInstance().startAll();
				}
			};

			task.execute((Calendar)newValue);

			// Returning false rejects the automatic value change; the shown date changes only in
			// onPostExecute.
			return false;
		}
	};

	/**
	 * Editing is refused with a dialog while a round is active; otherwise the round and its
	 * resources are loaded and the first hole screen opens.
	 */
	Preference.OnPreferenceClickListener onEditScore = new Preference.OnPreferenceClickListener() {

		@Override
		public boolean onPreferenceClick(Preference arg0) {
			if (Round.isRoundActive()) {
				notifyOfRoundInProgress();
			} else {
				// Both loads run before the first hole screen is requested, so that screen is
				// built after the round and its resources are in place.
				Round.loadById(mId);
				Round.loadRoundResourcesById(mId, ScorecardOptionsActivity.this);

				Intent intent = HoleNavigationHelper
						.launchFirstHoleScreen(getApplicationContext());
				// A null intent means no hole screen could be built, and nothing else happens.
				if (intent != null) {
					// Start the main menu activity.
					Intent mainIntent = MainMenuActivity.createIntent(getApplicationContext());
					// CLEAR_TOP brings the main menu back to the top; this screen finishes and the
					// hole screen is started above the menu.
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ScorecardOptionsActivity.this.startActivity(mainIntent);

					finish();

					startActivity(intent);
				}
			}

			return false;
		}
	};

	/**
	 * Opens photos in the background: one picture goes to the single-image screen, two or more go
	 * to the gallery for this round.
	 */
	private Preference.OnPreferenceClickListener onViewPhotosClicked = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			mWorkingDialog = UIHelpers.showWorkingDialog(ScorecardOptionsActivity.this);

			AsyncTask<Object, Integer, Boolean> task = new AsyncTask<Object, Integer, Boolean>() {

				@Override
				protected Boolean doInBackground(Object... arg0) {

				    // Repeats the onCreate check; this listener is attached only when at least one
				    // picture exists.
				    if (picInfos!=null && picInfos.size()>0) {
								if (picInfos.size()==1) {
									RoundPicInfo pic = new RoundPicInfo();

									String fullImgPath =
											pic.getImagePath(0,
											picInfosArray[0].getLocalFPath(),
											picInfosArray[0].getPictureUid(),
											ScorecardOptionsActivity.this );

									// The single-image screen opens when getImagePath found the
									// file or reported a successful download; otherwise the task
									// returns false.
									if (pic.getImgFound()) {
										Intent intent = new Intent(getApplicationContext(), GallerySelectedImageActivity.class);
										intent.putExtra("fullImgPath", fullImgPath);
										startActivity(intent);
									} else if(pic.getImgDownloadSuccess()){
										Intent intent = new Intent(getApplicationContext(), GallerySelectedImageActivity.class);
										intent.putExtra("fullImgPath", fullImgPath);
										startActivity(intent);
									} else {
										// False reaches onPostExecute, which shows the
										// network-not-available toast.
										return false;
									}

								} else {
									Intent intent = GalleryViewActivity.createIntent(ScorecardOptionsActivity.this,
													                                    mId
													                                   );
									startActivity(intent);
								}
			      }

					return true;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					mWorkingDialog.cancel();
					if(!result){
						//display network error message
						Toast.makeText(ScorecardOptionsActivity.this, R.string.NetworkNotAvailable, Toast.LENGTH_LONG).show();
					}
				}
			};
			task.execute();

			return false;
		}


	};

	/**
	 * Delete goes through a confirmation dialog rather than deleting at once.
	 */
	private View.OnClickListener onDeleteRoundClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			confirmDelete();

		}
	};

	/**
	 * OK runs onDeleteConfirmed; Cancel runs the no-op onCancel.
	 */
	private void confirmDelete() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(R.string.DeleteRound);

		alert.setPositiveButton(R.string.OK, onDeleteConfirmed);
		alert.setNegativeButton(R.string.Cancel, onCancel);

		alert.show();
	}

	/**
	 * With a valid session this shares at once; otherwise it asks for the listed permissions and
	 * shares only after authorization completes, while errors and cancel do nothing.
	 */
	private View.OnClickListener onFacebookClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Facebook facebook = FacebookWrapper.getFacebook();
			if (facebook.isSessionValid()) {
				shareFacebook();
			} else {
				facebook.authorize(ScorecardOptionsActivity.this, new String[] { "email", "publish_stream", "publish_actions" }, new Facebook.DialogListener() {

					@Override
					public void onFacebookError(FacebookError arg0) {
					}

					@Override
					public void onError(DialogError arg0) {
					}

					@Override
					public void onComplete(Bundle arg0) {
						// Saves the new session to the application context before the first share.
						FacebookSessionStore.save(FacebookWrapper.getFacebook(), GolfshotGPSApplication.getSharedApplication() .getApplicationContext());

						shareFacebook();
					}

					@Override
					public void onCancel() {
					}
				});
			}
		}
	};

	/**
	 * A non-null session restored from the context means the user already signed in; otherwise an
	 * auth dialog built from the server-supplied key and secret runs first.
	 */
	private View.OnClickListener onTwitterClicked = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {

			Twitter twitter = TwitterSessionStore.restore(v.getContext());
			if (twitter != null) {
				shareTwitter();
			} else {
				String key = ServerSettings.getSharedInstance(v.getContext()).getTwitterPublicKey();
				String secret = ServerSettings.getSharedInstance(v.getContext()).getTwitterSecretKey();

				TwitterAuthDialog dialog = new TwitterAuthDialog(ScorecardOptionsActivity.this, key, secret, new TwitterAuthDialog.TwitterDialogListener() {

					@Override
					public void onComplete(Uri values) {
						// shareTwitter restores the session again itself, so nothing is passed
						// from this callback.
						shareTwitter();
					}

					@Override
					public void onTwitterkError(TwitterException e) {
					}

					@Override
					public void onError(TwitterDialogError e) {
					}

					@Override
					public void onCancel() {
					}
				});
				dialog.show();
			}
		}
	};

	/**
	 * The chosen contact comes back in onActivityResult under PICK_CONTACT_REQUEST.
	 */
	private View.OnClickListener onEmailClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Let the user pick a contact to send the scorecard to.
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, PICK_CONTACT_REQUEST);
		}
	};

	/**
	 * Deletes the round in the background, then removes its picture files from local storage.
	 */
	private DialogInterface.OnClickListener onDeleteConfirmed = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			ScorecardListActivity.forceReloadOnResume = true;
			mWorkingDialog = UIHelpers.showWorkingDialog(ScorecardOptionsActivity.this);

			AsyncTask<Object, Integer, Boolean> task = new AsyncTask<Object, Integer, Boolean>() {

				@Override
				protected Boolean doInBackground(Object... arg0) {

					// Reads the photo list before the round is deleted, keeping the picture ids
					// for the file cleanup in onPostExecute.
					picInfos = RoundPicInfo.getRoundPics(mId);
					picInfosArray = picInfos.toArray(new RoundPicInfo[picInfos.size()]);

					Round.deleteById(mId);

					return true;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					mWorkingDialog.cancel();
					// The screen closes before the file cleanup, which still runs in this
					// callback.
					finish();
					if((result)){

							//Delete any stored photos for this round
							for (int i=0; i<picInfosArray.length; i++) {

								// The file name is the picture uid, with ".jpg" added unless it
								// already ends in "jpg"; uid "abc" becomes "abc.jpg", under
								// Constants.IMGS_PATH.
								String fileName = picInfosArray[i].getPictureUid();
								if (!fileName.endsWith("jpg")) {
									fileName = fileName + ".jpg";
								}

								//the complete file path
								String fileAndPath = Constants.IMGS_PATH+fileName;

								//delete any local files
								File f = new File(fileAndPath);
								// Only files that exist are deleted, and the result of delete is
								// not checked.
								if (f.exists()) {
									f.delete();
								}
							}
					}

					// Background services restart on every path through this callback.
					BackgroundServices.getInstance().startAll();
				}
			};

			task.execute();
		}
	};

	/**
	 * Tells the user a round is already in progress; OK only dismisses.
	 */
	private void notifyOfRoundInProgress() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(R.string.RoundInProgressTitle);
		alert.setMessage(R.string.RoundInProgressMessage);

		alert.setPositiveButton(R.string.OK, onCancel);

		alert.show();
	}

	/**
	 * Does nothing; the dialog still closes when its button is pressed.
	 */
	private DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
		}
	};

	@SuppressLint("DefaultLocale")
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		switch (reqCode) {
			case (PICK_CONTACT_REQUEST):
				if (resultCode == RESULT_OK) {

					Uri contactData = data.getData();

					// The last segment of the picked contact URI is the contact id used in the
					// email query.
					String id = contactData.getLastPathSegment();

					Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
											   null,
											   ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?",
											   new String[] { id }, null);

					String email = null;
					// Only the first email row is used; a contact with no email gets no dialog at
					// all.
					if (cursor.moveToFirst()) {
						int emailIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);

						email = cursor.getString(emailIdx);
					}
					cursor.close();

					if (email != null) {
						final String confirmEmail = email;

						AlertDialog.Builder alert = new AlertDialog.Builder(this);

						alert.setTitle(Core.string(R.string.SendScorecard));
						alert.setMessage(confirmEmail);

						alert.setNegativeButton(Core.string(R.string.Cancel), null);
						alert.setPositiveButton(Core.string(R.string.Send), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Resolved on the UI thread when Send is pressed, before the
								// background task starts.
								final String roundId = Round.findPlayerRoundIdForRoundId(mId).toUpperCase();

								AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

									@Override
									protected Void doInBackground(Void... arg0) {

										// The native call's boolean result is not used, so the
										// user sees no outcome.
										nativeSendScorecardEmail(roundId, confirmEmail);

										return null;
									}
								};

								task.execute();
							}
						});

						alert.show();
					}
				}
			}
	}

	/**
	 * Posts a link to the round's detail page on the user's Facebook feed, filling the fields from
	 * a URL-encoded template.
	 */
	private void shareFacebook() {
		mSharingDialog = ProgressDialog.show(this, null, Core.string(R.string.Sharing));

		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

			@SuppressLint("DefaultLocale")
			@Override
			protected Boolean doInBackground(Void... arg0) {

				Boolean result = true;

				String roundId = Round.findPlayerRoundIdForRoundId(mId).toUpperCase();

				Player user = Player.findUser();
				String golferName = user.getNickname();
				// Falls back to first and last name joined by a space when the nickname is null or
				// empty.
				if (golferName == null || golferName.length() == 0) {
					golferName = user.getFirstName() + " " + user.getLastName();
				}

				String url = Constants.ROOT_URL + "rounds/detail/" + roundId;

				// URL-encoded post parameters with placeholders.
				String facebookTemplate = "name=View%20My%20Scorecard&description=My%20round%20at%20%23COURSENAME%23%20was%20scored%20using%20Golfshot%20for%20the%20Android.%20Score%20your%20golf%20rounds%2C%20view%20statistics%20and%20share%20with%20friends.&picture=http%3A%2F%2Fimages.example%2Fen%2Fcontent%2Fimages%2Fscores%2F%23SCORE%23.png&message=Shot%20%23SCORE%23%20at%20%23COURSENAME%23&actions=%5B%7B%22name%22%3A%22Try%20Golfshot%22%2C%22link%22%3A%22http%3A%2F%2Fhome.example%2F%3Fref%3Dnf%22%7D%5D";

				Bundle parameters = new Bundle();
				// Pairs are split on "&" and then on "=", and each value is URL-decoded;
				// "key=a%20b" becomes key "key" with value "a b".
				String[] items = facebookTemplate.split("&");
				for (String s : items) {
					String[] data = s.split("=");

					// A pair with no "=" or with more than one is skipped.
					if (data.length == 2) {
						String key = data[0];
						String value = URLDecoder.decode(data[1]);

						// Placeholders are replaced after decoding, so course and golfer names go
						// in without encoding.
						value = value.replace("#COURSENAME#", mFacilityName);
						value = value.replace("#SCORE#", mRoundScore + "");
						value = value.replace("#GOLFERNAME#", golferName);

						parameters.putString(key, value);
					}
				}

				parameters.putString("app_id", "YOUR_FACEBOOK_APP_ID");
				// The link points at the round's detail page under Constants.ROOT_URL.
				parameters.putString("link", url);

				Facebook facebook = FacebookWrapper.getFacebook();

				// Any exception from the post becomes false, which onPostExecute shows as a
				// share-failed alert.
				try {
					facebook.request("me/feed", parameters, "POST");
				} catch (Exception e) {
					result = false;

					e.printStackTrace();
				}

				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					mSharingDialog.dismiss();
				} else {
					mSharingDialog.dismiss();

					AlertDialog.Builder failedAlert = new AlertDialog.Builder(ScorecardOptionsActivity.this);

					failedAlert.setTitle(Core.string(R.string.ShareFailed));
					failedAlert.setNegativeButton(Core.string(R.string.OK), null);

					failedAlert.show();

				}
			}
		};

		task.execute();
	}

	@SuppressLint("DefaultLocale")
	private void shareTwitter() {
		mSharingDialog = ProgressDialog.show(this, null, Core.string(R.string.Sharing));

		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... arg0) {

				Boolean result = true;

				// Everything runs inside one try, so a failure in the lookup, shortening, session
				// restore or posting gives false and the share-failed alert.
				try {
					String roundId = Round.findPlayerRoundIdForRoundId(mId).toUpperCase();

					Player user = Player.findUser();
					String golferName = user.getNickname();
					if (golferName == null || golferName.length() == 0) {
						golferName = user.getFirstName() + " " + user.getLastName();
						// Trimmed so that a missing part does not leave a stray space; first name
						// "Ann" with an empty last name gives "Ann".
						golferName = golferName.trim();
					}

					String url = Constants.ROOT_URL + "rounds/detail/" + roundId;

					// bitly returns "" when shortening fails, so the link can be empty.
					url = bitly(url);

					String twitterStatusTemplate = ServerSettings.getSharedInstance(ScorecardOptionsActivity.this).getRoundSharingTemplate();

					String status = twitterStatusTemplate;
					// Each token is replaced in both its upper-case and mixed-case form.
					status = status.replace("{SCORE}", mRoundScore + "");
					status = status.replace("{Score}", mRoundScore + "");
					status = status.replace("{FORMATTEDFACILITYNAME}", mFacilityName);
					status = status.replace("{FormattedFacilityName}", mFacilityName);
					status = status.replace("{PrimaryGolferName}", golferName);
					status = status.replace("{PRIMARYGOLFERNAME}", golferName);
					status = status.replace("{URL}", url);
					status = status.replace("{Url}", url);

					// The link and hashtag are always appended, even when the template already
					// held a {URL} token.
					status += " " + url;
					status += " " + "#GolfshotGPS";

					Twitter twitter = TwitterSessionStore.restore(ScorecardOptionsActivity.this);
					twitter.updateStatus(status);
				} catch (Exception e) {
					result = false;

					e.printStackTrace();
				}

				return result;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					mSharingDialog.dismiss();
				} else {
					mSharingDialog.dismiss();

					AlertDialog.Builder failedAlert = new AlertDialog.Builder(ScorecardOptionsActivity.this);

					failedAlert.setTitle(Core.string(R.string.ShareFailed));
					failedAlert.setNegativeButton(Core.string(R.string.OK), null);
					failedAlert.show();
				}
			}
		};

		task.execute();
	}

	/**
	 * Fills login, key and link into the shortening request, sends it through Constants.outside
	 * and returns the response text.
	 */
	private String bitly(String url) {
		ServerSettings settings = ServerSettings.getSharedInstance(ScorecardOptionsActivity.this);

		String bitlyUrl = "http://resources.example/shorten.aspx?login={login}&apiKey={apiKey}&uri={uri}&format=txt";
		bitlyUrl = bitlyUrl.replace("{login}", settings.getBitlyUserId());
		bitlyUrl = bitlyUrl.replace("{apiKey}", settings.getBitlyPublicKey());
		bitlyUrl = bitlyUrl.replace("{uri}", url);

		String bitly = "";
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new URL(Constants.outside(bitlyUrl)).openStream()));

			String inputLine;
			// Lines are joined with no separator; on an exception the text read so far, possibly
			// "", is returned.
			while ((inputLine = in.readLine()) != null) {
				bitly += inputLine;
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the reader again on every path, and any error from that close is ignored.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}

		return bitly;
	}

	/**
	 * Implemented in native code; the email flow calls it off the UI thread.
	 */
	private static native boolean nativeSendScorecardEmail(String roundId, String email);
}
