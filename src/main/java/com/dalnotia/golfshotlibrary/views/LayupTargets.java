/*
 * Draws a marker bitmap at each layup coordinate on an aerial map. drawToCanvas converts each
 * coordinate to a map point through the translator and maps all points at once through the view
 * matrix. It then draws the bitmap scaled into a rectangle centered on each resulting point. The
 * bitmap and paint are built once in the constructor and reused on every draw.
 */
package com.dalnotia.golfshotlibrary.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.aerialimagery.CoordD;
import com.dalnotia.golfshotlibrary.aerialimagery.CoordPointTranslator;
import com.dalnotia.golfshotlibrary.aerialimagery.PointD;

public class LayupTargets {
	
	Bitmap bitmap;
	Paint paint;
	Rect rect;
	
	public LayupTargets(Context context) {
		
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.aerial_layup, null);
	
		paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		paint.setDither(true);
		
		// Source rectangle covering the whole bitmap, used for every drawBitmap call.
		rect = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());

	}
	
	float autoDpi(float v, int dpi) {
		return (dpi / AerialImageView.TARGET_DPI) * v;
	}
	
	/**
	 * The marker size is the bitmap's size times 0.22, passed through both dpi ratios, and the
	 * marker is centered on (x, y). For example, a 20-wide marker at x 50 spans 40 to 60.
	 */
	RectF createRect(float x, float y, int dpi) {

		float markerScale = 0.22f;

		float rw = autoDpi((AerialImageView.TARGET_DPI/dpi) * rect.width() * markerScale, dpi);
		float rh = autoDpi((AerialImageView.TARGET_DPI/dpi) * rect.height() * markerScale, dpi);

		float rl = x - rw/2;
		float rt = y - rh/2;
		float rr = rl + rw;
		float rb = rt + rh;

		RectF rectf = new RectF(rl,rt,rr,rb);

		return rectf;
	}

	public void drawToCanvas(Canvas canvas, CoordD[] layupCoords, Matrix matrix,
			CoordPointTranslator translator, int dpi, boolean useMeters) {
		
		// Nothing is drawn without a translator or at least one coordinate.
		if ( translator == null || layupCoords == null || layupCoords.length == 0 ) {
			return;
		}
		
		// Holds interleaved x,y pairs so that one mapPoints call transforms every point in place.
		float[] pts = new float[layupCoords.length*2];
		
		for ( int i = 0; i < layupCoords.length; ++i ) {
			
			PointD pt = translator.pointForCoord(layupCoords[i]);
			
			pts[i*2+0] = (float)pt.x;
			pts[i*2+1] = (float)pt.y;
			
		}
		
		matrix.mapPoints(pts);
		
		for ( int i = 0; i < layupCoords.length; ++i ) {
			
			float gx = pts[i*2+0];
			float gy = pts[i*2+1];
			
			RectF rectf = createRect(gx, gy, dpi);
			
			canvas.drawBitmap(bitmap, rect, rectf, paint);

		}

	}
	

}
