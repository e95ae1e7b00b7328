/*
 * Draws three horizontal bars that compare par 3, par 4 and par 5 scoring against par. The setters
 * store each value as strokes over par. The overlay View's onDraw reads those three fields and the
 * display density. It draws vertical reference lines labelled E, +1, +2, or E, +2, +4 when any
 * value exceeds 3. It then draws one bar per par type, with length proportional to strokes over
 * par, filling the part up to the E line in a lighter shade. All sizes are in dp scaled by the
 * density.
 */
package com.dalnotia.golfshotlibrary.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class ParsBarChartView extends RelativeLayout {
    
    /**
     * Strokes over par, not raw scores; zero means even par.
     */
    private float mPar3Value = 0;
    private float mPar4Value = 0;
    private float mPar5Value = 0;
    
    private GraphOverlay mOverlay;
    private float mDensity;
    
    class GraphOverlay extends View {
        
        public GraphOverlay(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            
            float bottomPadding = 16 * mDensity;
            float paddingLeft = 20 * mDensity;
            float chartWidth = getWidth() - paddingLeft;
            float chartHeight = getHeight();
            float barSpacing = 16.666666f * mDensity;
            float barHeight = 45 * mDensity;
            float lineWidth = 2 * mDensity;
            // tickWidth is the number of strokes between reference lines, and tickRange is the
            // span shown before the first interval is added. The wider scale doubles both.
            float tickWidth = 1;
            float tickRange = 3;
            
            // Adjust tick range if necessary
            if (  ( mPar3Value > 3 ) || ( mPar4Value > 3 ) || ( mPar5Value > 3 ) ) {
                tickRange = 6;
                tickWidth = 2;
            }
            
            // Draw tick lines
            Paint tickPaint = new Paint();
            tickPaint.setColor(Color.WHITE);
            tickPaint.setAntiAlias(true);
            tickPaint.setTextSize(bottomPadding);
            tickPaint.setTextAlign(Paint.Align.CENTER);
            tickPaint.setTypeface(Typeface.DEFAULT);
            tickPaint.setStrokeWidth(1 * mDensity);
            
            canvas.drawLine(paddingLeft + (chartWidth*0.25f), bottomPadding, paddingLeft + (chartWidth*0.25f), chartHeight, tickPaint);
            canvas.drawText("E", paddingLeft+(chartWidth*0.25f), bottomPadding-4*mDensity, tickPaint);
            canvas.drawLine(paddingLeft + (chartWidth*0.5f), bottomPadding, paddingLeft + (chartWidth*0.5f), chartHeight, tickPaint);
            canvas.drawText(tickRange == 3 ? "+1" : "+2", paddingLeft+(chartWidth*0.5f), bottomPadding-4*mDensity, tickPaint);
            canvas.drawLine(paddingLeft + (chartWidth*0.75f), bottomPadding, paddingLeft + (chartWidth*0.75f), chartHeight, tickPaint);
            canvas.drawText(tickRange == 3 ? "+2" : "+4", paddingLeft+(chartWidth*0.75f), bottomPadding-4*mDensity, tickPaint);
            
            // Vars for the drawing of lines
            tickRange += tickWidth;
            
            // linePaint is the same Paint object as tickPaint, so each bar sets its style and
            // color again before drawing.
            Paint linePaint = tickPaint;
            linePaint.setStrokeWidth(lineWidth);
            // The first bar starts 5dp below the label band.
            float yPosition = bottomPadding + 5 * mDensity;
            float actualWidth = 0;
            float tickLength = 0;
            float value = 0;
            
            // Draw the PAR 3 line
            value = mPar3Value;
            // Clamping keeps the bar within the chart. With range 4, a value of 5 is cut to 3,
            // giving 4 units, the full width. Offsetting by tickWidth makes even par reach the
            // first line: a value of 0 gives one tickWidth, 25% of the width, at E. With range 4,
            // a value of 1 gives 2 units, 50%, at +1.
            if ((value + tickWidth) > tickRange) {
                value = tickRange - tickWidth;
            }
            actualWidth = (value+tickWidth) *(chartWidth / tickRange);
            tickLength = tickWidth * (chartWidth / tickRange);
            // Over par only: the darker fill first covers the whole bar.
            if (mPar3Value > 0) {
                linePaint.setStyle(Paint.Style.FILL);
                linePaint.setColor(0xFF003954);
                canvas.drawRect(paddingLeft, yPosition, paddingLeft+actualWidth, yPosition+barHeight, linePaint);
            }
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setColor(0xFF00557E);
            // The lighter fill runs up to the E line, or the whole bar if it is shorter, so only
            // the over-par part stays dark. The white stroke then outlines the full length.
            canvas.drawRect(paddingLeft, yPosition, paddingLeft+Math.min(tickLength, actualWidth), yPosition+barHeight, linePaint);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(Color.WHITE);
            canvas.drawRect(paddingLeft, yPosition, paddingLeft+actualWidth, yPosition+barHeight, linePaint);
            
            // Draw the PAR 4 line
            yPosition += barHeight + barSpacing;
            // Second row, one bar height plus spacing lower, drawn the same way with its own pair
            // of fill colors.
            value = mPar4Value;
            if ((value + tickWidth) > tickRange) {
                value = tickRange - tickWidth;
            }
            actualWidth = (value+tickWidth) *(chartWidth / tickRange);
            tickLength = tickWidth * (chartWidth / tickRange);
            if (mPar4Value > 0) {
                linePaint.setStyle(Paint.Style.FILL);
                linePaint.setColor(0xFF938C14);
                canvas.drawRect(paddingLeft, yPosition, paddingLeft+actualWidth, yPosition+barHeight, linePaint);
            }
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setColor(0xFFDDD21E);
            canvas.drawRect(paddingLeft, yPosition, paddingLeft+Math.min(tickLength, actualWidth), yPosition+barHeight, linePaint);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(Color.WHITE);
            canvas.drawRect(paddingLeft, yPosition, paddingLeft+actualWidth, yPosition+barHeight, linePaint);
            
            // Draw the PAR 5 line
            yPosition += barHeight + barSpacing;
            // Third row, drawn the same way with its own fill colors.
            value = mPar5Value;
            if ((value + tickWidth) > tickRange) {
                value = tickRange - tickWidth;
            }
            actualWidth = (value+tickWidth) *(chartWidth / tickRange);
            tickLength = tickWidth * (chartWidth / tickRange);
            if (mPar5Value > 0) {
                linePaint.setStyle(Paint.Style.FILL);
                linePaint.setColor(0xFFA8280E);
                canvas.drawRect(paddingLeft, yPosition, paddingLeft+actualWidth, yPosition+barHeight, linePaint);
            }
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setColor(0xFFDE3513);
            canvas.drawRect(paddingLeft, yPosition, paddingLeft+Math.min(tickLength, actualWidth), yPosition+barHeight, linePaint);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(Color.WHITE);
            canvas.drawRect(paddingLeft, yPosition, paddingLeft+actualWidth, yPosition+barHeight, linePaint);

        }
    }
    
    public ParsBarChartView(Context context) {
        super(context);
        initialize(context);
    }
    
    public ParsBarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }
    
    /**
     * Only the overlay is added; all drawing happens in its onDraw.
     */
    private void initialize(Context context) {

        mDensity = context.getResources().getDisplayMetrics().density;
        mOverlay = new GraphOverlay(context);
        addView(mOverlay);

    }
    
    /**
     * Stores strokes over par: an average of 3.4 becomes 0.4. The overlay reads it on its next
     * draw.
     */
    public void setPar3Value(float par3Value) {
        mPar3Value = par3Value - 3;
    }

    /**
     * Example: an average of 4.6 becomes 0.6, a bar just past the E line.
     */
    public void setPar4Value(float par4Value) {
        mPar4Value = par4Value - 4;
    }

    /**
     * Example: an average of 8.5 becomes 3.5, which switches the chart to the E, +2, +4 scale.
     */
    public void setPar5Value(float par5Value) {
        mPar5Value = par5Value - 5;
    }


    
}
