/*
 * Draws and drives a vertical zoom control on an AerialImageView: a plus button at the top, a
 * minus button at the bottom and a draggable knob on a track between them. The constructor scales
 * the target sizes to the screen dpi. layout() must run before drawToCanvas() or onTouchEvent(),
 * because it builds every rectangle from the view height and pre-renders the button and track
 * bitmaps. onTouchEvent() routes a captured gesture through handleTouchDown, handleTouchMove and
 * handleTouchUp. Those set the press flags, fade highlight overlays in and out through Tweens, and
 * call the view's zoomIn, zoomOut or setZoomPercentage. The knob's place comes from position, 0 at
 * the bottom and 1 at the top, and each change re-renders the track bitmap.
 */
package com.dalnotia.golfshotlibrary.views;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;
import com.dalnotia.golfshotlibrary.utility.L;
import com.dalnotia.golfshotlibrary.utility.Tween;

public class Zoomer
{
	/**
	 * Host view: it supplies the context and height used by layout, is invalidated on every visual
	 * change, and receives the zoom calls.
	 */
	AerialImageView view;

	float padding;
	/**
	 * Each target field is a size at AerialImageView.TARGET_DPI, and the constructor scales it
	 * into the matching unprefixed field with autoDpi.
	 */
	float targetPadding = 4f;
	float height;
	float targetHeight = 400f;
	float width;
	float targetWidth = 80f;
	float strokeWidth;
	float targetStrokeWidth = 3f;
	Paint paint, overBluePaint, bluePaint, skeletonPaint;
	float dpi;

	/**
	 * When true, drawToCanvas outlines the four layout rectangles with skeletonPaint, which only
	 * exists once layout() has run.
	 */
	boolean drawSkeleton = false;

	float scrollerRectPad;
	float targetScrollerRectPad = 0;

	float buttonPad;
	float targetButtonPad = 24;

	float dockPad;
	float targetDockPad = 0;

	/**
	 * Screen-space rectangles built by layout(). rect bounds the whole control and is the touch
	 * capture area, the other three sit inside it, and plusRect and minusRect are the glyph boxes
	 * inset by buttonPad.
	 */
	RectF rect, topButtonRect, bottomButtonRect, scrollerRect;
	RectF plusRect, minusRect;

	/**
	 * Track line ends, inset by half the scroller width from scrollerRect's top and bottom so the
	 * knob fits at both extremes.
	 */
	PointF backgroundLineTop, backgroundLineBottom;

	Bitmap topButtonBitmap;
	Canvas topButtonCanvas;

	Bitmap bottomButtonBitmap;
	Canvas bottomButtonCanvas;
	
	Bitmap scrollerBitmap;
	Canvas scrollerCanvas;

	/**
	 * Overlay bitmaps are twice the size of their button so the blurred glow can spread past the
	 * button edges without being clipped.
	 */
	Bitmap topButtonOverlayBitmap;
	Canvas topButtonOverlayCanvas;

	Bitmap bottomButtonOverlayBitmap;
	Canvas bottomButtonOverlayCanvas;

	Bitmap circleBitmap;
	Canvas circleCanvas;

	Paint backgroundLinePaint;
	boolean circleOver;
	/**
	 * Highlight opacity from 0 to 1, animated by circleTween; drawToCanvas skips the overlay while
	 * it is 0.
	 */
	float circleOverAlpha = 0;
	Tween circleTween;
	
	protected float bottomButtonOverAlpha,topButtonOverAlpha;
	boolean topButtonOver;
	boolean bottomButtonOver;
	
	Tween topButtonTween;
	Tween bottomButtonTween;

	float position = 0.5f;
	boolean touchDown = false;
	boolean topButtonDown = false;
	boolean bottomButtonDown = false;
	boolean scrollerDown = false;
	/**
	 * Touch Y and position captured at press; a drag adds its offset to these, so the knob moves
	 * with the finger instead of jumping to it.
	 */
	float seedScrollerY;
	float seedPosition;
	public Zoomer(AerialImageView view)
	{
		this.view = view;
		
		dpi = view.getContext().getResources().getDisplayMetrics().densityDpi;
		L.i("DPI", "dpi: " + dpi);
		padding = autoDpi(targetPadding);
		height = autoDpi(targetHeight);
		width = autoDpi(targetWidth);
		strokeWidth = autoDpi(targetStrokeWidth);
		scrollerRectPad = autoDpi(targetScrollerRectPad);
		buttonPad = autoDpi(targetButtonPad);
		dockPad = autoDpi(targetDockPad);
		
		// Base white stroke for glyphs, track and knob; the other paints copy it and so inherit
		// its round cap, antialiasing and stroke width.
		paint = new Paint();
		paint.setDither(true);
		paint.setFilterBitmap(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);

		// Wide blurred stroke drawn under the white overBluePaint stroke in every overlay to form
		// the pressed glow.
		bluePaint = new Paint(paint);
		bluePaint.setStrokeWidth(strokeWidth * 4f);
		bluePaint.setColor(0xff1e92b6);		
		bluePaint.setMaskFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));
		
		overBluePaint = new Paint(paint);
		overBluePaint.setAlpha(204);
	}
	
	/**
	 * Scales a size given at TARGET_DPI to this screen; with dpi twice TARGET_DPI, autoDpi(80)
	 * returns 160.
	 */
	float autoDpi(float arg)
	{
		return (dpi / AerialImageView.TARGET_DPI) * arg;
	}

	public void drawToCanvas(Canvas canvas)
	{
		if(drawSkeleton)
		{
			canvas.drawRect(rect, skeletonPaint);
			canvas.drawRect(topButtonRect, skeletonPaint);
			canvas.drawRect(bottomButtonRect, skeletonPaint);
			canvas.drawRect(scrollerRect, skeletonPaint);
		}
		
		// Base bitmaps go through backgroundLinePaint with alpha 153 of 255, so the idle control
		// draws at about 60% opacity.
		canvas.drawBitmap(topButtonBitmap, topButtonRect.left, topButtonRect.top, backgroundLinePaint);
		canvas.drawBitmap(bottomButtonBitmap, bottomButtonRect.left, bottomButtonRect.top, backgroundLinePaint);
		canvas.drawBitmap(scrollerBitmap, scrollerRect.left, scrollerRect.top, backgroundLinePaint);

		// draw over alphas
		float nudge = autoDpi(0.5f);
		// Each overlay is drawn shifted left and up by half its button's size, matching the
		// half-size offset used when it was rendered, plus a half-pixel nudge. A tween alpha of
		// 0.5 becomes paint alpha 127.
		if(circleOverAlpha > 0)
		{
			Paint p = new Paint(paint);
			p.setAlpha((int) (circleOverAlpha * 255d));
			canvas.drawBitmap(circleBitmap, scrollerRect.left - scrollerRect.width() / 2 - nudge, scrollerRect.top - scrollerRect.height() / 2 - nudge , p);
		}
		
		if(topButtonOverAlpha > 0)
		{
			Paint p = new Paint(paint);
			p.setAlpha((int) (topButtonOverAlpha * 255d));
			canvas.drawBitmap(topButtonOverlayBitmap, topButtonRect.left - topButtonRect.width() / 2 - nudge, topButtonRect.top - topButtonRect.height() / 2 - nudge, p);
		}

		if(bottomButtonOverAlpha > 0)
		{
			Paint p = new Paint(paint);
			p.setAlpha((int) (bottomButtonOverAlpha * 255d));
			canvas.drawBitmap(bottomButtonOverlayBitmap, bottomButtonRect.left - bottomButtonRect.width() / 2 - nudge, bottomButtonRect.top - bottomButtonRect.height() / 2 - nudge, p);			
		}
	}

	public void layout()
	{
        // Extra height added above the centred block: the control's bottom stays height/2 below
        // the view centre while its top rises by offset.
        final float offset = 44f * GolfshotGPSApplication.getSharedApplication().getResources().getDisplayMetrics().density;
		rect = new RectF(dockPad, view.getHeight() / 2f - height / 2 - offset, dockPad + width, view.getHeight() / 2f + height / 2);

		// At scale 1 the buttons come out as 72x72 squares: 80 wide minus 4 padding per side, with
		// the far edge set from the width.
		topButtonRect = new RectF(rect);
		topButtonRect.left += padding;
		topButtonRect.right -= padding;
		topButtonRect.top += padding;
		topButtonRect.bottom = topButtonRect.top + topButtonRect.width();

		bottomButtonRect = new RectF(rect);
		bottomButtonRect.left += padding;
		bottomButtonRect.right -= padding;
		bottomButtonRect.bottom -= padding;
		bottomButtonRect.top = bottomButtonRect.bottom - bottomButtonRect.width();

		scrollerRect = new RectF(rect);
		scrollerRect.left += padding;
		scrollerRect.right -= padding;
		// The track takes the space left between the buttons; at scale 1 that is 400 + offset -
		// 160 pixels tall.
		scrollerRect.top = topButtonRect.bottom + padding + scrollerRectPad;
		scrollerRect.bottom = bottomButtonRect.top - padding - scrollerRectPad;
		
		// Glyph boxes are inset by buttonPad, so at scale 1 a 72-pixel button holds a 24x24 plus
		// or minus.
		plusRect = new RectF(topButtonRect);
		plusRect.top += buttonPad;
		plusRect.bottom -= buttonPad;
		plusRect.left += buttonPad;
		plusRect.right -= buttonPad;
		
		minusRect = new RectF(bottomButtonRect);
		minusRect.top += buttonPad;
		minusRect.bottom -= buttonPad;
		minusRect.left += buttonPad;
		minusRect.right -= buttonPad;
		
		skeletonPaint = new Paint();
		skeletonPaint.setStrokeWidth(1);
		skeletonPaint.setColor(Color.WHITE);		
		skeletonPaint.setStyle(Paint.Style.STROKE);
		skeletonPaint.setAntiAlias(true);
		skeletonPaint.setFilterBitmap(true);
		skeletonPaint.setDither(true);

		backgroundLinePaint = new Paint(paint);
		backgroundLinePaint.setAlpha(153);
		
		backgroundLineTop = new PointF(scrollerRect.centerX(), scrollerRect.top + scrollerRect.width() / 2);
		backgroundLineBottom = new PointF(scrollerRect.centerX(), scrollerRect.bottom - scrollerRect.width() / 2);

		// Bitmaps are rendered last because they read every rectangle and point computed above.
		updateTopButtonBitmap();
		updateBottomButtonBitmap();
		updateScrollerBitmap();
	}

	// draw button image
	void updateTopButtonBitmap()
	{
		// Screen coordinates become bitmap coordinates by subtracting the button's corner. The old
		// bitmap is recycled before it is replaced, so nothing may draw it after this point.
		if(topButtonBitmap != null)
		{
			topButtonBitmap.recycle();
		}
		
		topButtonBitmap = Bitmap.createBitmap((int)topButtonRect.width(), (int)topButtonRect.height(), Bitmap.Config.ARGB_8888);
		topButtonCanvas = new Canvas(topButtonBitmap);

		topButtonCanvas.drawLine(plusRect.left - topButtonRect.left, plusRect.centerY() - topButtonRect.top, plusRect.right - topButtonRect.left, plusRect.centerY() - topButtonRect.top, paint);
		topButtonCanvas.drawLine(plusRect.centerX() - topButtonRect.left, plusRect.top - topButtonRect.top, plusRect.centerX() - topButtonRect.left, plusRect.bottom - topButtonRect.top, paint);

		if(topButtonOverlayBitmap != null)
		{
			topButtonOverlayBitmap.recycle();
		}

		// The glyph is shifted by half the button size into a canvas twice as large, which centres
		// it with room for the blur. The glow stroke goes first and the white stroke on top.
		topButtonOverlayBitmap = Bitmap.createBitmap((int)topButtonRect.width() * 2, (int)topButtonRect.height() * 2, Bitmap.Config.ARGB_8888);
		topButtonOverlayCanvas = new Canvas(topButtonOverlayBitmap);

		topButtonOverlayCanvas.drawLine(plusRect.left - topButtonRect.left + topButtonRect.width() / 2, plusRect.centerY() - topButtonRect.top + topButtonRect.height() / 2, plusRect.right - topButtonRect.left + topButtonRect.width() / 2, plusRect.centerY() - topButtonRect.top + topButtonRect.height() / 2, bluePaint);
		topButtonOverlayCanvas.drawLine(plusRect.centerX() - topButtonRect.left + topButtonRect.width() / 2, plusRect.top - topButtonRect.top + topButtonRect.height() / 2, plusRect.centerX() - topButtonRect.left + topButtonRect.width() / 2, plusRect.bottom - topButtonRect.top + topButtonRect.height() / 2, bluePaint);
		topButtonOverlayCanvas.drawLine(plusRect.left - topButtonRect.left + topButtonRect.width() / 2, plusRect.centerY() - topButtonRect.top + topButtonRect.height() / 2, plusRect.right - topButtonRect.left + topButtonRect.width() / 2, plusRect.centerY() - topButtonRect.top + topButtonRect.height() / 2, overBluePaint);
		topButtonOverlayCanvas.drawLine(plusRect.centerX() - topButtonRect.left + topButtonRect.width() / 2, plusRect.top - topButtonRect.top + topButtonRect.height() / 2, plusRect.centerX() - topButtonRect.left + topButtonRect.width() / 2, plusRect.bottom - topButtonRect.top + topButtonRect.height() / 2, overBluePaint);
	}

	void updateBottomButtonBitmap()
	{
		if(bottomButtonBitmap != null)
		{
			bottomButtonBitmap.recycle();
		}

		bottomButtonBitmap = Bitmap.createBitmap((int)bottomButtonRect.width(), (int)bottomButtonRect.height(), Bitmap.Config.ARGB_8888);
		bottomButtonCanvas = new Canvas(bottomButtonBitmap);

		bottomButtonCanvas.drawLine(minusRect.left - bottomButtonRect.left, minusRect.centerY() - bottomButtonRect.top, minusRect.right - bottomButtonRect.left, minusRect.centerY() - bottomButtonRect.top, paint);
		
		if(bottomButtonOverlayBitmap != null)
		{
			bottomButtonOverlayBitmap.recycle();
		}
		
		bottomButtonOverlayBitmap = Bitmap.createBitmap((int)bottomButtonRect.width() * 2, (int)bottomButtonRect.height() * 2, Bitmap.Config.ARGB_8888);
		bottomButtonOverlayCanvas = new Canvas(bottomButtonOverlayBitmap);
		
		bottomButtonOverlayCanvas.drawLine(minusRect.left - bottomButtonRect.left + bottomButtonRect.width() / 2, minusRect.centerY() - bottomButtonRect.top + bottomButtonRect.height() / 2, minusRect.right - bottomButtonRect.left + bottomButtonRect.width() / 2, minusRect.centerY() - bottomButtonRect.top + bottomButtonRect.height() / 2, bluePaint);
		bottomButtonOverlayCanvas.drawLine(minusRect.left - bottomButtonRect.left + bottomButtonRect.width() / 2, minusRect.centerY() - bottomButtonRect.top + bottomButtonRect.height() / 2, minusRect.right - bottomButtonRect.left + bottomButtonRect.width() / 2, minusRect.centerY() - bottomButtonRect.top + bottomButtonRect.height() / 2, overBluePaint);
	}

	void updateScrollerBitmap()
	{
		// setPosition can run before layout(), and until then there are no rectangles to render
		// into.
		if(scrollerRect == null)
		{
			return;
		}

		if(scrollerBitmap != null)
		{
			scrollerBitmap.recycle();
		}

		scrollerBitmap = Bitmap.createBitmap((int)scrollerRect.width(), (int)scrollerRect.height(), Bitmap.Config.ARGB_8888);
		scrollerCanvas = new Canvas(scrollerBitmap);

		scrollerCanvas.drawLine(backgroundLineTop.x - scrollerRect.left, backgroundLineTop.y - scrollerRect.top, backgroundLineBottom.x - scrollerRect.left, backgroundLineBottom.y - scrollerRect.top, paint);

		// position 1 puts the knob at the top of the line, 0 at the bottom
		float radius;
		// maxY is half the scroller width below the bitmap top, and minY lies one full travel
		// length further down. With travel 200 and position 0.25, cy = minY - 50, a quarter of the
		// way up.
		float maxY = backgroundLineTop.y - scrollerRect.top;
		float minY = maxY + (backgroundLineBottom.y - backgroundLineTop.y);
		
		float cy = (maxY - minY) * position + minY;
		// The knob leaves buttonPad - padding on each side of the track width; at scale 1 that
		// gives (72 - 40) / 2 = 16.
		radius = (scrollerRect.width() - ((buttonPad - padding) * 2)) / 2;
		scrollerCanvas.drawCircle(backgroundLineTop.x - scrollerRect.left, cy, radius, paint);
		
		if(circleBitmap != null)
		{
			circleBitmap.recycle();
		}

		// The highlight ring uses the same doubled canvas and half-size offset as the button
		// overlays, and is rebuilt with the knob on every position change.
		circleBitmap = Bitmap.createBitmap((int)scrollerRect.width() * 2, (int)scrollerRect.height() * 2, Bitmap.Config.ARGB_8888);
		circleCanvas = new Canvas(circleBitmap);

		circleCanvas.drawCircle(backgroundLineTop.x - scrollerRect.left + scrollerRect.width() / 2, cy + scrollerRect.height() / 2, radius, bluePaint);
		circleCanvas.drawCircle(backgroundLineTop.x - scrollerRect.left + scrollerRect.width() / 2, cy + scrollerRect.height() / 2, radius, overBluePaint);
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction();

		// A gesture is captured only by an ACTION_DOWN inside rect. After that, UP, CANCEL and MOVE
		// are consumed wherever they land. Any other action returns false and leaves touchDown
		// unchanged.
		if(!touchDown && rect.contains(event.getX(), event.getY()))
		{
			if(action == MotionEvent.ACTION_DOWN)
			{
				touchDown = true;
				handleTouchDown(event);
				return true;
			}
		}
		else if(touchDown)
		{
			if(action == MotionEvent.ACTION_UP)
			{
				touchDown = false;
				handleTouchUp(event);
				return true;
			}
			else if(action == MotionEvent.ACTION_CANCEL)
			{
				// The press flags are cleared before handleTouchUp, so a cancelled gesture never
				// reaches zoomIn or zoomOut.
				touchDown = false;
				topButtonDown = false;
				bottomButtonDown = false;
				handleTouchUp(event);
				return true;
			}
			else if(action == MotionEvent.ACTION_MOVE)
			{
				touchDown = true;
				handleTouchMove(event);
				return true;
			}
		}

		return false;
	}

	public void setPosition(float arg)
	{
		// Redraws only on a real change. It neither invalidates the view nor calls
		// setZoomPercentage, so setting it from outside only moves the knob.
		if(arg != this.position)
		{
			position = arg;
			updateScrollerBitmap();
		}
	}

	public float getPosition()
	{
		return position;
	}

	public void setCircleOver(boolean arg)
	{
		// Repeat calls with the same state do nothing, which lets handleTouchMove call this on
		// every move without restarting the fade.
		if(arg != circleOver)
		{
			circleOver = arg;

			if(circleTween != null)
			{
				circleTween.stop();
			}

			// The new Tween starts from the current alpha, so reversing mid-fade carries on from
			// where the stopped one left off; each tick stores the value and repaints.
			circleTween = new Tween()
			{
				@Override
				public void onValueChanged()
				{
					circleOverAlpha = (float)getValue();
					view.invalidate();
				}
			};

			if(arg)
			{
				circleTween.start(Tween.TweenType.EASE_OUT, circleOverAlpha, 1, 0.3);
			}
			else
			{
				circleTween.start(Tween.TweenType.EASE_OUT, circleOverAlpha, 0, 0.3);
			}
		}
	}

	public void setTopButtonOver(boolean arg)
	{
		// Same fade logic as setCircleOver, driving the plus-button overlay.
		if(arg != topButtonOver)
		{
			topButtonOver = arg;

			if(topButtonTween != null)
			{
				topButtonTween.stop();
			}

			topButtonTween = new Tween()
			{
				@Override
				public void onValueChanged()
				{
					topButtonOverAlpha = (float)getValue();
					view.invalidate();
				}
			};

			if(arg)
			{
				topButtonTween.start(Tween.TweenType.EASE_OUT, topButtonOverAlpha, 1, 0.3);
			}
			else
			{
				topButtonTween.start(Tween.TweenType.EASE_OUT, topButtonOverAlpha, 0, 0.3);
			}
		}
	}

	public void setBottomButtonOver(boolean arg)
	{
		if(arg != bottomButtonOver)
		{
			bottomButtonOver = arg;

			if(bottomButtonTween != null)
			{
				bottomButtonTween.stop();
			}

			bottomButtonTween = new Tween()
			{
				@Override
				public void onValueChanged()
				{
					bottomButtonOverAlpha = (float)getValue();
					view.invalidate();
				}
			};

			if(arg)
			{
				bottomButtonTween.start(Tween.TweenType.EASE_OUT, bottomButtonOverAlpha, 1, 0.3);
			}
			else
			{
				bottomButtonTween.start(Tween.TweenType.EASE_OUT, bottomButtonOverAlpha, 0, 0.3);
			}
		}
	}
	
	void handleTouchUp(MotionEvent event)
	{
		// Every highlight fades out on release, whatever was pressed.
		setCircleOver(false);
		setTopButtonOver(false);
		setBottomButtonOver(false);

		// A release counts as a click if it lands within m of the pressed button, so a finger that
		// drifted slightly still zooms.
		float m = autoDpi(70); //margin good for touch
		
		if(topButtonDown)
		{
			if(rectContains(topButtonRect, event.getX(), event.getY(), m))
			{
				view.zoomIn();
				topButtonDown = true;
			}
		}
		else if(bottomButtonDown)
		{
			if(rectContains(bottomButtonRect, event.getX(), event.getY(), m))
			{
				view.zoomOut();
				topButtonDown = true;
			}
		}

		// All press flags are cleared here whichever branch ran above, ready for the next gesture.
		topButtonDown = false;
		bottomButtonDown = false;
		scrollerDown = false;
		
		view.invalidate();
	}

	void handleTouchDown(MotionEvent event)
	{
		// The flags are reset first so that only the part under the finger is marked pressed,
		// checked in the order top button, bottom button, then track. A press elsewhere in rect
		// captures the gesture but presses nothing.
		topButtonDown = false;
		bottomButtonDown = false;
		scrollerDown = false;

		if(topButtonRect.contains(event.getX(), event.getY()))
		{
			setTopButtonOver(true);
			topButtonDown = true;
		}
		else if(bottomButtonRect.contains(event.getX(), event.getY()))
		{
			setBottomButtonOver(true);
			bottomButtonDown = true;
		}
		else if(scrollerRect.contains(event.getX(), event.getY()))
		{
			seedScrollerY = event.getY();
			seedPosition = position;
			setCircleOver(true);
			scrollerDown = true;
		}

		view.invalidate();
	}
	
	boolean rectContains(RectF r, float x, float y, float m)
	{
		// Strict bounds widened by m on all four sides, so a point exactly on a widened edge
		// counts as outside.
		return x > r.left - m && x < r.right + m && y > r.top - m && y < r.bottom + m;
	}

	void handleTouchMove(MotionEvent event)
	{
		float m = autoDpi(70); //margin good for touch
        float eventX = event.getX();
        float eventY = event.getY();

		// Hover follows the finger with the same margin used on release, so the highlight shows
		// whether lifting now will zoom.
		if(topButtonDown)
		{
			if(rectContains(topButtonRect, eventX, eventY, m))
			{
				setTopButtonOver(true);
			}
			else
			{
				setTopButtonOver(false);
			}
		}
		else if(bottomButtonDown)
		{
			if(rectContains(bottomButtonRect, eventX, eventY, m))
			{
				setBottomButtonOver(true);
			}
			else
			{
				setBottomButtonOver(false);
			}
		}
		else if(scrollerDown)
		{
			setCircleOver(true);
			// Upward drags give a positive delta because screen Y grows downward. With travel 200,
			// seedPosition 0.5 and a 50-pixel upward drag, newPosition is 0.75; a 150-pixel drag
			// gives 1.25, which is clamped to 1.
			float travel = backgroundLineBottom.y - backgroundLineTop.y;
			float delta = seedScrollerY - eventY;
			float pixelRatio = delta / travel;
			float newPosition = pixelRatio + seedPosition;

			if(newPosition < 0)
			{
				newPosition = 0;
			}
			else if(newPosition > 1)
			{
				newPosition = 1;
			}

			setPosition(newPosition);
			// Sends the clamped value to the view, then repaints so the re-rendered knob shows.
			view.setZoomPercentage(newPosition);
			view.invalidate();
		}
	}
}
