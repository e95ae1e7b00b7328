/*
 * Downloads an aerial photo of a golf hole, shows it under a pan-and-zoom matrix, and draws
 * distance overlays, a source logo, a zoom control and a golfer dot on top. load() stores the hole
 * request and overlay data. The first onLayout, or a later load(), sizes the request from the view
 * and starts a downloader. The downloader's callbacks decode the cached file and supply a
 * translator between geographic coordinates and bitmap pixels. Touch events, flings, tweens and
 * the zoom control all edit the single aerialImageMatrix (bitmap pixels to view pixels), and
 * invalidateIfImageHasMoved then keeps the image covering the view and syncs the zoom control.
 */
package com.dalnotia.golfshotlibrary.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.Toast;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.aerialimagery.AerialImageDownloader;
import com.dalnotia.golfshotlibrary.aerialimagery.AerialImageResult;
import com.dalnotia.golfshotlibrary.aerialimagery.AerialImagery;
import com.dalnotia.golfshotlibrary.aerialimagery.Cacher;
import com.dalnotia.golfshotlibrary.aerialimagery.CoordD;
import com.dalnotia.golfshotlibrary.aerialimagery.CoordPointTranslator;
import com.dalnotia.golfshotlibrary.aerialimagery.HoleRequestParams;
import com.dalnotia.golfshotlibrary.aerialimagery.MathHelper;
import com.dalnotia.golfshotlibrary.aerialimagery.PointD;
import com.dalnotia.golfshotlibrary.aerialimagery.SizeD;
import com.dalnotia.golfshotlibrary.aerialimagery.Util;
import com.dalnotia.golfshotlibrary.aerialimagery.ZoomLevel;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;
import com.dalnotia.golfshotlibrary.utility.L;
import com.dalnotia.golfshotlibrary.utility.Tween;

public class AerialImageView extends RelativeLayout implements AerialImageDownloader.AerialImageListener {

    /**
     * Reference density for on-screen sizes: values are scaled by dpi/240, so 90 units become 180
     * px at 480 dpi.
     */
    public static final float TARGET_DPI = 240.0f;

    static String TAG = "AerialImagery";
    /**
     * Upper limit on the image's on-screen width as a multiple of the view width; the lower limit
     * is 1×, so the zoom control position (width/viewWidth - 1)/3 runs from 0 to 1.
     */
    public static final float MAX_ZOOM = 4f;


    HoleRequestParams holeRequestParams = null;
    /**
     * Copy of holeRequestParams adjusted for size and zoom level; this, not holeRequestParams, is
     * what the downloader receives.
     */
    HoleRequestParams adjustedParams = null;

    AerialImageDownloader downloader = null;

    ImageView iv = null;

    VelocityTracker velocityTracker = null;

    /**
     * Set by the first onLayout so the download starts only once the view has a real width and
     * height; load() before that only stores its params.
     */
    boolean loadedOnLayout = false;

    Bitmap logoBitmap;
    String path;

    Bitmap aerialImageBitmap;
    /**
     * Maps bitmap pixels to view pixels. Several paths replace this object rather than modify it,
     * so a reference kept elsewhere goes stale.
     */
    Matrix aerialImageMatrix = new Matrix();
    Zoomer zoomer;

    int dpi;

    Paint aerialImagePaint;

    PointF centerDot = new PointF();

    //aerial overlays
    TouchPointLines touchPointLines;
    LayupTargets layupTargets;

    /**
     * Geographic point picked by a long press; load() sets it back to null.
     */
    CoordD touchPointCoord;

    CoordD teeboxCoord;
    CoordD greenCenterCoord;
    boolean useMeters;

    PointF logoPadding = new PointF(5, 5);

    PointD centerCoord;

    CoordD golferCoord;

    public interface TouchPointListener {
        public void onTouchPointCoordChanged(double lat, double lon);
    };
    TouchPointListener touchPointListener;

    public interface ImageLoadListener {
        public void onAerialImageLoaded();
        public void onAerialImageLoadError();
    }
    ImageLoadListener imageLoadListener;

    Paint mPaint;


    /**
     * Degrees to radians, e.g. rad(180) = π.
     */
    static double rad(double d) {
         return (Math.PI * d / 180);
    }

    /**
     * Radians to degrees, e.g. deg(π) = 180.
     */
    static double deg(double a) {
         return (180 * a / Math.PI );
    }


    public AerialImageView(final Context context) {
        super(context);
        init(null, 0);
    }


    public AerialImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public AerialImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Clears the download, image, gesture and overlay state, then reruns init to rebuild the
     * overlay drawers, zoom control and paints.
     */
    private void resetFields() {
        holeRequestParams = null;
        adjustedParams = null;
        downloader = null;
        iv = null;
        velocityTracker = null;
        logoBitmap = null;
        loadedOnLayout = false;
        path = null;
        aerialImageBitmap = null;
        aerialImageMatrix = new Matrix();
        zoomer = null;
        dpi = 0;
        aerialImagePaint = null;
        centerDot = new PointF();
        touchPointLines = null;
        layupTargets = null;
        touchPointCoord = null;
        teeboxCoord = null;
        greenCenterCoord = null;
        useMeters = false;
        logoPadding = new PointF(5, 5);
        centerCoord = null;
        golferCoord = null;
        touchPointListener = null;
        imageLoadListener = null;
        touchDown = false;
        touchPoint = null;
        touchScalePoint = null;
        touchScale = 0;
        touchMatrix = null;
        touchSeedDistance = 0;
        touchAerialImageRect = null;
        touchFlinger = new Flinger(getContext());
        touchDownTS = 0;
        longTouchDown = true;
        lastRect = new RectF();
        translator = null;
        dualTouch = false;
        layups = null;
        ignoreLongPress = false;

        init(null, 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Recycles the bitmap to free its pixel memory. loadedOnLayout stays true, so the image
        // returns only through load() or a later download callback, not through onLayout.
        if (aerialImageBitmap != null) {
            aerialImageBitmap.recycle();
            aerialImageBitmap = null;
        }
        System.gc();
        Util.Mem("onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        if (aerialImageBitmap != null) {
            aerialImageBitmap.recycle();
            aerialImageBitmap = null;
        }
        System.gc();
        Util.Mem("onAttachedToWindow");
        super.onAttachedToWindow();
    }

    /**
     * Shared by the constructors and resetFields. It reads densityDpi, which every autoDpi scaling
     * depends on. mPaint is the fill paint for the golfer dot.
     */
    void init(AttributeSet attrs, int defStyle) {
        touchPointLines = new TouchPointLines(getContext());
        layupTargets = new LayupTargets(getContext());

        dpi = getContext().getResources().getDisplayMetrics().densityDpi;

        aerialImagePaint = new Paint();
        aerialImagePaint.setFilterBitmap(true);

        zoomer = new Zoomer(this);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!loadedOnLayout) {
            loadedOnLayout = true;
            loadAerialImage();
        }
        // On a size change, the zoom control re-lays itself out and the image is re-clamped so it
        // still covers the new bounds.
        if (changed) {
            zoomer.layout();

            invalidateIfImageHasMoved();
        }

        super.onLayout(changed, l, t, r, b);
    }

    public void setGolferCoord(CoordD golferCoord) {
        // Skips the redraw when both values are null or both hold equal latitude and longitude.
        // The earlier null checks short-circuit, so the field comparison runs only when both are
        // non-null.
        if ( (!(this.golferCoord == null && golferCoord == null))
                && ((this.golferCoord != null && golferCoord == null) ||
                (this.golferCoord == null && golferCoord != null) ||
                (this.golferCoord.latitude != golferCoord.latitude || this.golferCoord.longitude != golferCoord.longitude) ))
        {
            this.golferCoord = golferCoord;
            invalidate();
        }
    }

    public CoordD getGolferCoord() {
        return this.golferCoord;
    }

    public void cancel() {
        if (downloader != null) {
            downloader.cancel();
            downloader = null;
        }
    }

    /**
     * Sizes the request for a 240 dpi target. Example: 1080×1920 at 480 dpi gives 2.25×4 inches,
     * and the conversion of 0.5 gives 540×960. On extra-large screens the size is halved first, so
     * 2560×1600 at 320 dpi becomes 1280×800 and then 960×600.
     */
    public static void fillHoleRequestParams(HoleRequestParams holeRequestParams, int width, int height, int dpi)
    {
        boolean largeScreens = GolfshotGPSApplication.getSharedApplication().isXLarge();
        if (largeScreens) {
            width = width / 2;
            height = height / 2;
        }


        float horizontalInch = (float) width / dpi;
        float verticalInch = (float) height / dpi;

        // Measured after any halving, so the inch figure describes the reduced size.
        boolean isSmallScreen = verticalInch < 2;

        float conversion = TARGET_DPI / dpi;
        width = (int) (width * conversion);
        height = (int) (height * conversion);

        L.i("INCHES", "dpi="+dpi+", width="+width+", height="+height+", inches="+verticalInch+"x"+horizontalInch);

        // Only lowers the zoom level, to 18, and only when the requested level is above it.
        if ((Util.isLowMemoryDevice() || isSmallScreen) && (ZoomLevel.ZoomLevel18.getValue() < holeRequestParams.zoomLevel.getValue()))
            holeRequestParams.zoomLevel = ZoomLevel.ZoomLevel18;

        holeRequestParams.minimumSize = new SizeD(width, height);
    }

    void loadAerialImage() {
        if (holeRequestParams != null) {

            fillHoleRequestParams(holeRequestParams, getWidth(), getHeight(), dpi);

            // Requires holeRequestParams. The translator is cleared so the golfer dot is not
            // placed with the old mapping until the new result supplies one.
            adjustedParams = holeRequestParams.adjustForSizeAndZoomLevel();
            translator = null;

            // Any running download is cancelled before a new one starts for the adjusted params.
            if (downloader != null)
                downloader.cancel();

            downloader = new AerialImageDownloader();
            downloader.start(adjustedParams, false, this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws nothing of its own without a bitmap. The order is image, layup targets,
        // touch-point lines, logo, zoom control and then the golfer dot, so later items sit on
        // top.
        super.onDraw(canvas);

        if (aerialImageBitmap != null) {
            canvas.drawBitmap(aerialImageBitmap, aerialImageMatrix, aerialImagePaint);

            layupTargets.drawToCanvas(canvas, layups, aerialImageMatrix, translator, dpi, useMeters);
            touchPointLines.drawToCanvas(canvas, teeboxCoord, touchPointCoord, greenCenterCoord, golferCoord, aerialImageMatrix, translator, dpi, useMeters);

            drawLogoToCanvas(canvas);

            zoomer.drawToCanvas(canvas);

            if (golferCoord == null || translator == null)
                return;
            // The translator gives bitmap pixels, and the matrix then maps them to view pixels.
            PointD p = translator.pointForCoord(golferCoord);
            float[] xy = new float[]{(float) p.x, (float) p.y};
            aerialImageMatrix.mapPoints(xy);

            // Two concentric circles: an 11-unit white disc under an 8-unit green one, leaving a
            // 3-unit white ring.
            float width = TouchPointLines.autoDpi(11, dpi);
            mPaint.setColor(0xFFFFFFFF);
            canvas.drawCircle(xy[0], xy[1], width, mPaint);

            width = TouchPointLines.autoDpi(8, dpi);
            mPaint.setColor(0xFF009900);
            canvas.drawCircle(xy[0], xy[1], width, mPaint);
        }
    }

    /**
     * Relies on logoBitmap, which load() sets. The 240/dpi factor cancels autoDpi's dpi/240, so
     * the logo is always 0.4 of its source pixels: a 200 px wide logo draws 80 px wide. It sits
     * bottom-left, raised by the padding plus 44 dp; the Bing padding has a negative y, which
     * lowers it.
     */
    void drawLogoToCanvas(Canvas canvas) {

        Rect r = new Rect(0, 0, logoBitmap.getWidth(), logoBitmap.getHeight());

        float width = autoDpi( (240f) / dpi * r.width() * 0.4f);
        float height = autoDpi( (240f) / dpi * r.height() * 0.4f);

        float left = autoDpi(logoPadding.x);
        float top = (float) getHeight() - height - autoDpi(logoPadding.y) - 44 * getContext().getResources().getDisplayMetrics().density;

        RectF p = new RectF(left, top, left+width, top+height);

        canvas.drawBitmap(logoBitmap, r, p, aerialImagePaint);
    }

    /**
     * Last on-screen image bounds, used to skip zoom control updates and redraws when the matrix
     * has not moved.
     */
    RectF lastRect = new RectF();

    void invalidateIfImageHasMoved() {
        if (aerialImageBitmap != null) {
            //keep the image covering the whole view
            RectF r = new RectF(0, 0, aerialImageBitmap.getWidth(), aerialImageBitmap.getHeight());
            if (aerialImageMatrix.mapRect(r)) {
                // Each edge is pulled back to the view border, so no background shows at the
                // sides.
                if (r.left > 0)
                    aerialImageMatrix.postTranslate(-r.left, 0);
                if (r.right < getWidth()) {
                    aerialImageMatrix.postTranslate(getWidth() - r.right, 0);
                }

                if (r.top > 0)
                    aerialImageMatrix.postTranslate(0, -r.top);
                if (r.bottom < getHeight())
                    aerialImageMatrix.postTranslate(0, getHeight() - r.bottom);
            }


            // Re-mapped after the corrections so the comparison and zoom position use the clamped
            // bounds.
            r = new RectF(0, 0, aerialImageBitmap.getWidth(), aerialImageBitmap.getHeight());

            if (aerialImageMatrix.mapRect(r)) {
                if (r.left != lastRect.left || r.right != lastRect.right
                        || r.top != lastRect.top|| r.bottom != lastRect.bottom) {

                    lastRect = r;

                    // Example: an image drawn 2160 px wide in a 1080 px view gives (2 - 1)/3 ≈
                    // 0.333.
                    float current = ((r.width() / (float) getWidth()) - 1);
                    current = current / 3f;
                    zoomer.setPosition(current);

                    invalidate();
                }
            }
        } else {
            // With no bitmap the view always redraws, so a cleared image disappears.
            invalidate();
        }
    }

    /**
     * Zooms 2× in or 0.5× out about (x, y), clamped so the drawn width stays between 1× and
     * MAX_ZOOM× the view width. Example: width 3000 in a 1000 px view zoomed in would reach 6000 >
     * 4000, so toZoom becomes 4000/3000 ≈ 1.333.
     */
    void zoom(float x, float y, boolean zoomIn) {
        if (aerialImageBitmap == null)
            return;
        float toZoom = zoomIn ? 2 : 0.5f;

        RectF r = new RectF(0, 0, aerialImageBitmap.getWidth(), aerialImageBitmap.getHeight());
        aerialImageMatrix.mapRect(r);

        if (r.width() * toZoom > MAX_ZOOM * getWidth())
            toZoom = (MAX_ZOOM * getWidth()) / r.width();
        else if (r.width() * toZoom < getWidth()) {
            toZoom = (getWidth()) / r.width();
        }

        // A running fling would keep translating a matrix that every tween step replaces.
        touchFlinger.forceFinished();

        final Matrix zoomMatrix = new Matrix(aerialImageMatrix);

        centerDot = new PointF(x, y);

        new Tween() {
            @Override
            public void onValueChanged() {
                // Each step rebuilds from the snapshot, so the eased factor from 1 to toZoom is
                // applied once rather than compounded.
                aerialImageMatrix = new Matrix(zoomMatrix);
                aerialImageMatrix.postScale((float) getValue(), (float) getValue(), x, y);

                invalidateIfImageHasMoved();
            }
        }.start(Tween.TweenType.EASE_OUT, 1, toZoom, .3);
    }

    /**
     * Mutates the passed point. It lifts it by autoDpi(90), 180 px at 480 dpi, so the marked spot
     * sits above the finger, then maps it view → bitmap → latitude/longitude. It does nothing
     * before a translator exists.
     */
    void updateLongPointTouch(PointD coord) {
        if (translator == null)
            return;
        coord.y = coord.y - autoDpi(90);
        centerCoord = coord;
        touchPointCoord = translator.coordForPoint(translatePoint(coord));

        if (touchPointListener != null) {
            touchPointListener.onTouchPointCoordChanged(touchPointCoord.latitude, touchPointCoord.longitude);
        }

        invalidate();
    }

    /**
     * Example: dpi 320 and value 90 give 320/240 × 90 = 120.
     */
    float autoDpi(float value) {
        return ((dpi) / TARGET_DPI) * value;
    }

    /**
     * Maps a view point to bitmap pixels through the inverse of aerialImageMatrix.
     */
    public PointD translatePoint(PointD point) {
        float[] xy = new float[]{(float) point.x, (float) point.y};
        Matrix m = new Matrix();
        aerialImageMatrix.invert(m);
        m.mapPoints(xy);
        return new PointD(xy[0], xy[1]);
    }

    /**
     * Gesture baseline: the anchor point, the second finger, the finger spacing and the matrix
     * snapshot, all captured when the current one- or two-finger phase began.
     */
    boolean touchDown = false;
    PointD touchPoint;
    PointD touchScalePoint;
    double touchScale;
    double touchSeedDistance;

    Matrix touchMatrix;

    /**
     * Bitmap bounds in bitmap pixels; it is an empty rect until a bitmap is decoded.
     */
    RectF touchAerialImageRect;

    Flinger touchFlinger = new Flinger(getContext());

    /**
     * Runs a Scroller fling from (0, 0) with unbounded limits and posts itself to the handler for
     * each frame. Velocity is negated and the step is last minus current, so the image moves with
     * the finger: an x velocity of +500 drives the scroller negative, giving positive
     * translations.
     */
    class Flinger implements Runnable {

        Handler handler = new Handler();
        final Scroller scroller;
        int lastX = 0;
        int lastY = 0;
        Context context;

        Flinger(Context context) {
            this.context = context;
            scroller = new Scroller(context);
        }

        public void start(float velocityX, float velocityY) {
            forceFinished();
            int initialX =  0 ;
            int initialY =  0 ;
            int maxX =  Integer.MAX_VALUE ;
            int maxY =  Integer.MAX_VALUE ;
            int minX = Integer.MIN_VALUE;
            int minY = Integer.MIN_VALUE;

            scroller.fling(initialX, initialY, (int) -velocityX, (int) -velocityY, minX, maxX, minY, maxY);
            lastX = initialX;
            lastY = initialY;
            handler.post(this);
        }

        @Override public void run() {
            // A finished fling does one final redraw and stops reposting.
            if (scroller.isFinished()) {
                invalidate();
                return;
            }

            boolean more = scroller.computeScrollOffset();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            int diffX = lastX - x;
            int diffY = lastY - y;
            if (diffX != 0 || diffY != 0) {

                // Only the change since the previous frame is applied, because the matrix may also
                // have been edited between frames.
                aerialImageMatrix.postTranslate(diffX, diffY);
                invalidateIfImageHasMoved();

                lastX = x;
                lastY = y;
            }
            if (more) handler.post(this);
        }

        public boolean isFlinging() {
            return !scroller.isFinished();
        }

        public void forceFinished() {
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
            }
        }
    }


    /**
     * A long press switches to touch-point mode unless two fingers are down or a double tap has
     * just happened. A double tap zooms in at the tap.
     */
    GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

        @Override
        public void onLongPress(MotionEvent e) {
            if (!dualTouch && !ignoreLongPress) {
                touchDown = true;
                longTouchDown = true;
                updateLongPointTouch(new PointD(e.getX(), e.getY()));
            }
        }


        @Override
        public boolean onDoubleTap(MotionEvent e) {
            zoom(e.getX(), e.getY(), true);
            longTouchDown = false;
            touchDown = false;

            // Cleared at the start of the next onTouchEvent, so this blocks only a long-press
            // timeout that fires before the next event arrives.
            ignoreLongPress = true;
            return true;
        }
    });

    long touchDownTS = 0;

    boolean longTouchDown = true;

    /**
     * The zoom control sees each event first. Next comes the gesture detector: when it reports the
     * event handled, as with the second tap of a double tap, this returns false and skips the pan
     * and pinch logic. Without a bitmap the event is consumed and ignored.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (zoomer.onTouchEvent(event)) {
            ignoreLongPress = false;
            return true;
        } else ignoreLongPress = false;

        if(gestureDetector.onTouchEvent(event))
            return false;

        if (aerialImageBitmap == null)
            return true;

        final int action = event.getAction();

        PointD point = new PointD(event.getX(), event.getY());
        PointD secondPoint = null;
        // midpoint between the fingers when two are down, otherwise the first finger
        PointD centerPoint = point;

        // The midpoint is found from the first finger along the bearing to the second, at half the
        // distance. If this throws, centerPoint stays the first finger.
        if(event.getPointerCount() > 1) {
            try {
                secondPoint = new PointD(event.getX(1), event.getY(1));
                double bearing = MathHelper.direction(point, secondPoint);
                double distance = MathHelper.distance(point, secondPoint);
                centerPoint = MathHelper.destination(point, bearing, distance / 2);
            } catch (IllegalArgumentException e) {
                Log.e("ArielImageView", e.getMessage());
            }
        }

        // True only when a second pointer was read; point itself is never null here.
        dualTouch = point != null && secondPoint != null;

        // Pointer down and up actions carry extra bits and match none of these branches; a change
        // in finger count is picked up by the re-seeding in the move branch.
        if (action == MotionEvent.ACTION_DOWN) {
            touchDownTS = event.getEventTime();
            touchFlinger.forceFinished();

            if (velocityTracker != null)
                velocityTracker.recycle();

            velocityTracker = VelocityTracker.obtain();

            touchDown = true;
            // A drag pans until a long press sets longTouchDown.
            longTouchDown = false;
        }

        else if (action == MotionEvent.ACTION_UP) {
            touchDown = false;
            longTouchDown = false;
            touchPoint = null;
            touchScalePoint = null;
            touchScale = 0;

            if (velocityTracker != null) {
                // Velocity is measured per 750 ms and capped at 3750. A fling starts only when
                // either axis exceeds 325 in those units.
                velocityTracker.computeCurrentVelocity(750, 75f * 50);

                if (Math.abs(velocityTracker.getXVelocity()) > 325 || Math.abs(velocityTracker.getYVelocity()) > 325)
                    touchFlinger.start(velocityTracker.getXVelocity(), velocityTracker.getYVelocity());
            }

            if (velocityTracker != null)
                velocityTracker.recycle();
            velocityTracker = null;
            zoomer.setCircleOver(false);

            return false;
        }

        else if (action == MotionEvent.ACTION_MOVE) {
            if (touchDown) {
                // In touch-point mode one finger drags the picked point; two fingers leave it
                // alone.
                if (longTouchDown) {
                    if (!dualTouch)
                        updateLongPointTouch(point);
                } else {
                    velocityTracker.addMovement(event);

                    centerDot.x = (float) centerPoint.x;
                    centerDot.y = (float) centerPoint.y;

                    // Re-seeds when the first move arrives, when a second finger appears, or when
                    // it lifts. Without this, the matrix would jump when the finger count changes.
                    if ((touchScalePoint == null && secondPoint != null) || (touchPoint == null) || (touchScalePoint != null && secondPoint == null)) {
                        touchSeedDistance =  (secondPoint == null) ? 0 : MathHelper.distance(point, secondPoint);
                        touchPoint = centerPoint;
                        touchScalePoint = secondPoint;
                        touchMatrix = new Matrix(aerialImageMatrix);
                    }

                    double newScale = 1;
                    if (secondPoint != null) {
                        double orgDistance = touchSeedDistance;
                        // Example: seed spacing 200 and current spacing 300 give a scale of 1.5.
                        newScale = MathHelper.distance(point, secondPoint) / orgDistance;
                    }

                    zoomer.setCircleOver(secondPoint != null);

                    // Rebuilt from the snapshot: it is shifted by the anchor's movement, then
                    // scaled about the current centre.
                    aerialImageMatrix = new Matrix(touchMatrix);
                    aerialImageMatrix.postTranslate((float) (centerPoint.x - touchPoint.x), (float) (centerPoint.y - touchPoint.y));
                    aerialImageMatrix.postScale((float) newScale, (float) newScale, (float)centerPoint.x, (float)centerPoint.y);

                    RectF r = new RectF(touchAerialImageRect);

                    if (aerialImageMatrix.mapRect(r)) {
                        // Example: 900 px wide in a 1000 px view scales by 1.111; 5000 px wide
                        // scales by 4/5 = 0.8, down to the 4× limit.
                        if (r.width() < getWidth()) {
                            float scale = getWidth() / r.width();
                            aerialImageMatrix.postScale(scale, scale, (float)centerPoint.x, (float)centerPoint.y);
                        }
                        else if (r.width() > MAX_ZOOM * getWidth()) {
                            float scale = MAX_ZOOM / (r.width() / (float) getWidth());
                            aerialImageMatrix.postScale(scale, scale, (float)centerPoint.x, (float)centerPoint.y);
                        }
                    }

                    invalidateIfImageHasMoved();
                }
            }
        }

        return true;
    }

    boolean dualTouch = false;

    private CoordPointTranslator translator;

    private CoordD[] layups;
    /**
     * Stores the hole and overlay data, derives the green centre and picks the logo. It loads at
     * once only if layout has already happened; otherwise the first onLayout starts the load.
     */
    public void load(HoleRequestParams holeRequestParams, CoordD[] layups, boolean useMeters, TouchPointListener touchPointListener) {
        this.touchPointListener = touchPointListener;
        this.useMeters = useMeters;
        this.layups = layups;


        this.holeRequestParams = holeRequestParams;

        teeboxCoord = this.holeRequestParams.teebox;

        // The green centre lies half the green depth back from greenBack along greenDirection
        // (degrees). The depth in yards is converted to metres, then halved and negated. A depth
        // of 30 gives -13.716.
        greenCenterCoord = AerialImagery.GISDestination(this.holeRequestParams.greenBack, this.holeRequestParams.greenDirection, -(this.holeRequestParams.greenDepth * 0.9144 / 2.0));
        touchPointCoord = null;

        // Bing or Virtual Earth sources get the Bing logo; any other source, including null, gets
        // the Google logo.
        if (holeRequestParams.aerialSource != null && (holeRequestParams.aerialSource.equalsIgnoreCase("Bing") || holeRequestParams.aerialSource.equalsIgnoreCase("Virtual Earth"))) {
            logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.aerial_bing, null);
            logoPadding = new PointF(7, -6);
        }
        else {
            //"Google"
            logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.aerial_google, null);
            logoPadding = new PointF(6, 3);
        }

        if (loadedOnLayout) {
            loadAerialImage();
        }
    }

    @Override
    public void onAerialImageCompleted(AerialImageResult result) { if (result.errorMessage != null) {
            translator = null;
            Toast.makeText(getContext(), result.errorMessage, Toast.LENGTH_LONG).show();
            if (aerialImageBitmap != null) {
                aerialImageBitmap.recycle();
            }
            aerialImageBitmap = null;
            invalidateIfImageHasMoved();
            if (imageLoadListener != null)
                imageLoadListener.onAerialImageLoadError();
        } else {
            this.translator = result.translator;
            showAerialImageIfExsits();
            if (imageLoadListener != null)
                imageLoadListener.onAerialImageLoaded();
        }
    }

    @Override
    public void onAerialImagePath(String path) {
        this.path = path;
        showAerialImageIfExsits();
    }

    /**
     * Resets the matrix to identity, empties touchAerialImageRect and stops any fling before
     * decoding. The initial scale fits the width: a 2048 px bitmap in a 1024 px view gets 0.5. The
     * clamp then shifts away any vertical gap. If decoding fails, the view is left without an
     * image.
     */
    void showAerialImageIfExsits() {
        if (aerialImageBitmap != null) {
            aerialImageBitmap.recycle();
            aerialImageBitmap = null;
        }

        System.gc();
        aerialImageMatrix = new Matrix();
        touchAerialImageRect = new RectF();
        touchFlinger.forceFinished();

        Bitmap bitmap = Cacher.decodeFile(path);
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            aerialImageBitmap = bitmap;
            touchAerialImageRect = new RectF(0, 0, (float) bitmap.getWidth(), (float) bitmap.getHeight());

            float scale = getWidth() / (float) bitmap.getWidth();
            aerialImageMatrix.postScale(scale, scale);
        }
        invalidateIfImageHasMoved();
    }

    /**
     * Maps a percentage from 0 to 1 onto zoom 1× to 4×, the inverse of the zoom control position.
     * Example: current zoom 2 and percentage 0.5 give a new zoom of 2.5, a change of 1.25 about
     * getZoomCoord.
     */
    public void setZoomPercentage(float percentage) {
        RectF r = new RectF(touchAerialImageRect);

        if (aerialImageMatrix.mapRect(r)) {
            float currentZoom = r.width() / getWidth();
            float newZoom = 1 + (3 * percentage);

            float changeZoom = newZoom / currentZoom;

            touchFlinger.forceFinished();
            aerialImageMatrix.postScale(changeZoom, changeZoom, (float)getZoomCoord().x, (float)getZoomCoord().y);
            invalidateIfImageHasMoved();
        }
    }

    /**
     * Maps bitmap pixels to view pixels, writing the result back into the passed point.
     */
    PointD translateToLocal(PointD point) {

        float[] xy = new float[]{(float) point.x, (float) point.y};

        Matrix toLocalMatrix = aerialImageMatrix;
        toLocalMatrix.mapPoints(xy);

        point.x = xy[0];
        point.y = xy[1];

        return point;
    }

    /**
     * Zoom centre in view pixels: the touch point first, then the green centre; without a
     * translator or either coordinate it falls back to (width/2, 100).
     */
    PointD getZoomCoord() {

        PointD r = null;
        if (translator != null) {
            CoordD coordD = null;
            if (touchPointCoord != null)
                coordD = touchPointCoord;
            else if (greenCenterCoord != null)
                coordD = greenCenterCoord;
            if (coordD != null)
                r = translator.pointForCoord(coordD);

        }
        if (r == null)
            r = new PointD(getWidth() / 2, 100);
        else
            r = translateToLocal(r);
        return r;
    }

    public void zoomOut() {
        PointD zoomCoord = getZoomCoord();
        zoom((float)zoomCoord.x, (float)zoomCoord.y, false);
    }

    public void zoomIn() {
        PointD zoomCoord = getZoomCoord();
        zoom((float)zoomCoord.x, (float)zoomCoord.y, true);
    }

    boolean ignoreLongPress = false;

    private PointD getCenterCoord() {
        if (centerCoord == null)
        {
            centerCoord = translator.pointForCoord(greenCenterCoord);
            centerCoord.x = centerCoord.x / 2;
            centerCoord.y = centerCoord.y / 2;
        }

        return centerCoord;
    }

    /**
     * Holds one listener; a new call replaces the previous one.
     */
    public void setImageLoadListener(ImageLoadListener listener) {
        imageLoadListener = listener;
    }
}
