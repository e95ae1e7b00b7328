/*
 * Builds a help-and-sharing menu of three styled labels and five buttons, each button handing off
 * to another app or screen through an intent. Only the user-guide button keeps state across
 * clicks. It opens a stored PDF when one exists, otherwise downloads it on a background task that
 * drives the shared progress dialog and then opens it. It falls back to the in-app guide screen
 * when no PDF viewer is available. Network presence is checked before any download or guide screen
 * is started.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.utility.Constants;
import com.dalnotia.golfshotlibrary.utility.TextViewHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class StarActivity extends BaseActivity {

	private TextView mUsingGolfshotText;
	private TextView mHowWeDoingText;
	private TextView mLikeGolfshotText;
	
	private Button mUserGuideButton;
	private Button mSendFeedbackButton;
	private Button mRateUsButton;
	private Button mLikeUsButton;
	private Button mSendLinkButton;
	
	/**
	 * Created once in onCreate and reused for every download: shown in onPreExecute, advanced in
	 * onProgressUpdate, hidden in onPostExecute, and dismissed only in onDestroy.
	 */
	ProgressDialog mProgressDialog;

	/**
	 * Plain explicit intent with no extras; the screen needs no input.
	 */
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, StarActivity.class);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.star_menu);

		// Bind controls

		mUsingGolfshotText = (TextView)findViewById(R.id.usingGolfshotText);
		mHowWeDoingText = (TextView)findViewById(R.id.howWeDoingText);
		mLikeGolfshotText = (TextView)findViewById(R.id.likeGolfshotText);
		
		mUserGuideButton = (Button)findViewById(R.id.userGuideButton);
		mSendFeedbackButton = (Button)findViewById(R.id.sendFeedbackButton);
		mRateUsButton = (Button)findViewById(R.id.rateUsInAppStoreButton);
		mLikeUsButton = (Button)findViewById(R.id.likeUsOnFacebookButton);
		mSendLinkButton = (Button)findViewById(R.id.sendLinkButton);
		
		// Make it so they don't word wrap
		mUserGuideButton.setSingleLine(true);
		mSendFeedbackButton.setSingleLine(true);
		mRateUsButton.setSingleLine(true);
		mLikeUsButton.setSingleLine(true);
		mSendLinkButton.setSingleLine(true);

		// Every label and button gets the same helper call with the same 2.2f argument, so a
		// change for one control must be made on its own line.
		TextViewHelper.ChaletText(mUsingGolfshotText, 2.2f);
		TextViewHelper.ChaletText(mHowWeDoingText, 2.2f);
		TextViewHelper.ChaletText(mLikeGolfshotText, 2.2f);
		TextViewHelper.ChaletText(mUserGuideButton, 2.2f);
		TextViewHelper.ChaletText(mSendFeedbackButton, 2.2f);
		TextViewHelper.ChaletText(mRateUsButton, 2.2f);
		TextViewHelper.ChaletText(mLikeUsButton, 2.2f);
		TextViewHelper.ChaletText(mSendLinkButton, 2.2f);

		mUserGuideButton.setBackgroundResource(R.drawable.user_guide_selector);
		mSendFeedbackButton.setBackgroundResource(R.drawable.send_feedback_selector);
		mRateUsButton.setBackgroundResource(R.drawable.rate_us_selector);
		mLikeUsButton.setBackgroundResource(R.drawable.like_us_selector);
		mSendLinkButton.setBackgroundResource(R.drawable.send_link_selector);

		// Attach button handlers
		mUserGuideButton.setOnClickListener(onUserGuideClicked);
		mSendFeedbackButton.setOnClickListener(onSendFeedbackClicked);
		mRateUsButton.setOnClickListener(onRateUsClicked);
		mLikeUsButton.setOnClickListener(onLikeUsClicked);
		mSendLinkButton.setOnClickListener(onSendLinkClicked);
		
		// Setup reusable progress dialog
		mProgressDialog = new ProgressDialog(this);
		// The message is fixed to the user-guide download because that download is the dialog's
		// only use.
		mProgressDialog.setMessage(getString(R.string.DownloadingUserGuide));
		// Determinate bar with max 100, matching the percentages DownloadFile publishes.
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setMax(100);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	}

	private View.OnClickListener onUserGuideClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// If we can display PDFs, show the local file or download it first;
			// otherwise open the user guide activity.
			if (UserGuidePdfViewActivity.canDisplayPdf(StarActivity.this)) {
				// The same path is checked here, written by DownloadFile and reopened in
				// onPostExecute, so all three must agree.
				File file = new File(UserGuidePdfViewActivity.USER_GUIDE_FILENAME);
				// An existing file skips the network entirely; a failed download deletes its
				// partial file in onPostExecute so it is not mistaken for a complete one here.
				if (file.isFile()) {
					startPdfActivityWithFile(file);
				} else {
					if (!isNetworkAvailable()) {
						showNetworkNotAvailable();
					} else {
						// The dialog is reused, so without this reset it would start at the
						// previous download's last value.
						mProgressDialog.setProgress(0);
						DownloadFile downloadFile = new DownloadFile();
						// Argument order matters: doInBackground reads index 0 as the URL and
						// index 1 as the destination filename.
						downloadFile.execute(Constants.outside("https://s3.amazonaws.com/example-media/guides/android-en.pdf"),
										UserGuidePdfViewActivity.USER_GUIDE_FILENAME);
					}
				}
			} else {
				if (!isNetworkAvailable()) {
					showNetworkNotAvailable();
				} else {
					// With no PDF viewer the in-app guide screen is used instead, which still
					// needs the network checked above.
					Intent userGuideIntent = UserGuidePdfViewActivity.createIntent(getApplicationContext());
					startActivity(userGuideIntent);
				}
			}
		}
	};
	
	/**
	 * String parameters are the URL and target file, progress is an integer percentage, and the
	 * result tells whether the whole copy finished. doInBackground runs off the UI thread; the
	 * other three callbacks run on it.
	 */
	private class DownloadFile extends AsyncTask<String, Integer, Boolean> {
		/**
		 * Downloads the pdf to the given filename. Returns whether the download completed.
		 */
		@Override
		protected Boolean doInBackground(String... sUrl) {
			// Stays false unless every byte is copied and flushed; any exception is swallowed and
			// reaches onPostExecute as false.
			Boolean result = false;
			InputStream input = null;
			OutputStream output = null;
			try {
				
		         URL url = new URL(sUrl[0]);
		         String filename = sUrl[1];

		         // This connection is used to read the content length; the bytes themselves come
		         // from url.openStream() below, which opens its own connection.
		         URLConnection conection = url.openConnection();
		         conection.connect();
		         // this will be useful so that you can show a tipical 0-100% progress bar
		         int lenghtOfFile = conection.getContentLength();

		         // download the file
		         input = new BufferedInputStream(url.openStream());
		         output = new FileOutputStream(filename);

		         // Copies in 1 KB chunks until read returns -1 at end of stream.
		         byte data[] = new byte[1024];

		         long total = 0;
		         int count;
		         while ((count = input.read(data)) != -1) {
		             total += count;
		             // publishing the progress....
		             if (lenghtOfFile > 0) {
		                 // total is a long, so total*100 cannot overflow int for large files.
		                 // Example: 512000 of 1024000 bytes gives 512000*100/1024000 = 50. When
		                 // the server sends no length (-1), nothing is published and the bar stays
		                 // at 0.
		                 publishProgress((int)(total*100/lenghtOfFile));
		             }
		             output.write(data, 0, count);
		         }
		         output.flush();
		         output.close();
		         input.close();	
		         result = true;
			} catch (Exception e) {
			} finally {
				// Each stream is closed in its own try so a failure closing the output still lets
				// the input close; this also covers streams left open when the copy throws.
				try {
					if (output != null) output.close();
				} catch (Exception e) {
				}
				try {
					if (input != null) input.close();
				} catch (Exception e) {
				}
			}
			// Return the result of the download, success or otherwise.
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground starts, so the dialog is up for the
			// whole download.
			mProgressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// only reached when the length is known
			mProgressDialog.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// hide rather than dismiss keeps the dialog usable for the next download.
			mProgressDialog.hide();
			File file = new File(UserGuidePdfViewActivity.USER_GUIDE_FILENAME);
			if (result) {
				startPdfActivityWithFile(file);
			} else {
				// Any failure, network or file, removes the partial file and is reported with the
				// same network message.
				file.delete();
				showNetworkNotAvailable();
			}
		}
	}

	/**
	 * Does nothing when the file is absent. Otherwise it asks any app registered for the PDF type
	 * to view the file through a file URI.
	 */
	private void startPdfActivityWithFile(File file) {
		if (file.isFile()) {
			Intent i = new Intent();
			i.setAction(android.content.Intent.ACTION_VIEW);
			Uri data = Uri.fromFile(file);
			i.setDataAndType(data, "application/pdf");
			startActivity(i);
		}
	}

	/**
	 * Only the presence of an active network is tested; its connection state is not examined.
	 */
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null;
	}

	private void showNetworkNotAvailable() {
		Toast.makeText(
			getApplicationContext(),
			getString(R.string.NetworkNotAvailable),
			Toast.LENGTH_LONG).show();
	}

	private View.OnClickListener onSendFeedbackClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent feedbackEmailIntent = new Intent(android.content.Intent.ACTION_SEND);
			// Two-entry recipient array passed as EXTRA_EMAIL to whichever mail app the chooser
			// picks.
			String[] recipients = new String[] { "support@golfapp.example", "" };
			feedbackEmailIntent .putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
			feedbackEmailIntent .putExtra(android.content.Intent.EXTRA_SUBJECT, "App Feedback");
			feedbackEmailIntent .setType("text/plain");
			// The chooser is always shown, even when one app could handle the send.
			startActivity(Intent.createChooser(feedbackEmailIntent, getString(R.string.ChooseEmailClient)));
		}
	};

	private View.OnClickListener onRateUsClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Built from this app's own package name, so it points at the store listing of
			// whichever build is running. A device with no handler for the market scheme throws
			// ActivityNotFoundException, answered with a toast.
			Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(
					getApplicationContext(),
					getString(R.string.CouldntLaunchMarket),
					Toast.LENGTH_LONG).show();
			}
		}
	};

	private View.OnClickListener onLikeUsClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Uri facebookUri = Uri.parse("http://www.facebook.com/ExampleGolfApp");
			Intent facebookIntent = new Intent(Intent.ACTION_VIEW, facebookUri);
			startActivity(facebookIntent);
		}
	};

	private View.OnClickListener onSendLinkClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent sendLinkIntent = new Intent(android.content.Intent.ACTION_SEND);
			sendLinkIntent .putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.CheckOutGolfshot));
			// Unlike rate-us, the shared link uses a fixed package id rather than
			// getPackageName().
			String url = "https://play.google.com/store/apps/details?id=com.dalnotia.golfshotgps";
			sendLinkIntent .putExtra(android.content.Intent.EXTRA_TEXT, url);
			sendLinkIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendLinkIntent, getString(R.string.ChooseMessagingClient)));
		}
	};	
	
	/**
	 * Pass-through lifecycle overrides with no added behaviour.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog's window does not outlive the activity's
		// window.
		mProgressDialog.dismiss();
		super.onDestroy();
	}
}
