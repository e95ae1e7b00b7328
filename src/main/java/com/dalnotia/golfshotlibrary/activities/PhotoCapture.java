/*
 * Takes a photo for one hole with the system camera, asks whether to add a caption, then records
 * the picture against the current round. The flow runs from onCreate to startPhotoCapture, then to
 * onActivityResult, which shows the caption dialog. "Yes" opens the caption activity, whose result
 * comes back to onActivityResult; "No" goes straight to save. generatedUID and currRoundID are set
 * when the camera starts and read in save, so they are kept in the instance state to survive the
 * activity being recreated while the camera is in front.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.Hole;
import com.dalnotia.golfshotlibrary.models.HoleStats;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.RoundPicInfo;
import com.dalnotia.golfshotlibrary.utility.Constants;
import com.dalnotia.golfshotlibrary.utility.DalnotiaUploader_Picture;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;

import java.io.File;
import java.util.UUID;

public class PhotoCapture extends BaseActivity {

	/**
	 * Request codes that let onActivityResult tell the camera's result apart from the caption
	 * activity's result.
	 */
	public static final int PHOTO_CAPTURE_ACTIVITY = 0;
	public static final int CAPTION_ACTIVITY = 1;

	/**
	 * Names the photo file and serves as the picture's uid, so the path handed to the camera and
	 * the path recorded in save always match.
	 */
	private String generatedUID;
	private int holeNumber;
	private String currRoundID;

	/**
	 * Takes the hole number from Hole.findCurrent at the moment the intent is built.
	 */
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, PhotoCapture.class);

		int holeNum = Hole.findCurrent().getHoleNumber();
		intent.putExtra("holeNumber", holeNum);
		return intent;
	}

	public static Intent createIntent(Context context, int holeNum) {
		Intent intent = new Intent(context, PhotoCapture.class);
		intent.putExtra("holeNumber", holeNum);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The extras must hold "holeNumber", as both createIntent methods ensure; on recreation
		// the same intent is delivered again, so this value is not saved in the bundle.
		holeNumber = getIntent().getExtras().getInt("holeNumber");

		// The camera is launched only on a fresh start; after recreation its request is already
		// outstanding, and relaunching would start a second camera with a new UID.
		if (savedInstanceState == null) {
			startPhotoCapture();
		} else {
			generatedUID = savedInstanceState.getString("generatedUID");
			currRoundID = savedInstanceState.getString("currRoundID");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("generatedUID", generatedUID);
		outState.putString("currRoundID", currRoundID);
	}

	public void startPhotoCapture() {
		Intent camIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		generatedUID = UUID.randomUUID().toString();
		currRoundID = Round.getCurrentRoundId();
		// For example, IMGS_PATH + "<uuid>.jpg", which is the same expression save rebuilds as
		// fpath.
		String uri = Constants.IMGS_PATH + generatedUID + ".jpg";
		File file = new File(uri);
		Uri outputFileUri = Uri.fromFile(file);
		camIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		startActivityForResult(camIntent, PHOTO_CAPTURE_ACTIVITY);
	}

	public void capturedPhoto(Intent data) {
		showPhotoCaptionDialog();
	}

	private void save(String caption) {

		String fpath = Constants.IMGS_PATH + generatedUID + ".jpg";
		// These stay 0 when the application has no location fix.
		float lat = 0;
		float lon = 0;

		GolfshotGPSApplication app = GolfshotGPSApplication.getSharedApplication();
		Location location = app.getLocation();
		if (location != null) {
			lat = (float) location.getLatitude();
			lon = (float) location.getLongitude();
		}

		RoundPicInfo picInfo = new RoundPicInfo();
		picInfo.setNotes(caption);
		picInfo.setHoleNumber(holeNumber);
		picInfo.setHolePar(HoleStats.find(0).getPar());
		picInfo.setPictureUid(generatedUID);
		picInfo.setResourceType("image/jpeg");
		picInfo.setLat(lat);
		picInfo.setLon(lon);
		picInfo.setLocalFPath(fpath);
		// Falls back to the current round when no round id was captured at camera start.
		if (currRoundID == null || currRoundID.isEmpty()) {
			currRoundID = Round.getCurrentRoundId();
			picInfo.setRoundId(currRoundID);
		} else {
			picInfo.setRoundId(currRoundID);
		}

		// The record is inserted before the image is resized, so it exists under generatedUID when
		// the resize runs.
		picInfo.insertPicInfo();
		// The resized copy goes to the upload folder, as the group photo's does, and replaces
		// fpath; the next background start uploads it.
		new DalnotiaUploader_Picture(generatedUID).reSizeImage(fpath);

		// Tells the caller that a photo was stored; a cancelled camera finishes without setting
		// this.
		setResult(RESULT_OK);

		finish();
	}

	DialogInterface.OnClickListener onNoCaptionClicked = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			// A failure to dismiss is ignored so that the photo is still saved without a caption.
			try {
				dialog.dismiss();
			} catch (final Exception e) {
				// do nothing
			}
			save(null);
		}
	};

	DialogInterface.OnClickListener onAddCaptionClicked = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			try {
				dialog.dismiss();
			} catch (final Exception e) {
				// do nothing
			}

			// Saving waits for this activity's result, which arrives in onActivityResult under
			// CAPTION_ACTIVITY.
			Intent intent = PhotoCaptionActivity.createIntent(getApplicationContext());
			startActivityForResult(intent, CAPTION_ACTIVITY);
		}
	};

	private void showPhotoCaptionDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(Core.string(R.string.AddACaption));
		alert.setPositiveButton(Core.string(R.string.Yes), onAddCaptionClicked);
		alert.setNegativeButton(Core.string(R.string.NoThanks), onNoCaptionClicked);
		alert.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == PHOTO_CAPTURE_ACTIVITY) {
			if (resultCode == RESULT_OK) {
				capturedPhoto(data);
			} else {
				// A cancelled or failed capture ends the activity without inserting any record.
				finish();
			}
		} else if (requestCode == CAPTION_ACTIVITY) {
			if (resultCode == RESULT_OK) {
				// The caption activity returns its text under the "caption" extra.
				String caption = data.getExtras().getString("caption");
				save(caption);
			} else {
				// Cancelling the caption still saves the photo, just with null notes.
				save(null);
			}
		}
	}

}
