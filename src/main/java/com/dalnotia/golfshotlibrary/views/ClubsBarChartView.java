/*
 * Shows three stacked horizontal bars, for woods, long irons and short irons, each split into a
 * hit swath, a left swath and the remaining background. The layout holds one child, an inner
 * GraphOverlay that reads the outer view's density and fraction fields when it draws. The setters
 * turn percentages into fractions and only store them, so whatever values are in place at the
 * overlay's next draw are the ones shown. The right-side setters store nothing; the right share is
 * whatever length each bar has left past hit and left.
 */
package com.dalnotia.golfshotlibrary.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class ClubsBarChartView extends RelativeLayout {

    /**
     * Scale factor taken from the display metrics; every padding, bar height and line width in the
     * overlay is a dp value multiplied by it.
     */
    private float mDensity;

    private GraphOverlay mOverlay;

    private float mWoodsHit;
    private float mWoodsLeft;

    private float mLongIronsHit;
    private float mLongIronsLeft;

    private float mShortIronsHit;
    private float mShortIronsLeft;

    public ClubsBarChartView(Context context) {
        super(context);
        initialize(context);
    }

    public ClubsBarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * Called from both constructors, so density and the overlay exist however the view is created,
     * including through the AttributeSet constructor used for layout XML.
     */
    private void initialize(Context context) {
        // Get the display density.
        mDensity = context.getResources().getDisplayMetrics().density;

        // Add the overlay view.
        mOverlay = new GraphOverlay(context);
        addView(mOverlay);
    }

    /**
     * Stores 60 as 0.6; the overlay multiplies the fraction by the drawable width.
     */
    public void setWoodsHit(float percentage) {
        mWoodsHit = percentage / 100f;
    }

    public void setWoodsLeft(float percentage) {
        mWoodsLeft = percentage / 100f;
    }

    public void setWoodsRight(float percentage) {
    }

    public void setLongIronsHit(float percentage) {
        mLongIronsHit = percentage / 100f;
    }

    public void setLongIronsLeft(float percentage) {
        mLongIronsLeft = percentage / 100f;
    }

    public void setLongIronsRight(float percentage) {
    }

    public void setShortIronsHit(float percentage) {
        mShortIronsHit = percentage / 100f;
    }

    public void setShortIronsLeft(float percentage) {
        mShortIronsLeft = percentage / 100f;
    }

    public void setShortIronsRight(float percentage) {
    }
    /**
     * Child view that does all the drawing; as an inner class it reads the enclosing view's fields
     * directly.
     */
    class GraphOverlay extends View {

        public GraphOverlay(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            final float X_PADDING = 20f * mDensity;
            final float Y_PADDING = 20f * mDensity;

            // Drawable bar width after padding on both sides. For example, a 400-pixel view at
            // density 1 gives 360, so a hit fraction of 0.5 ends at x = 20 + 180 = 200.
            final float WIDTH = getWidth() - 2*X_PADDING;
            final float HEIGHT = getHeight();

            final float LINE_WIDTH = 2f * mDensity;
            final float BAR_HEIGHT = 45f * mDensity;

            final float Y_SPACER = 8f * mDensity;

            // Paint object for drawing with.
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // The stroke width only matters for the borders, which switch the style to STROKE, so
            // each bar sets the style back to FILL before drawing.
            paint.setStrokeWidth(LINE_WIDTH);

            float yy = Y_PADDING;

            // First, the Woods bar. Background first.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF808080);
            canvas.drawRect(X_PADDING, yy, X_PADDING + WIDTH, yy + BAR_HEIGHT, paint);

            // Now the left swath. The right swath is left as background.
            paint.setColor(0xFFAAAAAA);
            // Hit plus left is drawn first and the hit swath over it, so the visible left swath is
            // the gap between the two ends. For example, hit 0.5 and left 0.2 leave the left swath
            // showing from 0.5 to 0.7 of the width.
            canvas.drawRect(X_PADDING, yy, X_PADDING + (mWoodsHit+mWoodsLeft)*WIDTH, yy + BAR_HEIGHT, paint);

            // Now the hit swath.
            paint.setColor(0xFF00557E);
            canvas.drawRect(X_PADDING, yy, X_PADDING + mWoodsHit*WIDTH, yy + BAR_HEIGHT, paint);

            // The border is drawn last so its outline sits over all three fills.
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFFFFFFFF);
            canvas.drawRect(X_PADDING, yy, X_PADDING + WIDTH, yy + BAR_HEIGHT, paint);

            // Next, the Long Irons bar. Background first.
            yy = Y_PADDING + (HEIGHT - Y_PADDING - Y_SPACER)/2 - BAR_HEIGHT/2;

            // Now the ball flight background.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF808080);
            // Middle bar top: with height 200 at density 1, 20 + (200 - 20 - 8) / 2 - 22.5 = 83.5.
            // The bar then spans 83.5 to 128.5, between the first bar (20 to 65) and the last.
            canvas.drawRect(X_PADDING, yy, X_PADDING + WIDTH, yy + BAR_HEIGHT, paint);

            // Now the left swath. The right swath is left as background.
            paint.setColor(0xFFAAAAAA);
            canvas.drawRect(X_PADDING, yy, X_PADDING + (mLongIronsHit+mLongIronsLeft)*WIDTH, yy + BAR_HEIGHT, paint);

            // Now the ball flight.
            paint.setColor(0xFFDDD21E);
            canvas.drawRect(X_PADDING, yy, X_PADDING + mLongIronsHit*WIDTH, yy + BAR_HEIGHT, paint);

            // Border.
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFFFFFFFF);
            canvas.drawRect(X_PADDING, yy, X_PADDING + WIDTH, yy + BAR_HEIGHT, paint);

            // Finally, the Short Irons bar. Background first.
            yy = HEIGHT - BAR_HEIGHT - Y_SPACER;

            // Now the ball flight background.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF808080);
            // The last bar is anchored to the bottom. With height 200 it starts at 200 - 45 - 8 =
            // 147 and ends Y_SPACER above the edge.
            canvas.drawRect(X_PADDING, yy, X_PADDING + WIDTH, yy + BAR_HEIGHT, paint);

            // Now the left swath. The right swath is left as background.
            paint.setColor(0xFFAAAAAA);
            canvas.drawRect(X_PADDING, yy, X_PADDING + (mShortIronsHit+mShortIronsLeft)*WIDTH, yy + BAR_HEIGHT, paint);

            // Now the ball flight.
            paint.setColor(0xFFDE3513);
            canvas.drawRect(X_PADDING, yy, X_PADDING + mShortIronsHit*WIDTH, yy + BAR_HEIGHT, paint);

            // Border.
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFFFFFFFF);
            canvas.drawRect(X_PADDING, yy, X_PADDING + WIDTH, yy + BAR_HEIGHT, paint);

        }
    }
}
