/*
 * Robolectric tests of round photos: taking one through PhotoCapture with the camera and caption
 * screens driven by hand, showing it in the gallery and tracking history, and sending or fetching
 * pictures through the Photos store. picture builds a real JPEG so decoded widths can be checked,
 * and shown pulls the bitmap an ImageView displays. takePhoto walks one capture from the camera
 * intent to the finished screen and returns the file path. Tests that need a round start one
 * first, and the ones that upload or download also sign in.
 */
package com.dalnotia.golfshotlibrary.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.AppTestSupport;
import com.dalnotia.golfshotlibrary.customimageview.ImageViewTouch;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.RoundPicInfo;
import com.dalnotia.golfshotlibrary.utility.Constants;
import com.dalnotia.golfshotlibrary.utility.DalnotiaUploader_Picture;

import stubs.server.Photos;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest extends AppTestSupport {

	/** The stored Saguaro Ridge round of golfer@example.com; its photo on hole 3 is on the stand-in only. */
	private static final String RESTORED_ROUND = "52e7ca9a-f172-4079-8ded-429c7bb2baea";
	/**
	 * The round id and photo uid belong together; the photo's file is named from the uid plus .jpg
	 * both locally and in the Photos store.
	 */
	private static final String RESTORED_PHOTO = "c41d8a3e-5b7f-4e02-9a61-2f0d7b3e8c15";

	/** A camera picture: a sky fading into the grass, as a JPEG. */
	private static byte[] picture(int width, int height) {
		// Pixels are row-major, index y * width + x; for 1280×960 that is 1,228,800 ints.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Red and blue scale with (height - y) / height, so the top row gets the full 0x87
				// and 0xEB and the last row nearly zero; green falls from 0xCE by up to 0x40 left
				// to right. With integer division, y = 480 of 960 gives red 0x87 * 480 / 960 = 67.
				pixels[y * width + x] = Color.rgb(0x87 * (height - y) / height, 0xCE - x * 0x40 / width, 0xEB * (height - y) / height);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Encoded as a quality-100 JPEG from an ARGB_8888 bitmap. Most tests check only the
		// decoded size; the uploader test compares the exact written bytes.
		Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	private static Bitmap shown(ImageView view) {
		// Throws ClassCastException if the view holds any drawable other than a BitmapDrawable.
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/** Take photo on the current hole: the camera writes its picture at the output path it was given. Returns that path. */
	private static String takePhoto(String caption) throws Exception {
		Activity capture = launch(PhotoCapture.createIntent(RuntimeEnvironment.getApplication()));
		// PhotoCapture starts the camera for a result on launch; its intent carries the file Uri
		// the picture must be written to.
		Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			out.write(picture(1280, 960));
		}
		// Delivering RESULT_OK with no data and idling the main looper makes the screen ask for a
		// caption.
		shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(capture.getString(R.string.AddACaption), alertMessage());
		// A null caption answers the prompt with the negative button and skips the caption screen;
		// otherwise the positive button opens it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(caption == null ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		if (caption != null) {
			Intent captionIntent = shadowOf(capture).getNextStartedActivityForResult().intent;
			Activity captionScreen = launch(captionIntent);
			((EditText) captionScreen.findViewById(R.id.CaptionEditText)).setText(caption);
			click(captionScreen, R.id.FooterBarButton0);
			// The caption screen's result code and intent are passed back with receiveResult,
			// which is how the capture screen gets the caption.
			shadowOf(capture).receiveResult(captionIntent, shadowOf(captionScreen).getResultCode(), shadowOf(captionScreen).getResultIntent());
		}
		// In both branches the capture screen must have finished once the photo is stored.
		assertTrue(capture.isFinishing());
		return output.getPath();
	}

	@Test
	public void photoTakenOnHole3WithCaptionIsStoredShownInGalleryAndUploadedWithTheRound() throws Exception {
		loginAsGolfer();
		Round.startRound(SAGUARO_RIDGE, "Middle", "", "", 0, false);
		// Hole index 2 is the third hole, which the stored photo reports along with its par of 3.
		Round.moveToHoleIndex(2);
		// The leading and trailing spaces are expected to be trimmed from the stored note.
		String path = takePhoto(" Over the wash ");

		List<RoundPicInfo> pics = RoundPicInfo.getRoundPics(Round.getCurrentRoundId());
		assertEquals(1, pics.size());
		assertEquals(3, pics.get(0).getHoleNumber());
		assertEquals(3, pics.get(0).getHolePar());
		assertEquals("Over the wash", pics.get(0).getNotes());
		assertEquals(path, pics.get(0).getLocalFPath());

		Gallery gallery = (Gallery) launch(GalleryViewActivity.createIntent(RuntimeEnvironment.getApplication(), Round.getCurrentRoundId()))
				.findViewById(R.id.gallery);
		assertEquals(1, gallery.getAdapter().getCount());
		// The gallery shows a 150-pixel-wide thumbnail of the 1280-wide picture.
		assertEquals(150, shown((ImageView) gallery.getChildAt(0)).getWidth());

		// End Round → Save Scorecard, no group photo, no sharing: the saved round's background
		// start sends the photo, resized, under its uid.
		Activity finish = launch(FinishRoundActivity.createIntent(RuntimeEnvironment.getApplication()));
		click(finish, R.id.FinishButton);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Two follow-up dialogs each appear after an idle and are dismissed with noButton.
		for (int i = 0; i < 2; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			ShadowDialog.getLatestDialog().findViewById(R.id.noButton).performClick();
		}
		String name = pics.get(0).getPictureUid() + ".jpg";
		waitFor(() -> Photos.stored(name) != null);
		byte[] uploaded = Photos.stored(name);
		// The upload is found by the picture's uid plus .jpg and decodes 640 wide, half of the
		// 1280-pixel capture.
		assertEquals(640, BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length).getWidth());
	}

	@Test
	public void photoScreenRecreatedWhileTheCameraIsOpenStoresThePhotoWhereTheCameraWroteIt() throws Exception {
		syncArizona();
		Round.startRound(SAGUARO_RIDGE, "Middle", "", "", 0, false);
		ActivityController<PhotoCapture> controller = Robolectric.buildActivity(PhotoCapture.class,
				PhotoCapture.createIntent(RuntimeEnvironment.getApplication())).setup();
		Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

		// The screen turns while the camera app is open.
		Activity capture = controller.recreate().get();
		// The recreated screen starts no second camera request, so the result must be stored at
		// the output path chosen by the first instance.
		assertNull(shadowOf(capture).getNextStartedActivityForResult());
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			out.write(picture(1280, 960));
		}
		shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		// No caption is added, so the photo is stored as soon as the prompt is dismissed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(capture.isFinishing());
		List<RoundPicInfo> pics = RoundPicInfo.getRoundPics(Round.getCurrentRoundId());
		assertEquals(1, pics.size());
		assertEquals(output.getPath(), pics.get(0).getLocalFPath());
		// The stored path is the one the camera wrote to, and that file still exists.
		assertTrue(new File(pics.get(0).getLocalFPath()).exists());
	}

	@Test
	public void trackingHistoryChangesAPhotosCaptionAndDeletesIt() throws Exception {
		syncArizona();
		Round.startRound(SAGUARO_RIDGE, "Middle", "", "", 0, false);
		takePhoto(null);
		Activity history = launch(TrackingHistoryActivity.createIntent(RuntimeEnvironment.getApplication()));

		// Tapping the caption row opens the caption screen for a result, which is answered by hand
		// as in takePhoto.
		history.findViewById(R.id.PhotoCaptionTextView).performClick();
		Intent captionIntent = shadowOf(history).getNextStartedActivityForResult().intent;
		Activity captionScreen = launch(captionIntent);
		((EditText) captionScreen.findViewById(R.id.CaptionEditText)).setText("Pin tucked left");
		click(captionScreen, R.id.FooterBarButton0);
		shadowOf(history).receiveResult(captionIntent, shadowOf(captionScreen).getResultCode(), shadowOf(captionScreen).getResultIntent());
		assertTrue(texts(history).contains("Pin tucked left"));
		assertEquals("Pin tucked left", RoundPicInfo.getRoundPics(Round.getCurrentRoundId()).get(0).getNotes());

		// A long press shows a list dialog; its first item removes the photo from both the round
		// and the history view.
		history.findViewById(R.id.PhotoCaptionTextView).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(0, RoundPicInfo.getRoundPics(Round.getCurrentRoundId()).size());
		assertFalse(texts(history).contains("Pin tucked left"));
	}

	@Test
	public void uploaderSendsWaitingPhotoInPartsAndDeletesIt() throws Exception {
		// The background services make their uploader when the app starts, before the user has
		// signed in: it takes the token when it sends.
		DalnotiaUploader_Picture uploader = new DalnotiaUploader_Picture(null);
		loginAsGolfer();
		byte[] jpeg = picture(800, 600);
		// The 800×600 picture must land between 51,200 bytes (2 × 25 × 1024) and 500,000 bytes; an
		// encoding outside that range fails here, before the upload is tried.
		assertTrue(jpeg.length > 2 * 25 * 1024 && jpeg.length < 500000);
		File waiting = new File(Constants.ROOT_PATH + "0b7e4f52-8c1d-4a3b-9e6f-5d2c1a0b9f8e.jpg");
		try (FileOutputStream out = new FileOutputStream(waiting)) {
			out.write(jpeg);
		}

		// readyForUpload picks up the waiting file under ROOT_PATH. The test waits until the file
		// is deleted, then expects the store to hold exactly the written bytes under the same
		// name.
		uploader.readyForUpload();
		waitFor(() -> !waiting.exists());
		assertArrayEquals(jpeg, Photos.stored(waiting.getName()));
	}

	@Test
	public void restoredRoundPhotoIsDownloadedAndShown() throws Exception {
		loginAsGolfer();
		File local = new File(Constants.IMGS_PATH + RESTORED_PHOTO + ".jpg");
		// At first the photo is only on the server; opening the gallery downloads it into
		// IMGS_PATH under its uid.
		assertFalse(local.exists());

		Activity gallery = launch(GalleryViewActivity.createIntent(RuntimeEnvironment.getApplication(), RESTORED_ROUND));
		Gallery photos = (Gallery) gallery.findViewById(R.id.gallery);
		assertEquals(1, photos.getAdapter().getCount());
		assertArrayEquals(Photos.stored(RESTORED_PHOTO + ".jpg"), Files.readAllBytes(local.toPath()));
		assertEquals(150, shown((ImageView) photos.getChildAt(0)).getWidth());

		photos.performItemClick(photos.getChildAt(0), 0, 0);
		Intent full = shadowOf(gallery).getNextStartedActivity();
		// Tapping the thumbnail starts the full view with the local path in the fullImgPath extra,
		// and that view shows the picture 320 wide.
		assertEquals(local.getPath(), full.getStringExtra("fullImgPath"));
		ImageViewTouch image = (ImageViewTouch) launch(full).findViewById(R.id.galleryImageView);
		assertEquals(320, shown(image).getWidth());
	}

	@Test
	public void roundWithoutPhotosShowsNoPicsText() throws Exception {
		loginAsGolfer();
		launch(GalleryViewActivity.createIntent(RuntimeEnvironment.getApplication(), "20b88fee-c11b-4287-9c2c-8fc99906d6a7"));
		// A round id with no photos makes the gallery show the NoPics toast.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.NoPics), ShadowToast.getTextOfLatestToast());
	}
}
