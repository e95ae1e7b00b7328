package com.dalnotia.golfshotlibrary.customimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that fits its image into the view and lets the user zoom it with two fingers or a
 * double tap (animated, easing out) and pan it with one finger. The image never leaves a gap at an
 * edge it could cover, and is centered where it is smaller than the view.
 */
public class ImageViewTouch extends ImageView {

	private static final float MAX_ZOOM = 4.0f;
	private static final float DOUBLE_TAP_ZOOM = 3.0f;
	private static final float DOUBLE_TAP_DURATION = 300.0f;

	/**
	 * Fits the image into the view.
	 */
	private Matrix mBaseMatrix = new Matrix();

	/**
	 * The user's zoom and pan, applied on top of mBaseMatrix.
	 */
	private Matrix mSuppMatrix = new Matrix();

	private Matrix mDisplayMatrix = new Matrix();
	private float[] mMatrixValues = new float[9];

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;
	private Handler mHandler = new Handler();

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		mGestureDetector = new GestureDetector(context, new GestureListener());
	}

	/**
	 * Shows the bitmap, fitted into the view.
	 * @param bitmap The image.
	 * @param reset True to drop the user's zoom and pan, false to keep them.
	 */
	public void setImageBitmapReset(Bitmap bitmap, boolean reset) {
		setImageBitmap(bitmap);
		if (reset) {
			mSuppMatrix.reset();
		}
		updateBaseMatrix();
		center();
		setImageMatrix(getImageViewMatrix());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The image is usually set before the view has a size, so the fit is redone here.
		if (changed && getDrawable() != null) {
			updateBaseMatrix();
			center();
			setImageMatrix(getImageViewMatrix());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return false;
		}
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		return true;
	}

	private void updateBaseMatrix() {
		mBaseMatrix.reset();
		Drawable drawable = getDrawable();
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		if (drawable == null || viewWidth == 0 || viewHeight == 0) {
			return;
		}
		float imageWidth = drawable.getIntrinsicWidth();
		float imageHeight = drawable.getIntrinsicHeight();
		float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
		mBaseMatrix.postScale(scale, scale);
		mBaseMatrix.postTranslate((viewWidth - imageWidth * scale) / 2.0f, (viewHeight - imageHeight * scale) / 2.0f);
	}

	private Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	/**
	 * The user's zoom factor, 1 when the image just fits.
	 */
	private float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	private void zoomTo(float scale, float centerX, float centerY) {
		scale = Math.max(1.0f, Math.min(MAX_ZOOM, scale));
		float change = scale / getScale();
		mSuppMatrix.postScale(change, change, centerX, centerY);
		center();
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * Moves the image so it covers the view where it can and is centered where it cannot.
	 */
	private void center() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		getImageViewMatrix().mapRect(rect);

		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float deltaX = 0;
		float deltaY = 0;

		if (rect.width() < viewWidth) {
			deltaX = (viewWidth - rect.width()) / 2.0f - rect.left;
		} else if (rect.left > 0) {
			deltaX = -rect.left;
		} else if (rect.right < viewWidth) {
			deltaX = viewWidth - rect.right;
		}

		if (rect.height() < viewHeight) {
			deltaY = (viewHeight - rect.height()) / 2.0f - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}

		mSuppMatrix.postTranslate(deltaX, deltaY);
	}

	/**
	 * Zooms from the current scale to the target over DOUBLE_TAP_DURATION milliseconds.
	 */
	private void animateZoomTo(final float targetScale, final float centerX, final float centerY) {
		final float startScale = getScale();
		final float change = targetScale - startScale;
		final long startTime = System.currentTimeMillis();

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				float time = Math.min(DOUBLE_TAP_DURATION, System.currentTimeMillis() - startTime);
				zoomTo(Cubic.easeOut(time, startScale, change, DOUBLE_TAP_DURATION), centerX, centerY);
				if (time < DOUBLE_TAP_DURATION) {
					mHandler.post(this);
				}
			}
		});
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
			return true;
		}
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			mSuppMatrix.postTranslate(-distanceX, -distanceY);
			center();
			setImageMatrix(getImageViewMatrix());
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Zoomed in: back to the fitted image. Otherwise zoom in at the tap.
			float target = (getScale() > 1.0f) ? 1.0f : DOUBLE_TAP_ZOOM;
			animateZoomTo(target, e.getX(), e.getY());
			return true;
		}
	}

}
