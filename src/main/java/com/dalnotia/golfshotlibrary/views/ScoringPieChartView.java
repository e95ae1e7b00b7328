/*
 * Draws a pie of up to five wedges over a centred background image, one per scoring percentage set
 * through the setters. Each wedge has its own fill colour and a white outline. Wedges are laid end
 * to end clockwise from the bottom of the circle. The values are not normalised, so the wedges
 * fill the circle only when the values add up to 100.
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

public class ScoringPieChartView extends RelativeLayout {

	private float mDensity;
	private float mEaglesPercentage = 0f;
	private float mBirdiesPercentage = 0f;
	private float mParsPercentage = 0f;
	private float mBogiesPercentage = 0f;
	private float mDoubleBogiesPercentage = 0f;
	private GraphOverlay mOverlay;
	private ImageView mChartBack;
	
	public ScoringPieChartView(Context context) {
		super(context);
		initialize(context);
	}

	public ScoringPieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	
	private void initialize(Context context) {
		this.mDensity = context.getResources().getDisplayMetrics().density;
		this.mChartBack = new ImageView(context);
		this.mChartBack.setImageResource(R.drawable.greens_graph_back);
		this.mChartBack.setScaleType(ImageView.ScaleType.CENTER);
		this.mChartBack.setAdjustViewBounds(true);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
		this.addView(this.mChartBack, params);
		this.mOverlay = new GraphOverlay(context);
		this.addView(this.mOverlay);
	}	
	
	public void setEaglesPercentage(float percent) {
		this.mEaglesPercentage = percent;
	}
	
	public void setBirdiesPercentage(float percent) {
		this.mBirdiesPercentage = percent;
	}
	
	public void setParsPercentage(float percent) {
		this.mParsPercentage = percent;
	}
	
	public void setBogiesPercentage(float percent) {
		this.mBogiesPercentage = percent;
	}
	
	public void setDoubleBogiesPercentage(float percent) {
		this.mDoubleBogiesPercentage = percent;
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
	    	float halfBorderWidth = (borderWidth / 2.0f);
	    	RectF rect = new RectF(mChartBack.getLeft() + halfBorderWidth, mChartBack.getTop() + halfBorderWidth, mChartBack.getRight() - halfBorderWidth, mChartBack.getBottom() - halfBorderWidth);
			
			// The two arrays are matched by position, so a new category needs an entry in both.
			float[] percentages = {mEaglesPercentage, mBirdiesPercentage, mParsPercentage, mBogiesPercentage, mDoubleBogiesPercentage};
			int[] colors = {0xffff9000, 0xffDE3513, 0xff035A84, 0xff439948, 0xff292929};
			// 90 degrees points straight down on the canvas, where angles grow clockwise.
			float currentAngle = 90f;
			
			for (int i=0; i < percentages.length; i++) {
				
				float angleDelta = percentages[i];
				int color = colors[i];
				// A percentage of zero or less draws nothing and leaves currentAngle unchanged, so
				// the next wedge starts where the last drawn one ended: with birdies at 10 and
				// pars at 50, birdies span 90 to 126 degrees and pars 126 to 306.
				if (angleDelta > 0) {
					float angle = (angleDelta / 100f) * 360f;
					Paint paint = new Paint();
					paint.setColor(color);
					paint.setAntiAlias(true);
					paint.setStyle(Paint.Style.FILL);
			        Path path = new Path();
			        path.moveTo(x, y);
			        path.arcTo(rect, currentAngle, angle);
			        path.lineTo(x, y);
			        canvas.drawPath(path, paint);	
			        
			        // The outline reuses the same path, so both straight edges and the arc of each
			        // wedge get the white border with round joins.
			        paint.setStyle(Paint.Style.STROKE);
			        paint.setStrokeWidth(borderWidth);
		    		paint.setColor(0xffffffff);		        
			        paint.setStrokeJoin(Paint.Join.ROUND);
			        paint.setStrokeCap(Paint.Cap.ROUND);
			        canvas.drawPath(path, paint);
			        
			        currentAngle += angle;	
				}
			}
		}
	}		
}
