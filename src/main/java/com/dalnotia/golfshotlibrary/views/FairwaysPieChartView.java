/*
 * Shows a pie chart of two shares drawn as wedges that both start at the bottom of a circle, the
 * left share sweeping up the left side and the right share up the right side, each with a small
 * icon placed inside its wedge. The layout stacks a centered background image, then a GraphOverlay
 * that draws the wedges over it, then the two icons on top, in that order of addition. The overlay
 * takes its center and radius from the background image's laid-out bounds, and it also sets icon
 * visibility and margins while drawing. Percentages are stored as given, on a 0 to 100 scale, not
 * as fractions.
 */
package com.dalnotia.golfshotlibrary.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalnotia.golfshot.R;

public class FairwaysPieChartView extends RelativeLayout {

	private float mDensity;
	
	/**
	 * Raw percentages; the overlay turns them into sweep angles, so 25 becomes 90 degrees.
	 */
	private float mLeftPercentage = 0f;
	private float mRightPercentage = 0f;
	
	private ImageView mChartBack;
	private ImageView mLeftIcon;
	private ImageView mRightIcon;
	
	private GraphOverlay mOverlay;
	
	public FairwaysPieChartView(Context context) {
		super(context);
		initialize(context);
	} //constructor
	
	public FairwaysPieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	} //constructor
	
	private void initialize(Context context) {
		
		// Get the device density.
		mDensity = context.getResources().getDisplayMetrics().density;

		// Create the back of the chart.
		mChartBack = new ImageView(context);
		mChartBack.setImageResource(R.drawable.fairways_graph_back);
		mChartBack.setScaleType(ImageView.ScaleType.CENTER);
		mChartBack.setAdjustViewBounds(true);

		// Centered in the layout. The overlay reads this image's bounds to place the pie, so the
		// wedges follow wherever the image is laid out.
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);		
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
		
		addView(mChartBack, lp);

		// Now to render the graph itself.
		mOverlay = new GraphOverlay(context);
		addView(mOverlay);
		
		// The left icon.		
		mLeftIcon = new ImageView(context);
		mLeftIcon.setImageResource(R.drawable.score_select_left);
		
		// The icons get fixed 20 dp sizes and no alignment rules, so the top and left margins set
		// in onDraw alone decide where they appear.
		lp = new LayoutParams((int)(20f*mDensity), (int)(20f*mDensity));		
		addView(mLeftIcon, lp);
		
		// The right icon.
		mRightIcon = new ImageView(context);
		mRightIcon.setImageResource(R.drawable.score_select_right);
		
		lp = new LayoutParams((int)(20f*mDensity), (int)(20f*mDensity));		
		addView(mRightIcon, lp);
		
        
	} //initialize
	
	public void setLeftPercentage(float percent) {
		mLeftPercentage = percent;
	} //setLeftPercentage
	
	public void setRightPercentage(float percent) {
		mRightPercentage = percent;
	} //setRightPercentage
	
	class GraphOverlay extends View {

		public GraphOverlay(Context context) {
			super(context);
		} //constructor

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			// Line stroke width
			final float LINE_WIDTH = 2f*mDensity;

			// The center comes from the background image's bounds, which hold real values only
			// after layout, so these results depend on onDraw running after the image is placed.
			final float X_CENTER = mChartBack.getLeft() + mChartBack.getWidth()/2;
			final float Y_CENTER = mChartBack.getTop() + mChartBack.getHeight()/2;

			// RADIUS is used for the wedge's first line and for icon placement; the arc itself
			// follows rect, which is inset by half the line width.
			final float RADIUS = (mChartBack.getWidth()-(2*LINE_WIDTH))/2;
			
			// Show or hide icons
			if (mLeftPercentage > 8f) {
				mLeftIcon.setVisibility(View.VISIBLE);
			} else { 
				mLeftIcon.setVisibility(View.GONE);
			}
			if (mRightPercentage > 8f) {
				mRightIcon.setVisibility(View.VISIBLE);
			} else {
				mRightIcon.setVisibility(View.GONE);
			}
			
			// Working in degrees.
			float leftEndDegrees = (mLeftPercentage / 100f) * 360f;
			float rightEndDegrees = (mRightPercentage / 100f) * 360f;
			
			// Only an exact 360 is trimmed to 359.9, which keeps the arc just short of a full
			// turn, as for a share of exactly 100.
			if (rightEndDegrees == 360f)
				rightEndDegrees = 359.9f;
			
			if (leftEndDegrees == 360f)
				leftEndDegrees = 359.9f;
			
			// Let's create the rect that we'll need.
			final float adj = LINE_WIDTH/2f;
			
			// Inset by half the stroke width so the outline drawn along the arc stays inside the
			// image's bounds.
			RectF rect = new RectF(
					mChartBack.getLeft() + adj, 
					mChartBack.getTop() + adj, 
					mChartBack.getRight() - adj,
					mChartBack.getBottom() - adj);

			// Left half
			// Only draw this half if it's not zero.
			if (mLeftPercentage > 0f) {
				Paint paint = new Paint();
				paint.setColor(0xFFAAAAAA); 
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.FILL);

				Path pie = new Path();
				pie.moveTo(X_CENTER, Y_CENTER);
				pie.lineTo(X_CENTER, Y_CENTER + RADIUS);		        	
				// Canvas angles grow clockwise from the right, so 90 is the bottom and a positive
				// sweep runs up the left side. The path then returns to the center to close the
				// wedge.
				pie.arcTo(rect, 90f, leftEndDegrees);
				pie.lineTo(X_CENTER, Y_CENTER);	        

				canvas.drawPath(pie, paint);		            
				
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(LINE_WIDTH);
				paint.setColor(0xFFFFFFFF);
				paint.setStrokeJoin(Paint.Join.ROUND);
				paint.setStrokeCap(Paint.Cap.ROUND);
				// The same path is filled and then stroked, so each wedge gets an outline over its
				// fill.
				canvas.drawPath(pie, paint);

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mLeftIcon.getLayoutParams();
				// Places the icon at 70 percent of the radius along the wedge's middle angle. For
				// example, a share of 25 gives a 90-degree sweep and a middle angle of 135; with
				// RADIUS 100 the offset is about (-49, 49) from the center, before half the icon
				// size is subtracted to center the icon.
				int x = (int) (0.7 * RADIUS * Math.cos(Math.toRadians(90 + leftEndDegrees/2)));
				int y = (int) (0.7 * RADIUS * Math.sin(Math.toRadians(90 + leftEndDegrees/2)));			
				x = (int)X_CENTER + x - mLeftIcon.getWidth()/2;
				y = (int)Y_CENTER + y - mLeftIcon.getHeight()/2;
				params.setMargins(x, y, 0, 0);			
				mLeftIcon.setLayoutParams(params);
			} else
				mLeftIcon.setVisibility(View.GONE);

			// Right half.
			// Only draw this half if it's not zero.
			if (mRightPercentage > 0f) {
				Paint paint = new Paint();
				paint.setColor(0xFF808080); 
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.FILL);

				Path pie = new Path();
				pie.moveTo(X_CENTER, Y_CENTER);
				pie.lineTo(X_CENTER, Y_CENTER + RADIUS);		        	
				// The negative sweep runs from the bottom up the right side, mirroring the left
				// wedge.
				pie.arcTo(rect, 90f, -rightEndDegrees);
				pie.lineTo(X_CENTER, Y_CENTER);	       			        	

				canvas.drawPath(pie, paint);	        
				
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(LINE_WIDTH);
				paint.setColor(0xFFFFFFFF);
				paint.setStrokeJoin(Paint.Join.ROUND);
				paint.setStrokeCap(Paint.Cap.ROUND);
				canvas.drawPath(pie, paint);
				
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mRightIcon.getLayoutParams();
				// The middle angle is 90 minus half the sweep, the mirror of the left icon's
				// angle. A share of 25 gives 45 degrees and an offset of about (49, 49) at RADIUS
				// 100.
				int x = (int) (0.7 * RADIUS * Math.cos(Math.toRadians(90 - rightEndDegrees/2)));
				int y = (int) (0.7 * RADIUS * Math.sin(Math.toRadians(90 - rightEndDegrees/2)));			
				x = (int)X_CENTER + x - mRightIcon.getWidth()/2;
				y = (int)Y_CENTER + y - mRightIcon.getHeight()/2;
				params.setMargins(x, y, 0, 0);
				mRightIcon.setLayoutParams(params);
			} else
				mRightIcon.setVisibility(View.GONE);
			
		} //onDraw
	} //GraphOverlay

} //class FairwaysPieChartView
