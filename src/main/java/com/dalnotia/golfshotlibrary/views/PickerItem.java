/*
 * One picker row that draws a label and an optional score with a single shared Paint, plus an
 * optional icon ImageView placed at the right edge. Opacity is kept as a 0–255 value set by
 * setAlpha, which the picker calls while scrolling, and is applied to text, score and icon on the
 * next draw. Every setter invalidates, so the row repaints.
 */
package com.dalnotia.golfshotlibrary.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;

public class PickerItem extends FrameLayout {

	private String mText = "";
	private int mScore = 0;
	private float mDensity = 1.0f;
	private int mIconId;
	private ImageView mIcon;
	private Context mContext;
	/**
	 * Opacity 0–255 for text and icon; 160 until setAlpha is called.
	 */
	private int mAlpha;

	Paint mTextPaint;

	private boolean mShowScore;

	public PickerItem(Context context) {
		super(context);
		mContext = context;

		mDensity = context.getResources().getDisplayMetrics().density;

		setBackgroundColor(0x00FFFFFF); // Transparent

		mAlpha = 160;
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(0xFFFFFFFF);
		mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	public PickerItem(Context context, String text, int score, int iconid, boolean showScore) {
		this(context);
		setText(text);
		setScore(score);
		setIconResource(iconid);
		setShowScore(showScore);
		mAlpha = 160;
	}

	@Override 
	public void setSelected(boolean value) {
		invalidate();
	}

	@Override
	public void setAlpha(float value) {
		// super is not called, so the view's own alpha is unchanged and only drawn content fades;
		// values above 1 are clamped, so 0.6 gives 153 and 1.1 gives 255.
		mAlpha = (int)((value > 1.0f ? 1.0f : value)*255);
		invalidate();
	}

	public void setText(String value) {
		mText = value;
		invalidate();
	}

	public void setShowScore(boolean value) {
		mShowScore = value;
		invalidate();
	}

	/**
	 * Replaces any previous icon; resid 0 leaves none, which also widens the label area handling
	 * when a score is shown.
	 */
	public void setIconResource(int resid) {
		mIconId = resid;

		if (mIcon != null)

			removeView(mIcon);

		mIcon = null;

		if (resid != 0) {
			mIcon = new ImageView(mContext);
			mIcon.setImageResource(resid);
			mIcon.setScaleType(ImageView.ScaleType.CENTER);
			mIcon.setAdjustViewBounds(false);

			int padding = (int)(38.0f/3.0f*mDensity);
			if (GolfshotGPSApplication.getSharedApplication().isXLarge()) { padding*=2; }
			mIcon.setPadding(padding, 0, 0, 0);
			addView(mIcon);
		}

		invalidate();
	}

	public int getIconResource() { return mIconId; }

	public String getText() { return mText; }

	public int getScore() { return mScore; }
	public void setScore(int value) {
		mScore = value;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float height = getHeight();
		float width = getWidth();
		float pad = 38.0f/3.0f*mDensity;

		// Draw text
		if (mText != null && mText.length() > 0) {
			String text = mText;
			// Base size of 48 dp: at density 2, 96 pixels, or 192 on extra-large screens.
			float textSize = 16.0f * 3.0f * mDensity;
			// Shrink text
			float labelWidth = width - pad * 2.0f;
			boolean autoSizeToWidth = true;

			if (GolfshotGPSApplication.getSharedApplication().isXLarge()) { textSize*=2; }
			// Text with a space is drawn as two words and never shrunk to fit.
			if (text.split(" ").length > 1) { autoSizeToWidth = false; }

			if (mIcon == null && mShowScore) {
				labelWidth = width - 200.0f/3.0f*mDensity;
			}

			if (labelWidth > 0) {
				float textX = pad + labelWidth / 2.0f;
				float scale = 1.0f;

				Paint textPaint = mTextPaint;
				textPaint.setTextSize(textSize);

				textPaint.setAlpha(mAlpha);

				if (autoSizeToWidth) {
					// A single word wider than the label plus 1.4 pads is scaled down: at density
					// 2 and width 480, the fill width is about 464.8, so a 600-pixel word scales
					// by 0.775 to size about 74.4.
					float textFullWidth = textPaint.measureText(text);
					float fillWidth = labelWidth + 1.4f*pad;

					if (textFullWidth > fillWidth) {
						scale = fillWidth / textFullWidth;
						textSize *= scale;
						textPaint.setTextSize(textSize);
					}
				}

				float textY = height / 2.0f + textSize / 2.0f - 6.0f*scale/(3.0f/2.0f)*mDensity ;
				// Only the first two space-separated words are drawn: the second at 60 % size
				// right after the first, the pair centred as a whole in the label area.
				if (text.split(" ").length > 1) {
					String subtext = text.split(" ")[1];
					text = text.split(" ")[0];

					float subtextSize = textSize*0.60f;
					float textWidth = textPaint.measureText(text);
					textPaint.setTextSize(subtextSize);				
					float subTextWidth = textPaint.measureText(subtext);
					textX = (labelWidth / 2.0f) - ((float)(textWidth + subTextWidth)/2.0f) + pad;

					// The shared paint uses LEFT alignment for these two draws and is set back
					// to CENTER afterwards.
					textPaint.setTextAlign(Paint.Align.LEFT);

					textPaint.setTextSize(textSize);
					canvas.drawText(text, textX, textY, textPaint);
					textPaint.setTextSize(subtextSize);
					canvas.drawText(subtext, textX+textWidth, height / 2.0f + subtextSize / 2.0f, textPaint);
					// Needed because the single-word and score draws place text by its centre.
					textPaint.setTextAlign(Paint.Align.CENTER);
				} else {
					canvas.drawText(text, textX, textY, textPaint);
				}
			}
		}

		// Draw score
		if (mShowScore) {
			float textSize = 16.0f * 3.0f * mDensity;
			float textY = height / 2.0f + textSize / 2.0f - 16.0f/3.0f*mDensity;
			Paint textPaint = mTextPaint;
			textPaint.setTextSize(textSize);

			textPaint.setAlpha(mAlpha);

			float textX = width / 2.0f;
			String text = String.valueOf(mScore);
			canvas.drawText(text, textX, textY, textPaint);
		}

		// Image view alpha
		if (mIcon != null) {
			// ImageView.setAlpha(int) takes the same 0–255 range, so the icon fades with the text.
			mIcon.setAlpha(mAlpha);
		}

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Update the subviews
		if (changed && mIcon != null) {
			float toppad = 32.0f/3.0f*mDensity;
			float rightpad = 2.0f*mDensity;
			float width = getWidth();
			float height = getHeight();
			float size = height - toppad;
			mIcon.layout(
					(int)(width - size - rightpad), 
					(int)toppad, 
					(int)((width - size) + size - rightpad), 
					(int)size);
		}
	}

}
