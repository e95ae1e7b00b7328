package com.dalnotia.golfshotlibrary.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.dalnotia.golfshotlibrary.aerialimagery.AerialImagery;
import com.dalnotia.golfshotlibrary.aerialimagery.CoordD;
import com.dalnotia.golfshotlibrary.aerialimagery.CoordPointTranslator;
import com.dalnotia.golfshotlibrary.aerialimagery.MathHelper;
import com.dalnotia.golfshotlibrary.aerialimagery.PointD;

/* Helper class to draw map stuff like a reticle and text labels in the correct
 * position on a map canvas. */
public class TouchPointLines {
	// Fixed-size constants for paint settings
	// (These will use DPI 240 for true size)
	float strokeThickness = 2f;      // this will create a black outline on 2 sides
	/**
	 * Sizes are in pixels at 240 dpi and are scaled in drawToCanvas.
	 */
	float targetLineWidth = 4.5f;    // main line
	float targetRadius = 26f;        //  size of white circle
	float targetDotRadius = 2f;     //  size of white dot
	float targetTextSize = 62f;      // size of white text labels
	float targetTextBorder = 6f;     // border around labels
	float targetGolferDotRadius = 8f;  // golfer dot size
	
	// Calculated sizes
	float targetBlackLineWidth = targetLineWidth + (strokeThickness*2);
	float targetBlackDotRadius = targetDotRadius + strokeThickness;
	float targetGolferDotStrokeRadius = targetGolferDotRadius + (strokeThickness * 1.5f);
	/**
	 * Used as the black pass's dot radius: 8 + 3 + 2 = 13 against the white pass's 11, leaving a
	 * 2px black ring at 240 dpi.
	 */
	float targetGolferDotBlackLineWidth= targetGolferDotStrokeRadius + strokeThickness;
	
	Paint paint;
	
	public TouchPointLines(Context context) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}
	
	/* Converts an arbitrary
	 * measurement in actual pixels at the expected
	 * area's average DPI into the corresponding
	 * number of pixels that must be drawn at the
	 * specified actual DPI to preserve the
	 * expected size of the drawing. */
	public static float autoDpi(float originalPixels, int actualDpi) {
		// A 26px radius becomes 52px at 480 dpi and about 17.3px at 160 dpi.
		return actualDpi/AerialImageView.TARGET_DPI * originalPixels;
	}
	
	public void drawToCanvas(Canvas canvas, CoordD teeBoxCoord, CoordD touchPointCoord, CoordD greenCenterCoord, CoordD golferCoord, Matrix matrix, CoordPointTranslator translator, int dpi, boolean shouldUseMeters) {
		// Nothing is drawn without a translator, tee and green; matrix is always used, so it must
		// be set.
		if (translator != null &&
				teeBoxCoord != null &&
				greenCenterCoord != null) {
			// Scale paints according to DPI
			float targetRadius = autoDpi(this.targetRadius, dpi);
			float targetBlackDotRadius = autoDpi(this.targetBlackDotRadius, dpi);
			float targetDotRadius = autoDpi(this.targetDotRadius, dpi);
			float targetTextSize = autoDpi(this.targetTextSize, dpi);
			float targetTextBorder = autoDpi(this.targetTextBorder, dpi);
			float targetGolferDotRadius = autoDpi(this.targetGolferDotRadius, dpi);
			float targetGolferDotStrokeRadius = autoDpi(this.targetGolferDotStrokeRadius, dpi);
			float targetGolferDotBlackLineWidth = autoDpi(this.targetGolferDotBlackLineWidth, dpi);
			
			// Without a touch point, calculate stuff at the green center instead
			boolean hideTarget = false;
			if (touchPointCoord == null) {
				hideTarget = true;
				// The circle is still drawn at the green center, but hideTarget suppresses both
				// segments.
				touchPointCoord = greenCenterCoord;
			}
			
			// Show coords relative to the golfer when within 1000 yards (or meters)
			// of the green center, otherwise relative to the tee box
			PointD teeBoxPoint;
			// The distance is converted to yards unless meters are chosen. A missing golfer counts
			// as infinitely far, so the tee is used. Because the test is negated, a NaN distance
			// falls to the golfer branch.
			if (!(Math.floor(golferCoord != null ?
					(shouldUseMeters ? 1.0 : 1.09361) * AerialImagery.GISDistance(golferCoord, greenCenterCoord) :
					Double.POSITIVE_INFINITY) >= 1000)) {
				// Show relative to golfer
				teeBoxPoint = translator.pointForCoord(golferCoord); // actually golfer
				// Segment labels then measure from the golfer rather than the tee.
				teeBoxCoord = golferCoord;
			} else {
				// Show relative to tee
				teeBoxPoint = translator.pointForCoord(teeBoxCoord);
			}
			PointD touchPoint = translator.pointForCoord(touchPointCoord);
			PointD greenCenter = translator.pointForCoord(greenCenterCoord);
			
			float[] drawingPoints = {
					(float)teeBoxPoint.x,
					(float)teeBoxPoint.y,
					(float)touchPoint.x,
					(float)touchPoint.y,
					(float)greenCenter.x,
					(float)greenCenter.y
			};
			
			// Maps all three points through the view matrix in place with one call.
			matrix.mapPoints(drawingPoints);
			
			teeBoxPoint = new PointD(drawingPoints[0], drawingPoints[1]);
			touchPoint = new PointD(drawingPoints[2], drawingPoints[3]);
			greenCenter = new PointD(drawingPoints[4], drawingPoints[5]);
			
			// BLACK LINES (~outline)
			paint.setColor(0xCC000000); // 80% opaque
			// Black is drawn first with wider strokes so the narrower white pass leaves a dark
			// outline; swapping the passes hides the white.
			drawLines(canvas, touchPointCoord, greenCenterCoord, shouldUseMeters, targetRadius, targetBlackDotRadius, targetTextSize, hideTarget, teeBoxPoint, teeBoxCoord, touchPoint, greenCenter, true, targetTextBorder, autoDpi(targetBlackLineWidth, dpi), targetGolferDotBlackLineWidth, targetGolferDotRadius);
			
			// WHITE LINES
			paint.setColor(0xFFFFFFFF);
			drawLines(canvas, touchPointCoord, greenCenterCoord, shouldUseMeters, targetRadius, targetDotRadius, targetTextSize, hideTarget, teeBoxPoint, teeBoxCoord, touchPoint, greenCenter, false, 0, autoDpi(targetLineWidth, dpi), targetGolferDotStrokeRadius, targetGolferDotRadius);
		}
	}
	
	private void drawLines(Canvas canvas, CoordD touchPointCoord, CoordD greenCenterCoord, boolean shouldUseMeters, float targetRadius, float targetDotRadius, float targetTextSize, boolean hideTarget, PointD teeBoxPoint, CoordD teeBoxCoord, PointD touchPoint, PointD greenCenter, boolean isOutside, float targetTextBorder, float targetLineWidth, float targetGolferDotStrokeRadius, float targetGolferDotRadius) {
		paint.setStrokeWidth(targetLineWidth);
		
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle((float)touchPoint.x, (float)touchPoint.y, targetRadius, paint);
		
		// Center dot
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle((float)touchPoint.x, (float)touchPoint.y, targetDotRadius, paint);
		
		if (!hideTarget) {
			// Reset because drawSegment may leave the text-border width set.
			paint.setStrokeWidth(targetLineWidth);
			drawSegment(canvas, touchPointCoord, teeBoxCoord, shouldUseMeters, targetRadius, targetTextSize, touchPoint, teeBoxPoint, isOutside, targetTextBorder, true, targetGolferDotStrokeRadius, targetGolferDotRadius);
			
			paint.setStrokeWidth(targetLineWidth);
			drawSegment(canvas, touchPointCoord, greenCenterCoord, shouldUseMeters, targetRadius, targetTextSize, touchPoint, greenCenter, isOutside, targetTextBorder, false, targetGolferDotStrokeRadius, targetGolferDotRadius);
		}
	}
	
	// Draws a segment from point to the edge of the target circle, including distance text.
	// [golferDot parameters are only used when isGolferToTarget is true]
	private void drawSegment(Canvas canvas, CoordD touchPointCoord, CoordD pointCoord, boolean shouldUseMeters, float targetRadius, float targetTextSize, PointD touchPoint, PointD point, boolean isOutside, float targetTextBorder, boolean isGolferToTarget, float targetGolferDotStrokeRadius, float targetGolferDotRadius) {
		// Get distance
		double targetDistance_meters = MathHelper.distance(point, touchPoint); // simple straight line (for line length)
		// This is the on-screen distance; segments shorter than the circle radius get no line or
		// label, though the golfer dot is still drawn.
		if (targetDistance_meters > targetRadius) {
			// Get the end of the line (point that hits the target circle)
			double navBearing = MathHelper.direction(point, touchPoint);
			// The line stops where it meets the target circle's edge.
			PointD crossPoint = MathHelper.destination(point, navBearing, targetDistance_meters-targetRadius);
			
			canvas.drawLine((float)point.x, (float)point.y, (float)crossPoint.x, (float)crossPoint.y, paint);
			
			// Calculate real distance for the number
			double targetDistance_yards = AerialImagery.GISDistance(pointCoord, touchPointCoord);
			if (!shouldUseMeters) {
				targetDistance_yards *= 1.09361;
			}
			
			// Show label only if the distance is at least 30
			if (targetDistance_yards >= 30) { // set to 0 to always show
				PointD textOrigin;
				// Labels sit two radii short of the target along the line, then shift right by 1.5
				// radii.
				textOrigin = MathHelper.destination(point, navBearing, (targetDistance_meters-2*targetRadius));
				
				textOrigin.x += targetRadius*1.5;
				
				paint.setTextSize(targetTextSize);
				
				if (isOutside) {
					// Draw a black background/borders around the text
					// in order to preserve legibility over multiple imagery sources
					paint.setStrokeWidth(targetTextBorder);
					// Stroking the glyphs in black thickens them into a backing for the white text
					// drawn over them.
					paint.setStyle(Paint.Style.FILL_AND_STROKE);
				} else {
					paint.setStyle(Paint.Style.FILL);
				}
				
				// Keeps the golfer-line label from overlapping the green-line label, which shares
				// the same offset rule.
				if (isGolferToTarget) {
					// Move the text down out of the way of the label for the other line
					textOrigin.y = textOrigin.y + targetTextSize;
				}
				
				canvas.drawText(String.format("%.0f", targetDistance_yards), (int)textOrigin.x, (int)textOrigin.y, paint);
			}
		}
		
		if (isGolferToTarget) {
			// Draw a 'golfer dot' on the golfer position
			// [expects black side to be painted first; next call paints in white]
			
			paint.setStyle(Paint.Style.FILL);
			
			// Draw a wide bubble first to frame the player position circle
			canvas.drawCircle((float)point.x, (float)point.y, targetGolferDotStrokeRadius, paint);
			
			// In the white pass the white disc at the stroke radius leaves a 3px white ring around
			// the 8px green dot at 240 dpi.
			if (!isOutside) {
				// Second, smaller green bubble, leaving a white ring around it
				int myColor = paint.getColor();
				paint.setColor(0xFF009900); // green fill
				canvas.drawCircle((float)point.x, (float)point.y, targetGolferDotRadius, paint);
				paint.setColor(myColor);
			}
			// Restores the stroke style that drawLines and the next pass expect.
			paint.setStyle(Paint.Style.STROKE);
		}
	}
}
