/*
 * Draws a horizontal chart with two bars over a scale labelled 1 to 4, one bar for a per-hole
 * value and one for a per-GIR value set through the setters. The container adds a single
 * GraphOverlay at construction. Each onDraw of that overlay reads both values from the outer view
 * and computes every size from the screen density and the current view size.
 */
package com.dalnotia.golfshotlibrary.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class PuttingBarChartView extends RelativeLayout {

	private float mPerHoleValue;
	private float mPerGIRValue;
	private float mDensity;
	
	private GraphOverlay mOverlay;
	
	public PuttingBarChartView(Context context) {
		super(context);
		initialize(context);
	}

	public PuttingBarChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	
	private void initialize(Context context) {
		this.mDensity = context.getResources().getDisplayMetrics().density;
		this.mOverlay = new GraphOverlay(context);
		this.addView(this.mOverlay);
	}
	
	/**
	 * Only stores the value; it appears the next time the overlay draws.
	 */
	public void setPerHoleValue(float value) {
		this.mPerHoleValue = value;
	}

	public void setPerGIRValue(float value) {
		this.mPerGIRValue = value;
	}
	
	class GraphOverlay extends View {
		
		public GraphOverlay(Context context) {
			super(context);
		}
		
		@Override
		public void onDraw(Canvas canvas) {
			
			super.onDraw(canvas);
			
			float defaultFontSize = 16f * PuttingBarChartView.this.mDensity;
			float offsetLeft = 20f * PuttingBarChartView.this.mDensity;
			float totalWidth = getWidth() - offsetLeft;
			float borderWidth = 2f * PuttingBarChartView.this.mDensity;
			float barHeight = (45.0f) * PuttingBarChartView.this.mDensity;
			float barSpacing = 16.0f * PuttingBarChartView.this.mDensity;
			float totalHeight = getHeight();
			float maxValue = 4.0f;
			Paint paint = new Paint();
			paint.setColor(0xffffffff);
			paint.setAntiAlias(true);
			paint.setTextSize(defaultFontSize);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTypeface(Typeface.DEFAULT);
			paint.setStrokeWidth(1.0f * PuttingBarChartView.this.mDensity);
			
			// Draw the distance lines and labels
			canvas.drawLine(offsetLeft, defaultFontSize, offsetLeft, totalHeight, paint);
			canvas.drawText("1", offsetLeft, defaultFontSize - (4f * PuttingBarChartView.this.mDensity), paint);
			canvas.drawLine(offsetLeft + 0.25f * totalWidth, defaultFontSize, offsetLeft + 0.25f * totalWidth, totalHeight, paint);
			canvas.drawText("2", offsetLeft + 0.25f * totalWidth, defaultFontSize - (4f * PuttingBarChartView.this.mDensity), paint);
			canvas.drawLine(offsetLeft + 0.5f * totalWidth, defaultFontSize, offsetLeft + 0.5f * totalWidth, totalHeight, paint);
			canvas.drawText("3", offsetLeft + 0.5f * totalWidth, defaultFontSize - (4f * PuttingBarChartView.this.mDensity), paint);
			canvas.drawLine(offsetLeft + 0.75f * totalWidth, defaultFontSize, offsetLeft + 0.75f * totalWidth, totalHeight, paint);
			canvas.drawText("4", offsetLeft + 0.75f * totalWidth, defaultFontSize - (4f * PuttingBarChartView.this.mDensity), paint);
			
			paint.setStrokeWidth(borderWidth);
			// Draw the per hole value
			float yy = defaultFontSize + ((totalHeight - defaultFontSize) / 2) - (barSpacing / 2) - barHeight;
			// A value maps to (value - 1) / 4 of totalWidth, so each gridline step is one unit: at
			// density 2 in a 400 px view, offsetLeft is 40 and totalWidth 360, and 2.5 ends the
			// bar at 40 + 1.5 / 4 * 360 = 175. Values of 1 or less draw no bar.
			if (mPerHoleValue > 1.0f) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(0xffff9000);
				canvas.drawRect(offsetLeft, yy, offsetLeft + ((mPerHoleValue - 1.0f) / maxValue) * totalWidth, yy + barHeight, paint);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(0xffffffff);
				canvas.drawRect(offsetLeft, yy, offsetLeft + ((mPerHoleValue - 1.0f) / maxValue) * totalWidth, yy + barHeight, paint);
			}
			
			// Draw the green in regulation value
			yy = ((totalHeight + defaultFontSize) / 2) + (barSpacing / 2);
			if (mPerGIRValue > 1.0f) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(0xff00557E);
				canvas.drawRect(offsetLeft, yy, offsetLeft + ((mPerGIRValue - 1.0f) / maxValue) * totalWidth, yy + barHeight, paint);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(0xffffffff);
				canvas.drawRect(offsetLeft, yy, offsetLeft + ((mPerGIRValue - 1.0f) / maxValue) * totalWidth, yy + barHeight, paint);
			}
		}
	}		
}
