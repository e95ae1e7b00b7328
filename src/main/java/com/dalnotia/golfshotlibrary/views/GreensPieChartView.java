/*
 * Draws a greens-hit pie chart. A centered ImageView shows the background graphic, and a
 * transparent overlay View added after it paints the hit-area bitmap over that background
 * everywhere except a wedge for the missed share, then outlines the wedge in white.
 * setHitPercentage and setMissedPercentage always write both shares so they sum to 100. On each
 * onDraw the overlay reads those shares and the background view's current bounds.
 */
package com.dalnotia.golfshotlibrary.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalnotia.golfshot.R;

@SuppressLint("NewApi")
public class GreensPieChartView extends RelativeLayout {
    
    private ImageView mChartBack;
    /**
     * Hit and missed shares in percent; the defaults and every setter keep them summing to 100.
     */
    private float mHitPercentage = 0;
    private float mMissedPercentage = 100;
    private Path mMissedPath;
    /**
     * Background bounds inset by half the stroke width, recomputed on each draw so the white
     * outline stays inside the graphic.
     */
    private RectF mChartRect;
    private float mDensity;
    private Bitmap mHitBack;
    private GraphOverlay mOverlay;

    class GraphOverlay extends View {

        Paint paint = new Paint();

        public GraphOverlay(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if ( Build.VERSION.SDK_INT >= 11 && canvas.isHardwareAccelerated() ) {
                setLayerType( View.LAYER_TYPE_SOFTWARE, null ); // This is needed to make the DIFFERENCE segment work properly
            }

            float width = 2 * mDensity;

            float centerX = (float) (mChartBack.getLeft() + mChartBack.getWidth()/2);
            float centerY = (float) (mChartBack.getTop() + mChartBack.getHeight()/2);
            
            // Example: 75% hit leaves 25% missed, a sweep of 90 degrees.
            float missedDegrees = (mMissedPercentage/100.0f) * 360.0f;
            
            float half = width/2.0f;
            
            // It would be nice if I could define within the xml the actual rectangle
            // of the chart inside the background graphic. But then, it might not always be an oval.
            mChartRect.left   = mChartBack.getLeft()   + half;
            mChartRect.top    = mChartBack.getTop()    + half;
            mChartRect.right  = mChartBack.getRight()  - half;
            mChartRect.bottom = mChartBack.getBottom() - half;
            
            // With no hits only the background shows. At 100% hit the sweep is zero, so the bitmap
            // covers the whole chart.
            if ( mHitPercentage > 0 ) {
                
                paint.setColor(Color.WHITE);
                paint.setAntiAlias(true);
                paint.setStyle( Paint.Style.FILL );
                
                mMissedPath.rewind();
                mMissedPath.moveTo(centerX, centerY);
                // Android measures angles clockwise from the positive x axis, so starting at 90
                // minus half the sweep centers the wedge on straight down. For a 90 degree sweep
                // the arc runs from 45 to 135, and the lines to the center close the wedge.
                mMissedPath.arcTo(mChartRect, 90-missedDegrees/2.0f, missedDegrees);
                mMissedPath.lineTo(centerX, centerY);
                
                canvas.save();
                // Clipping out the wedge lets the hit bitmap show only on the hit share. The
                // save/restore pair removes the clip before the outline is stroked.
                canvas.clipPath(mMissedPath, Region.Op.DIFFERENCE);

                // Drawn at the background's top-left corner so the two graphics line up.
                canvas.drawBitmap(mHitBack, mChartBack.getLeft(), mChartBack.getTop(), paint);
                
                canvas.restore();

                paint.setXfermode(null);
                // The same path is now stroked 2dp wide with round joins and caps, outlining the
                // missed wedge over both graphics.
                paint.setStyle( Paint.Style.STROKE );
                paint.setStrokeWidth( width );
                paint.setColor( Color.WHITE );
                paint.setStrokeJoin( Paint.Join.ROUND );
                paint.setStrokeCap( Paint.Cap.ROUND );
                
                canvas.drawPath(mMissedPath, paint);
                
            }
            

        }
    }
    
    public GreensPieChartView(Context context) {
        super(context);
        initialize(context);
    }
    
    public GreensPieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }
    
    @SuppressWarnings("deprecation")
    private void initialize(Context context) {
        
        mChartRect = new RectF();
        mMissedPath = new Path();
        
        mDensity = context.getResources().getDisplayMetrics().density;

        mChartBack = new ImageView(context);
        mChartBack.setImageResource(R.drawable.greens_graph_back);
        mChartBack.setScaleType(ImageView.ScaleType.CENTER);
        mChartBack.setAdjustViewBounds(true);

        LayoutParams backParms = new LayoutParams(
                LayoutParams.WRAP_CONTENT, 
                LayoutParams.WRAP_CONTENT);
        backParms.addRule(CENTER_IN_PARENT,1);
        
        addView(mChartBack, backParms);
        
        mOverlay = new GraphOverlay(context);
        addView(mOverlay);

        mHitBack = BitmapFactory.decodeResource(getResources(), R.drawable.greens_graph_hit_area);
        
    }
    
    /**
     * Only stores values, which the overlay reads on its next draw. Example: 60 hit gives 40
     * missed.
     */
    public void setHitPercentage(float hit) {
        mHitPercentage = hit;
        mMissedPercentage = 100-hit;
    }

    public void setMissedPercentage(float missed) {
        mMissedPercentage = missed;
        mHitPercentage = 100-missed;
    }
    


    
}
