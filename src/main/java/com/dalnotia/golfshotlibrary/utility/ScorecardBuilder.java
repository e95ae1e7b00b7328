package com.dalnotia.golfshotlibrary.utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.models.HoleScore;
import com.dalnotia.golfshotlibrary.models.ScorecardItem;
import com.dalnotia.golfshotlibrary.models.ScorecardItemTotal;

/**
 * This class is responsible for creating a {@link ScorecardItem} field view.
 */
public class ScorecardBuilder extends ImageView {

	/**
	 * Data source.
	 */
	private ScorecardItem mItem;
	
	/**
	 * Width in pixels.
	 */
	private int mWidth;
	
	/**
	 * Height in pixels.
	 */
	private int mHeight;
	
	/**
	 * Size of each cell.
	 */
	private int mCellSize;
	
	/**
	 * Whether to apply handicap bonuses.
	 */
	private boolean mUseHandicap;
	
	/**
	 * Round scoring type.
	 */
	private int mRoundScoringType;

	/*========== CONSTRUCTORS ==========*/

	public ScorecardBuilder(Context context, ScorecardItem item, int width, int height, int cellSize, boolean useHandicap, int roundScoringType) {
		super(context);
		
		this.mItem = item;
		this.mWidth = width;
		this.mHeight = height;
		this.mCellSize = cellSize;
		this.mUseHandicap = useHandicap;
		this.mRoundScoringType = roundScoringType;

		int columnCount = mItem.getHoleScores().length;
		// Front-nine width: nine hole cells plus the out-total column, which is 1.5 cells wide.
		// For cellSize 40 that is 360 + 60 = 420.
		int contentWidth = (int)(mCellSize * 9 + mCellSize * 1.5);
		int widthInternal = contentWidth;
		// More than nine holes adds nine more hole cells plus 3 cells for the in-total and total
		// columns, each 1.5 wide. For cellSize 40 the width grows from 420 to 900. The width is
		// for a full 18-hole card even when there are fewer back-nine holes.
		if(columnCount > 9) {
			widthInternal = widthInternal + (mCellSize * 9 + mCellSize * 3);
		}
		// The height is taken as given and is not derived from the eight drawn rows.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(widthInternal, mHeight);
		this.setLayoutParams(lp);
		// The tag holds the width of the first nine holes including the out total column
		this.setTag(contentWidth);
	}

	/*========== METHODS ==========*/

	@Override
	protected void onDraw(Canvas canvas) {
		double scale = getResources().getDisplayMetrics().density;
		int columnCount = mItem.getHoleScores().length, rowCount = 8;
		// This must match the width computed in the constructor. If they differ, the grid is drawn
		// wider or narrower than the view.
		int widthInternal = (int)(mCellSize * 9 + mCellSize * 1.5);
		if(columnCount > 9) {
			widthInternal = widthInternal + (mCellSize * 9 + mCellSize * 3);
		}

		// Draw the scorecard
		drawScorecard(canvas, mItem,
				widthInternal, mHeight, scale,
				columnCount, rowCount, mCellSize, mUseHandicap, mRoundScoringType);

		super.onDraw(canvas);
	}

	/*========== METHODS ==========*/

	/**
	 * Builds a placeholder view which occupies approximately the space of
	 * the final scorecard, showing only the empty grid header.
	 * 
	 * @param context
	 * @param cellSize
	 * @param columnCount
	 * @return The placeholder view.
	 */
	public static ImageView buildPlaceHolder(Context context, int cellSize, int columnCount) {
		int widthInternal;
		if(columnCount > 9) {
			// This is the same 22.5-cell width the constructor uses for more than nine holes, so
			// the placeholder lines up with the final card.
			widthInternal = (int)(cellSize * 18 + cellSize * 3 + cellSize * 1.5);
		} else {
			widthInternal = (int)(cellSize * 9 + cellSize * 1.5);
		}
		// Only the first two rows are shown: strokes and round score.
		int heightInternal = cellSize * 2;

		Bitmap image = Bitmap.createBitmap(widthInternal, heightInternal, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xff858585);
		paint.setStrokeWidth(2);

		// Draw the lines
		canvas.drawLine(0,0,widthInternal, 0, paint);
		// The middle line stops at the end of hole 9. This leaves the out-total column as one tall
		// cell spanning both rows.
		canvas.drawLine(0, cellSize, cellSize * 9, cellSize, paint);
		if(columnCount > 9) {
			// The back-nine middle line runs from the end of the out column to 3 cells short of
			// the right edge. This leaves the in and total columns unbroken.
			canvas.drawLine((int)(cellSize * 9 + cellSize * 1.5), cellSize, widthInternal - cellSize * 3, cellSize, paint);
		}
		canvas.drawLine(0, cellSize * 2, widthInternal, cellSize * 2, paint);
		// No line is drawn at x = 0. Line i is the right edge of cell i, and after the ninth cell
		// it shifts by half a cell for the out column. With cellSize 40, i = 10 gives 420, the out
		// column's right edge, and i = 19 gives 780, the end of hole 18.
		int i = 1, x = 0;
		for(i = 1; i <= columnCount + 1; i++) {
			x = i * cellSize + ((i > 9) ? (int)(cellSize * 0.5) : 0);
			canvas.drawLine(x, 0, x, cellSize * 2, paint);
		}
		if(columnCount > 9) {
			// After the loop, i is columnCount + 2. For 18 holes this gives 21 cells, 840 at
			// cellSize 40, which is the right edge of the in column. The total column's right edge
			// is the view edge.
			x = i * cellSize + cellSize;
			canvas.drawLine(x, 0, x, cellSize * 2, paint);
		}

		ImageView view = new ImageView(context);
		view.setImageBitmap(image);

		return view;
	}

	/**
	 * Draws the scorecard image.
	 * 
	 * @param canvas
	 * @param item The source of the scorecard data.
	 * @param widthInternal 
	 * @param heightInternal
	 * @param scale The display density.
	 * @param columnCount
	 * @param rowCount
	 * @param cellSize The size of each cell.
	 * @param useHandicap Whether the scores should use handicaps
	 * @param roundScoringType a value indicating the round scoring type (0 for full, 1 for simple, 2 for ins and outs)
	 */
	private static void drawScorecard(Canvas canvas, ScorecardItem item,
			int widthInternal, int heightInternal, double scale, int columnCount, int rowCount, int cellSize, boolean useHandicap, int roundScoringType) {

		// Set background color
		canvas.drawColor(Color.WHITE);
		// Filled areas are inset by this many pixels so the 2-pixel grid lines stay visible around
		// them.
		int pixelSize = 1;

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xff858585);
		paint.setStrokeWidth(2);

		int x = 0;
		int i;
		// This uses the same vertical-line scheme as buildPlaceHolder, so the placeholder and the
		// final card line up.
		for(i = 1; i <= columnCount + 1; i++) {
			x = i * cellSize + ((i > 9) ? (int)(cellSize * 0.5) : 0);
			canvas.drawLine(x, 0, x, heightInternal, paint);
		}
		if(columnCount > 9) {
			x = i * cellSize + cellSize;
			canvas.drawLine(x, 0, x, heightInternal, paint);
		}
		// Rows are strokes, round score, par, putts, tee shot, GIR, sand, penalty. Row 1's line is
		// split like the placeholder's, so the total columns hold gross over score in one tall
		// cell.
		for(i = 0; i < rowCount; i++) {
			if(i == 1) {
				canvas.drawLine(0, i * cellSize, cellSize * 9, i * cellSize, paint);
				if(columnCount > 9) {
					canvas.drawLine((int)(cellSize * 9 + cellSize * 1.5), i * cellSize, widthInternal - cellSize * 3, i * cellSize, paint);
				}
			} else {
				canvas.drawLine(0, i * cellSize, widthInternal, i * cellSize, paint);
			}
		}

		HoleScore[] holeScores = item.getHoleScores();
		for(int columnIndex = 0; columnIndex < holeScores.length; columnIndex++) {
			HoleScore score = holeScores[columnIndex];

			// Draw the strokes
			drawStrokes(score, columnIndex, cellSize, pixelSize, paint, canvas);

			// Draw the round score, the view is set to the middle of the hole section, and adjusts
			// to the top and bottom to make room for the handicap stroke image.
			drawRoundScore(score, columnIndex, cellSize, pixelSize, scale, paint, canvas, useHandicap, roundScoringType);

			// Draw the par and the number of putts
			drawParsAndPutts(score, columnIndex, cellSize, pixelSize, paint, canvas, roundScoringType);

			// Draw the teeshot result, whether or not they hit the GIR, and how many sand/penalty shots they took
			drawRestOfStats(score, columnIndex, cellSize, pixelSize, paint, canvas, roundScoringType);
		}

		// Draw the scorecard totals
		drawTotals(item, cellSize, pixelSize, paint, canvas, useHandicap, roundScoringType);
	}

	/**
	 * Draws the strokes (top) portion of a score cell.
	 * 
	 * @param score The source of the hole score data.
	 * @param columnIndex The column index of the cell.
	 * @param cellSize The size of each cell.
	 * @param pixelSize Size in pixels
	 * @param paint The paint to use to draw the elements.
	 * @param canvas The canvas to be drawn on.
	 */
	private static void drawStrokes(HoleScore score, int columnIndex, int cellSize, int pixelSize, Paint paint, Canvas canvas) {
		LinearGradient colorGradient;
		// A hole with no strokes gets a white fill. The white stroke text drawn later then blends
		// into the fill, so the cell looks empty.
		if(score.getStrokes() <= 0) {
			colorGradient = new LinearGradient(0, 0, 0, cellSize,
					new int[] {0XFFFFFFFF, 0XFFFFFFFF},
					null, Shader.TileMode.REPEAT);
		} else if(score.getParScore() >= 2) {
			colorGradient = new LinearGradient(0, 0, 0, cellSize,
					new int[] {0XFF848484, 0XFF111111},
					null, Shader.TileMode.REPEAT);
		} else if(score.getParScore() == 1) {
			colorGradient = new LinearGradient(0, 0, 0, cellSize,
					new int[] {0XFF5DAA73, 0XFF1B522A},
					null, Shader.TileMode.REPEAT);
		} else if(score.getParScore() == 0) {
			colorGradient = new LinearGradient(0, 0, 0, cellSize,
					new int[] {0XFF7CBBCE, 0XFF006D94},
					null, Shader.TileMode.REPEAT);
		} else if(score.getParScore() == -1) {
			colorGradient = new LinearGradient(0, 0, 0, cellSize,
					new int[] {0XFFD39D8B, 0XFF912C15},
					null, Shader.TileMode.REPEAT);
		} else {
			colorGradient = new LinearGradient(0, 0, 0, cellSize,
					new int[] {0XFFE5D096, 0XFFD6A200},
					null, Shader.TileMode.REPEAT);
		}

		// Calculate the actual X position needed
		int x = columnIndex * cellSize;
		if(columnIndex >= 9) x = (int)(x + (cellSize * 1.5));

		paint.setShader(colorGradient);
		// Only the first column fills to the left edge, because no grid line is drawn at x = 0.
		canvas.drawRect((columnIndex == 0) ? 0 + x : pixelSize + x, pixelSize,
				(x + cellSize) - pixelSize, cellSize - pixelSize, paint);
		// The paint is shared by every later draw. Leaving the shader set would paint all later
		// text and rects with this gradient.
		paint.setShader(null);

		paint.setTextSize((int)(cellSize * 0.75));
		// The center alignment stays on the shared paint. The later per-hole text draws rely on
		// it, so drawStrokes must run first for each hole.
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.WHITE);
		paint.setFakeBoldText(true);
		// The baseline sits at three quarters of the cell. With cellSize 40 that is 20 + 10 = 30.
		canvas.drawText(score.getStrokes() + "", (cellSize / 2) + x, (cellSize / 2) + cellSize / 4, paint);
		// Reset here because the paint is shared; the total text later sets its own bold state.
		paint.setFakeBoldText(false);
	}

	/**
	 * Draws the round score (middle) portion of a score cell.
	 * 
	 * @param score The source of the hole score data.
	 * @param columnIndex The column index of the cell.
	 * @param cellSize The size of each cell.
	 * @param pixelSize Size in pixels
	 * @param scale
	 * @param paint The paint to use to draw the elements.
	 * @param canvas The canvas to be drawn on.
	 * @param useHandicap Whether the scores should use handicaps
	 */
	private static void drawRoundScore(HoleScore score, int columnIndex, int cellSize, int pixelSize, double scale, Paint paint, Canvas canvas, boolean useHandicap, int roundScoringType) {
		int y = cellSize * 1;
		int textSize = (int)(cellSize * 0.4);

		// Calculate the actual X position needed
		int x = columnIndex * cellSize;
		if(columnIndex >= 9) x = (int)(x + (cellSize * 1.5));

		paint.setTextSize(textSize);

		paint.setColor(Color.BLACK);
		// A hole with zero strokes shows no score. Full scoring shows the round score; the other
		// types show the net score.
		if(score.getStrokes() != 0) {
			if (roundScoringType == 0) { // full round scoring
				// Baseline example with cellSize 40 and density 2: text 16, so 20 + 40 + 8 - 4 =
				// 64.
				canvas.drawText(score.getRoundScore() + "", (cellSize / 2) + x, (int)((cellSize / 2) + y + (textSize / 2) - (2 * scale)), paint);
			} else { // if it's show in/out or simple scoring, show net score
				canvas.drawText(score.getNetScore() + "", (cellSize / 2) + x, (int)((cellSize / 2) + y + (textSize / 2) - (2 * scale)), paint);
			}
		} 
	
		if(useHandicap)  {
			// Draw a handicap stroke if we got one
			Bitmap handicapImg = null;
			// The image is decoded again on every draw of every hole.
			Resources res = GolfshotGPSApplication.getSharedApplication().getResources();
			// Handicap strokes of -2 or less share one image, and 4 or more share another. Zero
			// strokes draws nothing.
			if(score.getHandicapStrokes() <= -2) {
				handicapImg = BitmapFactory.decodeResource(res, R.drawable.scorecard_handicap_plus_2);
			} else if(score.getHandicapStrokes() == -1) {
				handicapImg = BitmapFactory.decodeResource(res, R.drawable.scorecard_handicap_plus_1);
			} else if(score.getHandicapStrokes() == 1) {
				handicapImg = BitmapFactory.decodeResource(res, R.drawable.scorecard_handicap_1);
			} else if(score.getHandicapStrokes() == 2) {
				handicapImg = BitmapFactory.decodeResource(res, R.drawable.scorecard_handicap_2);
			} else if(score.getHandicapStrokes() == 3) {
				handicapImg = BitmapFactory.decodeResource(res, R.drawable.scorecard_handicap_3);
			} else if(score.getHandicapStrokes() >= 4) {
				handicapImg = BitmapFactory.decodeResource(res, R.drawable.scorecard_handicap_4);
			}
			if(handicapImg != null) {
				// The image's bottom sits 4 density units above the bottom of the round-score row.
				canvas.drawBitmap(handicapImg, (cellSize / 2) - (handicapImg.getWidth() / 2) + x, (int)(y + cellSize - handicapImg.getHeight() - (4 * scale)), paint);
			}
		}

	}

	/**
	 * Draws the par and the number of putts.
	 * 
	 * @param score The source of the hole score data.
	 * @param columnIndex The column index of the cell.
	 * @param cellSize The size of each cell.
	 * @param pixelSize Size in pixels
	 * @param paint The paint to use to draw the elements.
	 * @param canvas The canvas to be drawn on.
	 * @param roundScoringType Round Scoring Type of this hole (0 for full, 1 for simple, 2 for ins and outs)
	 */
	private static void drawParsAndPutts(HoleScore score, int columnIndex, int cellSize, int pixelSize, Paint paint, Canvas canvas, int roundScoringType) {
		int y = cellSize * 2;
		int textSize = (int)(cellSize * 0.4);

		// Calculate the actual X position needed
		int x = columnIndex * cellSize;
		if(columnIndex >= 9) x = (int)(x + (cellSize * 1.5));

		paint.setTextSize(textSize);
		paint.setColor(Color.BLACK);

		// Draw the par
		canvas.drawText(score.getPar() + "", (cellSize / 2) + x, (cellSize / 2) + y + (textSize / 2), paint);
	
		y = cellSize * 3;
		// Putts are skipped for ins-and-outs scoring. A picked-up ball shows a dash instead of a
		// count.
		if (roundScoringType == 0 || roundScoringType == 1) { // putts are only drawn for full and simple rounds
			if(score.getPickedUpBall()) {
				canvas.drawText("\u2014", (cellSize / 2) + x, (cellSize / 2) + y + (textSize / 2), paint);
			} else {
				canvas.drawText(score.getPutts() + "", (cellSize / 2) + x, (cellSize / 2) + y + (textSize / 2), paint);
			}
		}
	}

	/**
	 * Draws the teeshot result, whether or not they hit the GIR, and how many sand/penalty
	 * shots they took
	 * 
	 * @param score The source of the hole score data.
	 * @param columnIndex The column index of the cell.
	 * @param cellSize The size of each cell.
	 * @param pixelSize Size in pixels
	 * @param paint The paint to use to draw the elements.
	 * @param canvas The canvas to be drawn on.
	 * @param roundScoringType Round Scoring Type of this hole (0 for full, 1 for simple, 2 for ins and outs)
	 */
	private static void drawRestOfStats(HoleScore score, int columnIndex, int cellSize, int pixelSize, Paint paint, Canvas canvas, int roundScoringType) {
		int y = cellSize * 4;
		int textSize = (int)(cellSize * 0.4);

		// Calculate the actual X position needed
		int x = columnIndex * cellSize;
		if(columnIndex >= 9) x = (int)(x + (cellSize * 1.5));

		paint.setTextSize(textSize);
		paint.setColor(Color.BLACK);
		
		Resources res = GolfshotGPSApplication.getSharedApplication().getResources();
	
		if (score.getHasTeeShotResult()) {
	
			// If we did get a teeshot result, draw its image for holes above par 3
			if(score.getPar() > 3) {
				Bitmap teeShotImg = null;
				switch(score.getTeeShotResult()) {
				case 0: teeShotImg = BitmapFactory.decodeResource(res, R.drawable.scorecard_fairway_short); break;
				case 1: teeShotImg = BitmapFactory.decodeResource(res, R.drawable.scorecard_fairway_left); break;
				case 2: teeShotImg = BitmapFactory.decodeResource(res, R.drawable.scorecard_fairway_hit); break;
				case 3: teeShotImg = BitmapFactory.decodeResource(res, R.drawable.scorecard_fairway_right); break;
				case 4: teeShotImg = BitmapFactory.decodeResource(res, R.drawable.scorecard_fairway_long); break;
				}
				if(teeShotImg != null) {
					canvas.drawBitmap(teeShotImg,
							(cellSize / 2) - (teeShotImg.getWidth() / 2) + x,
							(cellSize / 2) + y - (teeShotImg.getHeight() / 2),
							paint);
				}
			}
		}
		
		y = cellSize * 5;

		// If we hit the GIR, draw the hit image
		if(score.getHasGir()) {
			if(score.getGir()) {
				Bitmap gir = BitmapFactory.decodeResource(res, R.drawable.scorecard_gir_hit);
				canvas.drawBitmap(gir,
						(cellSize / 2) - (gir.getWidth() / 2) + x,
						(cellSize / 2) + y - (gir.getHeight() / 2),
						paint);
			} else {
	
				// If we didn't hit the GIR, draw the miss image
				Bitmap miss = BitmapFactory.decodeResource(res, R.drawable.scorecard_gir_miss);
				canvas.drawBitmap(miss,
						(cellSize / 2) - (miss.getWidth() / 2) + x,
						(cellSize / 2) + y - (miss.getHeight() / 2),
						paint);
			}
		}

		y = cellSize * 6;

		// If we hit a sand shot, draw styling and a number
		if(score.getSandShots() > 0) {
			paint.setColor(0xffe9e8d0);
			// Unlike the stroke fill, this rect is inset on all sides, including in the first
			// column.
			canvas.drawRect(pixelSize + x, pixelSize + y, (x + cellSize) - pixelSize, (y + cellSize) - pixelSize, paint);
			paint.setColor(Color.BLACK);
			canvas.drawText(score.getSandShots() + "", (cellSize / 2) + x, (cellSize / 2) + y + (textSize / 2), paint);
		}

		y = cellSize * 7;

		// If we hit a penalty shot, draw styling and a number
		if(score.getPenaltyShots() > 0) {
			paint.setColor(0xffdbdbdb);
			canvas.drawRect(pixelSize + x, pixelSize + y, (x + cellSize) - pixelSize, (y + cellSize) - pixelSize, paint);
			paint.setColor(Color.BLACK);
			canvas.drawText(score.getPenaltyShots() + "", (cellSize / 2) + x, (cellSize / 2) + y + (textSize / 2), paint);
		}
	}

	/**
	 * Draws the scorecard totals.
	 * 
	 * @param item The source of the scorecard data.
	 * @param cellSize The size of each cell.
	 * @param pixelSize Size in pixels
	 * @param paint The paint to use to draw the elements.
	 * @param canvas The canvas to be drawn on.
	 * @param useHandicap Whether the app should show net or gross scores
	 * @param roundScoringType Round Scoring Type of this hole (0 for full, 1 for simple, 2 for ins and outs)
	 */
	private static void drawTotals(ScorecardItem item, int cellSize, int pixelSize, Paint paint, Canvas canvas, boolean useHandicap, int roundScoringType) {
		paint.setTextAlign(Paint.Align.CENTER);
		
		int x;
	
		// Draw the out totals if we have the data
		x = (int)(cellSize * 9 + cellSize * 0.75);
		ScorecardItemTotal outScore = item.getOutTotal();
		if (outScore != null) {
			drawTotal(outScore, x, cellSize, paint, canvas, useHandicap, roundScoringType);
		}
		
		// Draw the inscore totals if we have the data
		x = (int)(cellSize * 18 + cellSize * 2.25);
		ScorecardItemTotal inScore = item.getInTotal();
		if (inScore != null) {
			drawTotal(inScore, x, cellSize, paint, canvas, useHandicap, roundScoringType);
		}
	
		// Draw the total scores
		x = (int)(cellSize * 18 + cellSize * 3.75);
		ScorecardItemTotal totalScore = item.getTotal();
		if (totalScore != null) {
			drawTotal(totalScore, x, cellSize, paint, canvas, useHandicap, roundScoringType);
		}
	}

	/**
	 * Draws the scorecard total.
	 * 
	 * @param summaryTotal The source of the total scorecard data.
	 * @param x The x-position to draw the total.
	 * @param cellSize The size of each cell.
	 * @param paint The paint to use to draw the elements.
	 * @param canvas The canvas to be drawn on.
	 * @param useHandicap Whether the app is using net or gross scoring
	 * @param roundScoringType Round Scoring Type of this hole (0 for full, 1 for simple, 2 for ins and outs)
	 */
	private static void drawTotal(ScorecardItemTotal summaryTotal, int x, int cellSize, 
			Paint paint, Canvas canvas, boolean useHandicap, int roundScoringType) {

		int textSize;
		int y;
		
		// Draw the strokes
		int strokes = summaryTotal.getGrossScore();

		// If we have a stroke count, write it, and write the score below it
		if(strokes > 0) {
			textSize = (int)(cellSize * 0.75);

			paint.setTextSize(textSize);
			paint.setFakeBoldText(true);
			y = (cellSize / 2) + cellSize / 4;
			
			// calculate actual y value for score value
			int scoreY = (cellSize / 2) + cellSize + cellSize / 4;
			
			paint.setColor(Color.BLACK);
			canvas.drawText(strokes + "", x, y, paint);

			paint.setColor(0xff666666);

			// Handicap play shows the net score under the gross score. Otherwise the round score
			// is shown.
			if (useHandicap) { // if we're using handicap score, draw net score underneath gross
				if (roundScoringType == 0) {
					canvas.drawText(summaryTotal.getNetScore() + "", x, scoreY, paint);
				} else {
					canvas.drawText(summaryTotal.getNetScore() + "", x, scoreY, paint);
				}
			} else { // if we're using gross scoring, draw round score underneath
				canvas.drawText(summaryTotal.getRoundScore() + "", x, scoreY, paint);
			}

		}

		// Draw the rest of the stat totals
		textSize = (int)(cellSize * 0.4);
		paint.setColor(0xff666666);
		paint.setTextSize(textSize);
		paint.setFakeBoldText(false);

		// This baseline centers text in row 2. With cellSize 40 and text 16 it is 120 - 20 + 8 =
		// 108.
		y = cellSize * 3 - (cellSize / 2) + (textSize / 2);
		canvas.drawText(summaryTotal.getTotalPar() + "", x, y, paint);

		paint.setColor(0xffaaaaaa);

		y = cellSize * 4 - (cellSize / 2) + (textSize / 2);
		if (roundScoringType == 0 || roundScoringType == 1) {
			// Zero putts, sand shots and penalties leave their cells blank.
			if(summaryTotal.getPutts() != 0) {
				canvas.drawText(summaryTotal.getPutts() + "", x, y, paint);
			}	
		}
		
		if (roundScoringType == 0 || roundScoringType == 1) { // only draw these for full or simple scoring types
			y = cellSize * 5 - (cellSize / 2) + (textSize / 2);
			// The percentage is a fraction times 100, rounded. For example, 0.667 shows as 67%.
			canvas.drawText(Math.round(summaryTotal.getFairwayHitPercentage() * 100) + "%", x, y, paint);

			y = cellSize * 6 - (cellSize / 2) + (textSize / 2);
			canvas.drawText(Math.round(summaryTotal.getGirPercentage() * 100) + "%", x, y, paint);

			y = cellSize * 7 - (cellSize / 2) + (textSize / 2);
			if(summaryTotal.getSandShots() != 0) {
				canvas.drawText(Math.round(summaryTotal.getSandShots()) + "", x, y, paint);
			}

			y = cellSize * 8 - (cellSize / 2) + (textSize / 2);
			if(summaryTotal.getPenaltyShots() != 0) {
				canvas.drawText(Math.round(summaryTotal.getPenaltyShots()) + "", x, y, paint);
			}
		}
	}
}
