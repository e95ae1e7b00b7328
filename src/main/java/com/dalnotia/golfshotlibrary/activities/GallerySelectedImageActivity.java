/*
 * Shows one image file full screen, with its path taken from the "fullImgPath" intent extra. From
 * Froyo on, the layout uses the zoomable ImageViewTouch and attaches a gesture detector to it;
 * older devices get a plain ImageView. setImage first reads the image bounds, decodes at a
 * power-of-two sample size matched to the screen, then rotates the bitmap by its EXIF orientation
 * before display. onContentChanged re-binds whichever view matches the API level.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.customimageview.ImageViewTouch;
import com.dalnotia.golfshotlibrary.utility.L;

import java.io.IOException;

public class GallerySelectedImageActivity extends Activity {

    // Swipe detection variables
    private final static int SWIPE_MIN_DISTANCE = 120;
    /**
     * Compared in onFling against the vertical drift of a swipe.
     */
    private final static int SWIPE_MAX_OFF_PATH = 250;
    private final static int SWIPE_THRESHOLD_VELOCITY = 200;

    /**
     * Only one of the two views is bound, chosen by currentApi; setImage uses the same test to
     * pick which one to fill.
     */
    ImageViewTouch galleryImageViewTouch = null;
    // 2.0
    ImageView galleryImageView = null;

    /**
     * Must hold the real API level before setContentView, because that call triggers
     * onContentChanged, which branches on it.
     */
    int currentApi = 0;
    String fullImgPath = null;

    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Gesture detection
        gestureDetector = new GestureDetector(new MyGestureDetector());
        gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's result is returned as the touch listener's result, which tells
                // the view whether the event was consumed.
                return gestureDetector.onTouchEvent(event);
            }
        };

        // get current device api
        currentApi = android.os.Build.VERSION.SDK_INT;
        // Both branches set the full-screen flag, and only the Froyo branch attaches the gesture
        // listener.
        if (currentApi >= android.os.Build.VERSION_CODES.FROYO) {
            // set imageview touch layout
            setContentView(R.layout.gallery_full_image);
            // set full screen - hide status bar
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            galleryImageViewTouch = (ImageViewTouch) findViewById(R.id.galleryImageView);
            galleryImageViewTouch.setOnTouchListener(gestureListener);

        } else {
            // set 2.0 imageview layout
            setContentView(R.layout.gallery_full_image_eclair);
            //set full screen - hide status bar
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            galleryImageView = (ImageView) findViewById(R.id.galleryImageViewEclair);
        }
        Bundle bundle = getIntent().getExtras();
        // Expects the launching intent to carry extras with "fullImgPath"; getExtras returns null
        // when there are none.
        fullImgPath = bundle.getString("fullImgPath");
        setImage(fullImgPath);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs inside setContentView, after currentApi has been set in onCreate.
        if (currentApi >= android.os.Build.VERSION_CODES.FROYO) {
            galleryImageViewTouch = (ImageViewTouch) findViewById(R.id.galleryImageView);
        } else {
            galleryImageView = (ImageView) findViewById(R.id.galleryImageViewEclair);
        }
    }

    public void setImage(String imgPath) {

        // Read the size first and decode at a power-of-two scale no larger than needed for the screen.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        int maxSide = Math.max(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        options.inSampleSize = 1;
        // Doubles the sample size while halving once more would keep either side at least maxSide.
        // Example: a 3264x2448 image on an 800x480 screen gives maxSide 800; 3264/2 and 3264/4 are
        // both at least 800, but 3264/8 is 408 and 2448/8 is 306, so inSampleSize ends at 4 and
        // the decode is about 816x612.
        while (options.outWidth / (options.inSampleSize * 2) >= maxSide
                || options.outHeight / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
        // A failed decode yields null, and then nothing is shown.
        if (bitmap != null) {
            Bitmap rotatedBitmap = bitmap;
            try {
                ExifInterface ei = new ExifInterface(imgPath);
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                L.i("image rotation in gallery preview ***"+orientation);

                // Orientations other than the three rotations leave rotate at 0, so those images
                // are redrawn unrotated.
                if (orientation != ExifInterface.ORIENTATION_NORMAL) {
                    int rotate = 0;
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotate = 270;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotate = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotate = 90;
                            break;
                    }

                    L.i("image rotation in gallery preview rotating.....***"+orientation);

                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotate);
                    // The filter flag smooths the rotated pixels; the source is recycled only when
                    // a new bitmap came back.
                    rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                            matrix, true);
                    if (rotatedBitmap != bitmap) {
                        bitmap.recycle();
                    }

                    L.i("image rotation in gallery preview rotating.....DONE***"+orientation);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (currentApi >= android.os.Build.VERSION_CODES.FROYO)
			{
                galleryImageViewTouch.setImageBitmapReset(rotatedBitmap, true);
			}
            else
			{
                galleryImageView.setImageBitmap(rotatedBitmap);
			}
        }
    }

    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        public boolean onTouchEvent(MotionEvent event) {
            final int action = event.getAction();

            if (action == MotionEvent.ACTION_POINTER_DOWN) {
                L.i("event is :"+action);
            }

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            try {
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {

                }

                // right to left swipe
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {                    
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {                    
                }

            } catch (Exception e) {

            }

            // Returning false leaves the fling unconsumed.
            return false;
        }
    }
}
