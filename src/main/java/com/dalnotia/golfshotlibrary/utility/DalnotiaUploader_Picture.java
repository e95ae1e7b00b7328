/*
 * For each .jpg file in the upload folder, shrinks the file if it is large, uploads it in parts
 * with one shared DalnotiaUploader, and deletes the local file once the upload is accepted.
 * readyForUpload lists the files and starts a background task that walks them in order, changing
 * the uploader's fileName for each one. startProcess runs the begin, step and finish sequence and
 * reports the outcome through the shared done flag. If any image fails, a runnable posted on the
 * Handler 60 seconds later runs the whole search and upload again in another background task.
 */
package com.dalnotia.golfshotlibrary.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;

import com.dalnotia.golfshotlibrary.interop.Core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * Resizes and uploads the JPEG images waiting in the upload folder
 * 
 */
public class DalnotiaUploader_Picture {

	/**
	 * Written by startProcess and read by the upload loop right after each call, both on the
	 * task's background thread.
	 */
	private boolean done = false;
	/**
	 * new Handler() binds to the Looper of the thread that builds this object, so the object must
	 * be created on a thread that has one; the delayed retry runs there.
	 */
	private Handler mHandler = new Handler();
	private int imgCnt;
	private int totalImgs;
	/**
	 * decodeSafe keeps shrinking the decoded bitmap until its width is at most this value.
	 */
	int REQUIRED_WIDTH = 640;
	int REQUIRED_HEIGHT = 856;
	private String[] imagesToUpload;
	DalnotiaUploader zoomLoader;

	/**
	 * Initializes the uploading process with data
	 * 
	 * @param imgNm
	 *            Name of image file
	 */
	public DalnotiaUploader_Picture(String imgNm) {
		zoomLoader = new DalnotiaUploader();
		// A starting name only; the upload loop replaces it with each listed file name in turn.
		zoomLoader.fileName = imgNm + ".jpg";
		zoomLoader.filePath = Constants.ROOT_PATH;
		zoomLoader.contentType = "image/jpeg";
		zoomLoader.fileGroup = "golfshot-track-media";
		zoomLoader.zoomUrl = Constants.DalnotiaUploaderURL;
		zoomLoader.userAgent = Core.getUserAgent();
		zoomLoader.authToken = Core.getAuthToken();
		if (zoomLoader.authToken == null
				|| zoomLoader.authToken.trim().length() == 0) {
			L.i("missing auth token");
			zoomLoader.authToken = Core.getAuthToken();
		}
		zoomLoader.deviceID = Core.getDeviceID();
	}

	/**
	 * Finds the images waiting for upload and starts the uploading task
	 */
	public void readyForUpload() {
		totalImgs = 0;
		imagesToUpload = findImagesToUpload();
		// findImagesToUpload returns null when the folder cannot be listed, which is handled the
		// same as finding no files.
		if (imagesToUpload != null && imagesToUpload.length > 0) {
			totalImgs = imagesToUpload.length;
			startUpload();
		} else {
			L.i("Could not start uploader as no images found to upload*****"
					+ totalImgs);
		}
	}

	/**
	 * Decodes the image, doubling the sample size until it fits the required
	 * width or decoding succeeds
	 * 
	 * @param resizePath: the absolute path of the image that is to be decoded
	 */
	private Bitmap decodeSafe(String resizePath, BitmapFactory.Options options) {
		Bitmap bitmap = null;
		// Each pass doubles inSampleSize when the bitmap is too wide or could not be decoded. For
		// example, a 2600-pixel-wide image at sample 2 decodes to about 1300 pixels, then to about
		// 650 at sample 4, then to about 325 at sample 8, which is kept. Failed decodes stop once
		// the sample reaches 16, and null is then returned.
		while (bitmap == null) {
			try {
				// Decodes the file denoted by pathName into a bitmap using the options passed in
				bitmap = BitmapFactory.decodeFile(resizePath, options);
				// A null result from decodeFile throws here; the catch below absorbs it and bitmap
				// stays null.
				L.i("bitmap height:width---" + bitmap.getHeight() + ":"
						+ bitmap.getWidth());
			} catch (OutOfMemoryError | Exception e) {	}
			if (bitmap != null) {
				if (bitmap.getWidth() > REQUIRED_WIDTH) {
					options.inSampleSize *= 2;
					bitmap.recycle();
					bitmap = null;
					// Reset and try again
				}
				continue;
			}
			// Decoding failed; retry with a smaller sample until the limit
			options.inSampleSize *= 2;
			if (options.inSampleSize >= 16)
				break;
		}

		return bitmap;
	}

	/**
	 * This method attempts to compress the image for further loading
	 * 
	 * @param resizePath: the absolute path of the image to be resized
	 */
	public void reSizeImage(String resizePath) {
		L.i("File path inside resize***" + resizePath);
		BitmapFactory.Options OPTIONS = new BitmapFactory.Options();
		OPTIONS.inJustDecodeBounds = false;
		OPTIONS.inSampleSize = 1;
		File f1 = new File(resizePath);
		// Files over 500000 bytes start at half resolution.
		if(f1.length() > 500000)
			OPTIONS.inSampleSize = 2; //attempt to compress the image
		Bitmap bmp = decodeSafe(resizePath, OPTIONS);		
		FileOutputStream fos = null;
		if (bmp != null) {
			// The re-encoded JPEG replaces the original in the upload folder, so the upload that
			// follows sends the smaller file; a copy also goes to IMGS_PATH.
			File file = new File(zoomLoader.filePath + zoomLoader.fileName);
			L.i("fileName on Sdcard****:" + zoomLoader.filePath + zoomLoader.fileName);
			try {
				fos = new FileOutputStream(file);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();

				try {
					// JPEG quality is 80 for bitmaps wider than twice the required width and 100
					// otherwise.
					if (bmp.getWidth() > (REQUIRED_WIDTH * 2)) {
						bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);
					} else {
						bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					}

				} catch (NullPointerException e) {}
				byte[] b = bos.toByteArray();

				FileOutputStream fos1;
				try {
					fos.write(b);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						try {
							if (bmp != null) {
								fos1 = new FileOutputStream(new File(
										Constants.IMGS_PATH + zoomLoader.fileName));
								try {
									fos1.write(b);
								} finally {
									fos1.close();
								}
								// The bitmap is recycled only after both files have been written
								// from the same byte array.
								bmp.recycle();
							}
						} finally {
							fos.close();
						}
						L.i("Compressed Image size**" + file.length());
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
						L.i("Error in resizing image file****");
					}

				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		}
	}

	/******
	 * initializes uploading of multiple pictures
	 */

	public void startUpload() {
		AsyncTask<Void, Void, Boolean> uploadTask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... args) {
				L.i("Inside the uploader-doInBackground");
				done = false;
				Boolean hasFailedOnce = false;
				// Waits, polling every 2 seconds, until the upload URL has been filled in.
				while (Constants.DalnotiaUploaderURL == null
						|| Constants.DalnotiaUploaderURL.length() <= 0) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (Constants.DalnotiaUploaderURL.length() <= 0) {
					L.i("DalnotiaUploaderURL is empty***");
				} else {
					// Copies the URL now, because it may have been empty when the constructor ran.
					zoomLoader.zoomUrl = Constants.DalnotiaUploaderURL;

					imgCnt = 0;
					while (imgCnt < totalImgs) {
						zoomLoader.fileName = imagesToUpload[imgCnt];
						L.i("file name for upload***" + zoomLoader.fileName);
						File f = new File(zoomLoader.filePath
								+ zoomLoader.fileName);
						// Only files over 500000 bytes are resized; the resize works on the file
						// in place.
						if (f.length() > 500000)
							reSizeImage(zoomLoader.filePath
									+ zoomLoader.fileName);
						L.i("after resizing in do-InBackground for -"
								+ zoomLoader.fileName);
						startProcess();
						if (done) {
							File del_img = new File(zoomLoader.filePath
									+ zoomLoader.fileName);
							// Only files whose upload ended with delete set are removed; the
							// others stay in the folder for the retry.
							boolean r = del_img.delete();
							L.i("File Deleted** after upload" + r);
						} else {
							hasFailedOnce = true;
						}
						imgCnt++;
					}

				}
				// True when at least one image failed, which schedules the retry.
				return hasFailedOnce;
			}

			@Override
			protected void onPostExecute(Boolean hasFailedOnce) {
				if (hasFailedOnce)
					mHandler.postDelayed(retrySendPics, 60000);
			}

		};

		uploadTask.execute();

	}

	/****
	 * starts uploading of a single picture
	 */

	public void startProcess() {
		done = false;
		if (zoomLoader.beginUpload()) // begin request
		{
			L.i("zoomLoader**Begin started");
			L.i("To be uploaded Parts:" + zoomLoader.partCount);
			// Each step returns true while the upload advances, so the loop ends on completion or
			// on the first failed request.
			while (zoomLoader.step()) // step through upload progress
			{

				L.i("zoomLoader**Step success");
			}
			if (zoomLoader.isComplete) // step completed ok
			{
				L.i("zoomLoader**Step completed: Upload completed - "
						+ zoomLoader.delete + "--Doneboolean-" + done);
				// done becomes true only when the uploader set delete, which happens after the
				// last part is accepted or the server reports the file complete.
				if (zoomLoader.delete) {
					done = true;
				}

			} else {
				L.i("zoomLoader**Step failed: Upload failed");
				done = false;

			}
			// Resets the shared uploader so the next file can call beginUpload.
			stopProcess();
		} else {
			L.i("zoomLoader**Begin failed");
			done = false;
		}

	}

	/*****
	 * finishing current upload process
	 */
	public void stopProcess() {
		zoomLoader.finish();

	}

	public String[] findImagesToUpload() {
		String path = zoomLoader.filePath;
		File f = new File(path);
		L.i("path for finding images to upload: **"
				+ zoomLoader.filePath);
		FileExtensionFilter jpgFilter = new FileExtensionFilter("jpg");
		String[] filesAvailable = (String[]) null;
		try {

			filesAvailable = f.list(jpgFilter);
			// When list returns null, reading its length throws; the catch logs zero and null is
			// returned.
			L.i("List of images to upload**" + filesAvailable.length);
		} catch (NullPointerException e) {
			L.i("List of images to upload**0");
		}
		return filesAvailable;
	}

	/**
	 * Matches a case-sensitive suffix, so "photo.JPG" is skipped and any name ending in "jpg" is
	 * taken, even one without a dot.
	 */
	public class FileExtensionFilter implements FilenameFilter {
		private String ext = "*";

		public FileExtensionFilter(String ext) {
			this.ext = ext;
		}

		@Override
		public boolean accept(File dir, String name) {
			return name.endsWith(ext);
		}
	}

	/******
	 * Retries uploading of pictures in case of prior failure
	 */

	private Runnable retrySendPics = new Runnable() {
		@Override
		public void run() {
			AsyncTask<Object, Integer, Boolean> sendPics = new AsyncTask<Object, Integer, Boolean>() {
				@Override
				protected void onPostExecute(Boolean result) {

				}

				@Override
				protected Boolean doInBackground(Object... params) {
					readyForUpload();
					return false;
				}
			};
			sendPics.execute();

		}
	};

}
