/*
 * Draws two wedges over a centred background image: an outer wedge for the scrambling percentage,
 * then a grey inner disc, then a smaller wedge for the sand-saves percentage inside that disc.
 * Both values are plain percentages from the setters and are turned into sweep angles only when
 * the overlay draws. Every position is taken from the image's bounds after layout.
 */
package com.dalnotia.golfshotlibrary.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalnotia.golfshot.R;

public class RecoveryPieChartView extends RelativeLayout {

	private float mDensity;
	private float mScramblingPercentage = 0f;
	private float mSandSavesPercentage = 0f;
	private GraphOverlay mOverlay;
	private ImageView mChartBack;
	
	public RecoveryPieChartView(Context context) {
		super(context);
		initialize(context);
	}

	public RecoveryPieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	
	private void initialize(Context context) {
		this.mDensity = context.getResources().getDisplayMetrics().density;
		this.mChartBack = new ImageView(context);
		this.mChartBack.setImageResource(R.drawable.recovery_graph_back);
		this.mChartBack.setScaleType(ImageView.ScaleType.CENTER);
		this.mChartBack.setAdjustViewBounds(true);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
		this.addView(this.mChartBack, params);
		this.mOverlay = new GraphOverlay(context);
		this.addView(this.mOverlay);
	}	
	
	public void setScramblingPercentage(float percent) {
		this.mScramblingPercentage = percent;
	}
	
	public void setSandSavesPercentage(float percent) {
		this.mSandSavesPercentage = percent;
	}
	
	class GraphOverlay extends View {
		
		public GraphOverlay(Context context) {
			super(context);
		}
		
		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			float borderWidth = 2f * mDensity;
	    	float x = mChartBack.getLeft() + (mChartBack.getWidth() / 2);
	    	float y = mChartBack.getTop() + (mChartBack.getHeight() / 2);
	    	// For example, a 200 px image at density 2 gives borderWidth 4, radius 96 and an inner
	    	// disc of radius 57.6.
	    	float radius = (mChartBack.getWidth() - (borderWidth * 2)) / 2;
	    	float scramblingAngle = (mScramblingPercentage / 100f) * 360f;
	    	float sandSavesAngle = (mSandSavesPercentage / 100f) * 360f;
	    	float halfBorderWidth = (borderWidth / 2.0f);
	    	// Insetting by half the border keeps the white stroke, which straddles the path,
	    	// inside the image bounds.
	    	RectF rect = new RectF(mChartBack.getLeft() + halfBorderWidth, mChartBack.getTop() + halfBorderWidth, mChartBack.getRight() - halfBorderWidth, mChartBack.getBottom() - halfBorderWidth);
			
	    	// A percentage of zero or less skips the wedge and its outline.
	    	if (mScramblingPercentage > 0) {
				Paint paint = new Paint();
				paint.setColor(0xff5347C1);
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.FILL);
		        Path path = new Path();
		        path.moveTo(x, y);
		        // Starting at (360 - a) / 2 + 90 puts the wedge's middle at 270 degrees, straight
		        // up on a canvas whose angles run clockwise from the positive x axis: 50% gives a
		        // = 180, running from 180 to 360, the top half.
		        path.arcTo(rect, ((360.0f - scramblingAngle) / 2.0f) + 90f, scramblingAngle);
		        path.lineTo(x, y);
		        canvas.drawPath(path, paint);	

		        paint.setStyle(Paint.Style.STROKE);
		        paint.setStrokeWidth(borderWidth);
	    		paint.setColor(0xffffffff);		        
		        paint.setStrokeJoin(Paint.Join.ROUND);
		        paint.setStrokeCap(Paint.Cap.ROUND);
		        canvas.drawPath(path, paint);
	    	}
			
    		// Drawn after the outer wedge so it covers the wedge's centre, leaving only a ring
    		// segment visible, and before the inner wedge so that wedge lies on top.
    		Paint ringPaint = new Paint();
    		ringPaint.setColor(0xffcccccc);
    		ringPaint.setAntiAlias(true);
    		ringPaint.setStyle(Paint.Style.FILL);
    		ringPaint.setStrokeWidth(borderWidth);
    		canvas.drawCircle(x, y, radius * 0.6f, ringPaint);
    		ringPaint.setColor(0xffffffff);
    		ringPaint.setStyle(Paint.Style.STROKE);
    		canvas.drawCircle(x, y, radius * 0.6f, ringPaint);
	    	
	    	if (mSandSavesPercentage > 0) {
				Paint paint = new Paint();
				paint.setColor(0xffDDD21E);
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.FILL);
				RectF innerRect = new RectF(x - (radius * 0.6f), y - (radius * 0.6f), x + (radius * 0.6f), y + (radius * 0.6f));
		        Path path = new Path();
		        path.moveTo(x, y);
		        // Starting at 270 - a / 2 also centres this wedge on straight up, so both wedges
		        // grow symmetrically from the top.
		        path.arcTo(innerRect, 270f - sandSavesAngle / 2.0f, sandSavesAngle);
		        path.lineTo(x, y);
		        canvas.drawPath(path, paint);
		        
		        paint.setStyle(Paint.Style.STROKE);
		        paint.setStrokeWidth(borderWidth);
	    		paint.setColor(0xffffffff);		        
		        paint.setStrokeJoin(Paint.Join.ROUND);
		        paint.setStrokeCap(Paint.Cap.ROUND);
		        canvas.drawPath(path, paint);
	    	}
		}
	}	
}
