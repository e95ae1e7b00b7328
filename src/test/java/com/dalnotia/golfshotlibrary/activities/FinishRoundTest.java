package com.dalnotia.golfshotlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.AppTestSupport;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.Hole;
import com.dalnotia.golfshotlibrary.models.PlayerScore;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.RoundOverview;
import com.dalnotia.golfshotlibrary.models.RoundPicInfo;
import com.dalnotia.golfshotlibrary.utility.BackgroundServices;
import com.dalnotia.golfshotlibrary.utility.Constants;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;

import stubs.server.Photos;

/** The end of a round (save, don't save) and a round paused at the main menu. */
@RunWith(RobolectricTestRunner.class)
public class FinishRoundTest extends AppTestSupport {

	/** The app's process ends and starts again: a new Application opens the databases anew. */
	private static void restartApp() {
		BackgroundServices.getInstance().stopAll();
		Core.remove();
		GolfshotGPSApplication app = new GolfshotGPSApplication();
		ReflectionHelpers.callInstanceMethod(ContextWrapper.class, app, "attachBaseContext",
				ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
		app.onCreate();
	}

	@Test
	public void pausedRoundResumesAtItsHoleAfterRestart() throws Exception {
		syncArizona();
		Round.startRound(SAGUARO_RIDGE, "Middle", "", "", 0, false);
		String roundId = Round.getCurrentRoundId();
		Round.moveToHoleIndex(4);
		Activity menu = launch(MainMenuActivity.createIntent(RuntimeEnvironment.getApplication()));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.RoundInProgressImageView).getVisibility());

		restartApp();
		menu = launch(MainMenuActivity.createIntent(RuntimeEnvironment.getApplication()));
		assertEquals(View.VISIBLE, menu.findViewById(R.id.RoundInProgressImageView).getVisibility());
		click(menu, R.id.PlayGolfButton);
		Intent hole = shadowOf(menu).getNextStartedActivity();
		assertEquals(GPSActivity.class.getName(), hole.getComponent().getClassName());
		assertEquals(roundId, Round.getCurrentRoundId());
		assertEquals(5, Hole.findCurrent().getHoleNumber());
	}

	/** A round on Saguaro Ridge with the first three holes played in 5, 4 and 6 strokes. */
	private static void playThreeHoles() throws Exception {
		syncArizona();
		Round.startRound(SAGUARO_RIDGE, "Middle", "", "", 0, false);
		for (int strokes : new int[] { 5, 4, 6 }) {
			PlayerScore.setScore(0, strokes);
			Round.moveToNextHole();
		}
	}

	/** Ends the round from the finish screen with the given button of the confirm dialog. */
	private static Activity endRound(int button) throws Exception {
		Activity finish = launch(FinishRoundActivity.createIntent(RuntimeEnvironment.getApplication()));
		click(finish, R.id.FinishButton);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return finish;
	}

	private static void tapInLatestDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitForMainMenu(Activity from) {
		waitFor(() -> {
			Intent next = shadowOf(from).getNextStartedActivity();
			return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(MainMenuActivity.class.getName());
		});
	}

	@Test
	public void savingWithAGroupPhotoSharesThenStoresTheRoundCompleteWithItsTotals() throws Exception {
		playThreeHoles();
		String roundId = Round.getCurrentRoundId();
		// The main menu trades the registration's password for a token; the next visit fetches the
		// server settings, with the photo uploader's address.
		launch(MainMenuActivity.createIntent(RuntimeEnvironment.getApplication()));
		waitFor(() -> Core.getAuthToken().length() > 0);
		launch(MainMenuActivity.createIntent(RuntimeEnvironment.getApplication()));
		waitFor(() -> Constants.DalnotiaUploaderURL.length() > 0);
		Activity finish = endRound(AlertDialog.BUTTON_POSITIVE);

		// The group photo: the camera writes the picture where it was asked to.
		tapInLatestDialog(R.id.camButton);
		Intent camera = shadowOf(finish).getNextStartedActivityForResult().intent;
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A small JPEG (well under 500 KB) that is wider than the uploader's 640 pixels.
		Bitmap picture = Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888);
		// The app's folder (on a device the same folder as the output path's; Robolectric gives
		// each test its own external storage, while the app's paths keep the first test's).
		try (FileOutputStream out = new FileOutputStream(Constants.ROOT_PATH + output.getLastPathSegment())) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(finish).receiveResult(camera, Activity.RESULT_OK, new Intent());

		// The share dialog comes next, and the round is saved when it closes.
		assertTrue(Round.isRoundActive());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ShareTwitterButton) != null);
		tapInLatestDialog(R.id.noButton);
		waitForMainMenu(finish);

		assertFalse(Round.isRoundActive());
		List<RoundOverview> rounds = RoundOverview.find();
		assertEquals(1, rounds.size());
		assertEquals("Saguaro Ridge Golf Club", rounds.get(0).getFacilityName());
		assertEquals(15, rounds.get(0).getScore());
		assertEquals(1, RoundPicInfo.getRoundPics(roundId).size());
		// The photo goes to the server in the background; its local copy leaves when it arrived.
		waitFor(() -> !new java.io.File(Constants.ROOT_PATH + output.getLastPathSegment()).exists());
		byte[] uploaded = Photos.stored(output.getLastPathSegment());
		assertEquals(512, BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getWidth());
	}

	@Test
	public void groupPhotoReturnedWithNoIntentAndNoPictureStillSharesAndSavesTheRound() throws Exception {
		playThreeHoles();
		Activity finish = endRound(AlertDialog.BUTTON_POSITIVE);

		// The camera answers OK without an intent and leaves no picture behind.
		tapInLatestDialog(R.id.camButton);
		Intent camera = shadowOf(finish).getNextStartedActivityForResult().intent;
		shadowOf(finish).receiveResult(camera, Activity.RESULT_OK, null);

		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ShareTwitterButton) != null);
		tapInLatestDialog(R.id.noButton);
		waitForMainMenu(finish);

		assertFalse(Round.isRoundActive());
		List<RoundOverview> rounds = RoundOverview.find();
		assertEquals(1, rounds.size());
		assertEquals(15, rounds.get(0).getScore());
	}

	@Test
	public void dontSaveRemovesTheLiveRound() throws Exception {
		playThreeHoles();
		Activity finish = endRound(AlertDialog.BUTTON_NEGATIVE);
		waitForMainMenu(finish);

		assertFalse(Round.isRoundActive());
		assertEquals(0, RoundOverview.find().size());
	}
}
