/*
 * Draws a line graph of statistics, with one colored line per data key plotted across the data
 * sets. It first draws evenly spaced white horizontal grid lines, labeled on the right either with
 * values between mStartValue and mEndValue or with custom strings. It then builds one Path per key
 * and strokes all of them in a final pass. The setters must supply data, keys, colors and a line
 * count before onDraw runs, because onDraw reads them without null checks. Data set 0 sits at the
 * right edge, and later sets move leftward.
 */
package com.dalnotia.golfshotlibrary.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.dalnotia.golfshotlibrary.models.StatisticsDataSet;

import java.util.List;

public class StatisticsLineGraphView extends View {
	
	private float mDensity;
	
	private List<StatisticsDataSet> mData;
	
	private int mStartValue;
	private int mEndValue;
	private int mNumberOfLines;
	private boolean mShowsPercents;
	private String[] mDataKeys;
	private int[] mLineColors;
	private boolean mShowsEveryOtherLabel = false;
	private String[] mCustomLabels = null;
	private boolean mHideNulls = true;
	
	public StatisticsLineGraphView(Context context) {
		super(context);
		initialize(context);
	}
	
	public StatisticsLineGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	
	public StatisticsLineGraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}
	
	private void initialize(Context context) {
		mDensity = context.getResources().getDisplayMetrics().density;
	}
	
	public void setStartValue(int value) {
		mStartValue = value;
	}
	
	public void setEndValue(int value) {
		mEndValue = value;
	}
	
	public void setNumberOfLines(int value) {
		mNumberOfLines = value;
	}
	
	public void showsPercents(boolean value) {
		mShowsPercents = value;
	}
	
	public void setData(List<StatisticsDataSet> value) {
		mData = value;
	}
	
	public void setDataKeys(String[] keys) {
		mDataKeys = keys;
	}
	
	public void setLineColors(int[] colors) {
		// mLineColors is indexed by the same position as mDataKeys, so it needs at least as many
		// entries as there are keys.
		mLineColors = colors.clone();
	}
	
	public void labelEveryOtherLine(boolean value) {
		mShowsEveryOtherLabel = value;
	}
	
	public void setCustomLabels(String[] values) {
		mCustomLabels = values;
	}
	
	public void hidesNull(boolean value) {
		mHideNulls = value;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Determine sizes
		float sideMargins = 50.0f * mDensity;
		float topMargin = 15.0f * mDensity;
		float leftWidth = getWidth() - sideMargins;
		// Despite the names, rightWidth is the vertical plotting height, which is the view height
		// minus a top and a bottom margin. leftWidth is the horizontal extent, which leaves the
		// side margin free for labels.
		float rightWidth = getHeight() - (topMargin * 2);
		// For example, a height of 330px at density 1 gives rightWidth 300, and with 4 lines the
		// spacing is 100.
		float horizontalSpacing = rightWidth / ((float)mNumberOfLines - 1.0f);
		float textSize = 14.0f * mDensity;
		
		// Prepare the paint objects for the operation
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(textSize); // 14dp
		paint.setColor(0xffffffff);
		
		// Draw the environment
		int labelIdx = 0;
		for (float i = 0; i < mNumberOfLines; i++) {
			if (i == 0) { i = 0.001f; }
			float offset = topMargin + (i * horizontalSpacing);
			canvas.drawLine(0, offset, leftWidth, offset, paint);
			// With every-other labeling, only even indices are labeled; (int)0.001 is 0, so the
			// top line keeps its label.
			if (!mShowsEveryOtherLabel || (mShowsEveryOtherLabel && (int)i % 2 == 0)) {
				if (mCustomLabels == null) {
					// The top line gets about mEndValue and the last line gets mStartValue,
					// because its divisor is zero and the quotient is infinite. For example, start
					// 0, end 100 and 5 lines label the line at i=1 as 100/(4/3)=75.
					canvas.drawText(Math.round(mStartValue + (mEndValue - mStartValue) / ((mNumberOfLines - 1) / (mNumberOfLines - 1 - i))) + ((mShowsPercents) ? "%" : ""), leftWidth + (4 * mDensity), offset + textSize / 2, paint);
				} else {
					// Custom labels are taken in order, one per labeled line, so the array needs
					// an entry for every labeled line.
					canvas.drawText(mCustomLabels[labelIdx], leftWidth + (4 * mDensity), offset + textSize / 2, paint);
					labelIdx += 1;
				}
			}
		}
		
		// Draw graph
		paint.setStrokeWidth(4 * mDensity);
		paint.setStyle(Paint.Style.STROKE);
		
		Path[] linePaths = new Path[mDataKeys.length];
		for (int j = 0; j < mDataKeys.length; j++) {
			// Analyze graph points and prepare the paths
			Path path = new Path();
			paint.setColor(mLineColors[j]);
			
			float val;
			boolean lastDrawOperationWasMove = false;
			boolean moveNext = true;
			float lastVal = topMargin + ((1.0f / (mEndValue - mStartValue)) * rightWidth);
			
			for (int i = 0; i < mData.size(); i++) {
				Object obj = mData.get(i).get(mDataKeys[j]);
				// A hidden null ends the current run of points. If that run held only a moveTo,
				// the path would draw nothing, so a round dot marks the lone point at the previous
				// index.
				if (obj == null && mHideNulls) {
					if (lastDrawOperationWasMove) {
						// Draw a dot on last point
						paint.setStrokeCap(Paint.Cap.ROUND);
						paint.setStrokeWidth(10 * mDensity);
						canvas.drawPoint(leftWidth - ((i - 1) * (leftWidth / (mData.size() - 1))), lastVal, paint);
						paint.setStrokeCap(Paint.Cap.BUTT);
						paint.setStrokeWidth(4 * mDensity);
					}
					moveNext = true;
					lastDrawOperationWasMove = false;
				} else {
					val = (obj == null) ? 0 : (Float) obj;
					if (mShowsPercents) {
						val = val * 100;
					}
					if (obj != null) {
						// Par keys are plotted relative to par after any percent scaling, so a
						// par-4 average of 4.3 becomes 0.3.
						if (mDataKeys[j].equals("par3")) { val -= 3.0f; };
						if (mDataKeys[j].equals("par4")) { val -= 4.0f; };
						if (mDataKeys[j].equals("par5")) { val -= 5.0f; };
					}
					// Clamping keeps every point inside the grid.
					if (val > mEndValue) { val = mEndValue; }
					if (val < mStartValue) { val = mStartValue; }
					// This maps the value to a y coordinate, with mStartValue at the bottom and
					// mEndValue at the top. For example, range 0–10, value 2.5, rightWidth 300 and
					// topMargin 15 give y = 15 + 0.75*300 = 240.
					val = topMargin + ((1.0f - (val - mStartValue) / (mEndValue - mStartValue)) * rightWidth);
					lastVal = val;
					if (moveNext) {
						// With leftWidth 400 and 5 data sets, index 0 lands at x=400 and index 4
						// at x=0.
						path.moveTo(leftWidth - (i * (leftWidth / (mData.size() - 1))), val);
						lastDrawOperationWasMove = true;
						moveNext = false;
					} else {
						path.lineTo(leftWidth - (i * (leftWidth / (mData.size() - 1))), val);
						lastDrawOperationWasMove = false;
					}
				}
			}
			
			// This marks a run that ended on a single point at the last data set.
			if (lastDrawOperationWasMove) {
				// Draw a dot on last point
				paint.setStrokeCap(Paint.Cap.ROUND);
				paint.setStrokeWidth(10 * mDensity);
				canvas.drawPoint(leftWidth - ((mData.size() - 1) * (leftWidth / (mData.size() - 1))), lastVal, paint);
				paint.setStrokeCap(Paint.Cap.BUTT);
				paint.setStrokeWidth(4 * mDensity);
			}
			linePaths[j] = path;
		}
		// Paths are stroked after every dot has been drawn, so the lines sit on top of the dots.
		for (int i = 0; i < linePaths.length; i++) {
			Path path = linePaths[i];
			paint.setColor(mLineColors[i]);
			canvas.drawPath(path, paint);
		}
	}
	
}
