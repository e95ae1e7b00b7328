package com.dalnotia.golfshotlibrary.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.Scorecard;
import com.dalnotia.golfshotlibrary.models.ScorecardItem;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.utility.ScorecardBuilder;
import com.dalnotia.golfshotlibrary.views.ScorecardScrollView;

import java.util.ArrayList;

public class ScorecardActivity extends BaseActivity implements ScorecardScrollView.ScorecardScrollViewDelegate {
	private static final String ID = "id";
	
	/**
	 * Without an id, the current scorecard is loaded.
	 */
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, ScorecardActivity.class);
        return intent;
    }
	
	/**
	 * The id selects a stored round's scorecard and its handicap and scoring settings.
	 */
	public static Intent createIntent(Context context, String id) {
		Intent intent = new Intent(context, ScorecardActivity.class);
		intent.putExtra(ID, id);
		return intent;
	}
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.scorecard, true);

        // get a reference to relevant views
        mContentLayout = (RelativeLayout) this.findViewById(R.id.ScorecardContentLayout);
        mVerticalScrollView = (ScrollView) this.findViewById(R.id.ScorecardVerticalScrollView);
        mInnerLayout = (LinearLayout) this.findViewById(R.id.ScorecardInnerLayout);
        mPlayerNameContainer = (LinearLayout) this.findViewById(R.id.PlayerNameContainer);
        mHoleNumbersScrollView = (HorizontalScrollView) this.findViewById(R.id.HoleNumbersScrollView);
        mHorizontalScrollView = (ScorecardScrollView) this.findViewById(R.id.ScorecardHorizontalScrollView);
        
        // Load the scorecard
        String id = getIntent().getStringExtra(ID);
		mSettings = Settings.find();
        if (id == null) {
		    mScorecard = Scorecard.find();
		    // With no id, handicap use comes from the first player of the current scorecard and
		    // the scoring type from settings. This requires at least one scorecard item.
		    mUseRoundHandicap = mScorecard.getScorecardItems()[0].getPlayer().getUseHandicap();
		    mRoundScoringType = mSettings.getScoringSystemType();
        } else {
        	mScorecard = Scorecard.find(id);
        	// With an id, both values come from that round's record.
        	mUseRoundHandicap = Round.isRoundUseHandicap(id);
        	mRoundScoringType = Round.getRoundScoreType(id);
        }

        
        mHorizontalScrollView.delegate = this;
        mCollapsed = false;
        mScorecardItems = mScorecard.getScorecardItems();
        mNumPlayers = mScorecardItems.length;
        mScoreViews = new ArrayList<View>(mNumPlayers);
        mPlayerNameBoxes = new ArrayList<RelativeLayout>(mNumPlayers);
        
        // Prevent user from scrolling hole numbers
        mHoleNumbersScrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Signal the underlying view that we've handled the event
				return true;
			}
		});
        
        // Returning true consumes the touch, so the scroll view cannot scroll while collapsed.
        mVerticalScrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Prevent scrolling if scorecard is collapsed (ie only displaying one player at this point in time)
				return mCollapsed;
			}
		});
        
        
        // Do some math to determine appropriate font size etc based on phone dimensions
        DisplayMetrics metrics = getResources().getDisplayMetrics();
    	mDensity = metrics.density;
    	
        ViewTreeObserver vto = mVerticalScrollView.getViewTreeObserver();
        // We need to wait for all measurements to be complete before we can draw our scorecard background, so listen for a change in ViewTreeObserver
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		
        	@Override
            public void onGlobalLayout() {
        		// Setup scorecard layout and background
                setupScorecards();
            }
        });
        
        TextView facilityNameTextView = (TextView) this.findViewById(R.id.FacilityNameTextView);
        TextView locationTextView = (TextView) this.findViewById(R.id.LocationTextView);
        facilityNameTextView.setText(mScorecard.getFacilityName());
		locationTextView.setText(mScorecard.getLocation());
    }
    
    private void setupScorecards() {
		int topPadding = 0;
		int totalHeight = mVerticalScrollView.getHeight() - topPadding;	
		// We need to determine a "cellsize" value - the height of each box in the scorecard
		// ideally the heights are evenly spread out over the height of whatever device we're run on
		int cellSize = (int) Math.ceil(totalHeight / 8.0);
		// The global layout listener fires on every layout pass, including passes this rebuild
		// causes. Views are rebuilt only when the cell size changes; without this check each
		// rebuild would trigger another.
		if(cellSize != mLastCellSize)
		{
			// Remove existing contents to make room for newly draw'd items
    		mPlayerNameContainer.removeAllViews();
			mContentLayout.removeAllViews();
			mHoleNumbersScrollView.removeAllViews();
			mPlayerNameBoxes.clear();
			mScoreViews.clear();

			int nameWidth = 0;
			int numHoles = 0;
			int width = mVerticalScrollView.getWidth();
			int height = mVerticalScrollView.getHeight() - topPadding;
			
			// For each player, build their score view and their name box
	        for(int playerIndex = 0; playerIndex < mNumPlayers; ++playerIndex)
	    	{
	            View scoreView = new ScorecardBuilder(this, mScorecardItems[playerIndex], width, height, cellSize, mUseRoundHandicap, mRoundScoringType);
	            numHoles = mScorecardItems[playerIndex].getHoleScores().length;
	            // Keeps the inner layout at least as tall as the scroll view when few rows are
	            // built.
	            mInnerLayout.setMinimumHeight(mVerticalScrollView.getHeight());
	            if (scoreView != null)
	            {
	            	// Score views and name boxes are appended in pairs and in row order, so the
	            	// same index finds a row in both lists during collapse and expand.
	            	mScoreViews.add(scoreView);
	            	mContentLayout.addView(scoreView);
	            	
	            	// need to set the y position manually
	            	
	            	ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)scoreView.getLayoutParams();
	            	// Each scorecard view (top/bottom) is twice as big as a cellsize so need to *2 here
	            	params.topMargin = cellSize * 2 * playerIndex + topPadding;
	            	// Manually set the height to twice the cell size
	            	// UNLESS there's only 1 player: that allows the scorecard to stretch to the right size
	            	if(mNumPlayers > 1)
	            	{
	            		params.height = cellSize * 2;
	            	}
	            	
	            	// The builder's score view carries an Integer tag with the width of its score
	            	// area. Whatever is left of the scroll view's width becomes the name column.
	            	nameWidth = mVerticalScrollView.getWidth() - (Integer)scoreView.getTag();
	            	// Each scorecard view has a player name box beside it
	                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                RelativeLayout playerLayout = (RelativeLayout) inflater.inflate(R.layout.scorecard_player_box, null);
	                playerLayout.setMinimumWidth(nameWidth);
	                playerLayout.setMinimumHeight(cellSize * 2);
	                playerLayout.setTag(Integer.valueOf(playerIndex));
	                playerLayout.setOnClickListener(onPlayerClicked);
	                TextView playerTextView = (TextView) playerLayout.findViewById(R.id.PlayerNameTextView);
	                playerTextView.setMaxWidth(nameWidth);
	            	playerTextView.setMaxHeight(cellSize * 2);
	            	playerTextView.setText(mScorecardItems[playerIndex].getPlayer().getDisplayName());
	            	
	            	LinearLayout background = (LinearLayout) playerLayout.findViewById(R.id.PlayerBoxBackground);
	            	// The background is 1dp narrower than the name column; mDensity converts dp to
	            	// pixels.
	            	background.setMinimumWidth((int)(nameWidth - 1.0*mDensity));
	            	
	            	mPlayerNameContainer.addView(playerLayout);
	            	mPlayerNameBoxes.add(playerLayout);
	            	mContentLayout.requestLayout();
	            }
	    	}
	        
	        // Handle < 4 players: fill out a view for everyone we're missing
	        if(mNumPlayers < 4 && mNumPlayers > 1)
	        {
	        	for(int ctr = mNumPlayers; ctr < 4; ++ctr)
	        	{
	        		// Empty player name box
	                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                RelativeLayout playerLayout = (RelativeLayout) inflater.inflate(R.layout.scorecard_player_box, null);
	                // Placeholder boxes get no tag or click listener, so taps on them never reach
	                // onPlayerClicked.
	                playerLayout.setMinimumHeight(cellSize * 2);
	                TextView playerTextView = (TextView) playerLayout.findViewById(R.id.PlayerNameTextView);
	            	playerTextView.setMaxHeight(cellSize * 2);
	            	playerTextView.setText("");
	            	
	            	LinearLayout background = (LinearLayout) playerLayout.findViewById(R.id.PlayerBoxBackground);
	            	// Uses the name width left by the last real player's score view, or 0 if none
	            	// was built.
	            	background.setMinimumWidth((int)(nameWidth - 1.0*mDensity));
	            	
	            	mPlayerNameContainer.addView(playerLayout);
	            	mPlayerNameBoxes.add(playerLayout);
	            	
	            	// Also add an empty placeholder score view to the content layout
	        		View scoreView = ScorecardBuilder.buildPlaceHolder(this, cellSize, numHoles);
	                
	                mContentLayout.addView(scoreView);
	                mScoreViews.add(scoreView);
	                
	                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)scoreView.getLayoutParams();
	            	// Each scorecard view (top/bottom) is twice as big as a cellsize so need to *2 here
	            	params.topMargin = cellSize * 2 * ctr + topPadding;
	        	}
	        }
	        
	        // draw a separate set of hole numbers to scroll behind the rest of the scorecard
	        ImageView holeNumbers = buildHoleNumbers(cellSize, numHoles);
	        // Offset the hole numbers past the player name column
	    	mHoleNumbersScrollView.addView(holeNumbers);
	    	// Left padding shifts the hole numbers past the name column so they line up with the
	    	// score columns.
	    	mHoleNumbersScrollView.setPadding(nameWidth, 0, 0, 0);	    	    	
	    	
	    	// And last but not least draw an imagelayout background for all the information we've been drawing
	    	buildScorecardBackground(cellSize, topPadding, nameWidth);
		}
		mLastCellSize = cellSize;
    }
    
    private void buildScorecardBackground(int cellSize, int topPadding, int nameWidth)
    {
    	Bitmap bitmap = Bitmap.createBitmap(mVerticalScrollView.getWidth(), mVerticalScrollView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		// Label text is 40% of a cell, so a 100-pixel cell gives 40-pixel text.
		int textSize = (int)(cellSize * .4);
		
		canvas.drawColor(Color.WHITE);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xFF858585);
		paint.setStrokeWidth(2);
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setTextSize(textSize);
		
		// draw the top line of the label column
		canvas.drawLine(0, topPadding, nameWidth, topPadding, paint);
		// Now draw a separator line and a label for each stat row
		int rowHeight = topPadding + 2 * cellSize;
		int[] stringIdLup = {R.string.Par, R.string.Putts, R.string.Fairways, R.string.GIR, R.string.SandShots, R.string.PenaltyStrokes};
		for(int rowCtr = 0; rowCtr < stringIdLup.length; ++rowCtr)
		{
			canvas.drawLine(0, rowHeight, nameWidth, rowHeight, paint);
			rowHeight += cellSize;

			// Labels are right-aligned 6dp inside the name column, with the baseline set so the
			// text sits near the row's middle. With a 100-pixel cell and 40-pixel text, the first
			// label row spans 200 to 300 and its baseline is 270 minus 2dp.
			canvas.drawText(Core.string(stringIdLup[rowCtr]).toUpperCase(), 
				(int)(nameWidth - 6.0*mDensity), (int)(rowHeight - cellSize/2 + textSize/2 - 2.0*mDensity), paint);
		}
		paint.setStrokeWidth(4);
		// draw a double line to separate out the names from the scores
		// really just a thick line
		canvas.drawLine(nameWidth, topPadding, nameWidth, mVerticalScrollView.getHeight(), paint);
		
		mVerticalScrollView.setBackgroundDrawable(new BitmapDrawable(bitmap));
    }
    
    private ImageView buildHoleNumbers(int cellSize, int numHoles)
    {
    	int height = (int)(20*mDensity);
    	// One cell per hole plus 1.5 cells for the OUT column. Past nine holes, three more cells
    	// hold IN and TOTAL. With a 100-pixel cell and 18 holes: 1800 + 150 + 300 = 2250.
    	int width = (int) (cellSize * numHoles + cellSize*1.5);
    	if (numHoles > 9) {
    		width = (int) (width + cellSize*3);
    	}
    	Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		
		int textSize = (int)(height*.5);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);

		// At this stage we need to draw numbers 1..n above their respective collumns		
		for(int holeNum = 0; holeNum < numHoles; ++holeNum)
		{
			int x = (holeNum * cellSize + cellSize/2);
			
			// Holes ten onward sit past the 1.5-cell OUT column.
			if (holeNum >= 9) {
				x = (int)(x + cellSize*1.5);
			}
			canvas.drawText(""+(holeNum + 1), x, (int)(height*.75), paint);
		}
		
		// Now draw out
		canvas.drawText(Core.string(R.string.OUT), (int)(9 * cellSize + cellSize*.75), (int)(height*.75), paint);
		
		if (numHoles > 9) {
			
			// Now draw in
			canvas.drawText(Core.string(R.string.IN), (int)(18 * cellSize + cellSize*2.25), (int)(height*.75), paint);
			
			// Now draw total
			canvas.drawText(Core.string(R.string.TOTAL), (int)(18 * cellSize + cellSize*3.75), (int)(height*.75), paint);
			
		}
		
		// And the bottom line
		paint.setColor(0xFF858585);
		paint.setStrokeWidth(2);
		canvas.drawLine(0, height, width, height, paint);

		ImageView v = new ImageView(this);
		v.setImageBitmap(bitmap);
		
		return v;
    }
    
    @Override
    protected void onDestroy() {
    	mPlayerNameContainer.removeAllViews();
    	mContentLayout.removeAllViews();
    	super.onDestroy();
    }
    
    private class ScorecardAnimationListener implements Animation.AnimationListener
    {
    	private View animatedView;
    	
    	public void setView(View v)
    	{
    		animatedView = v;
    	}

		@Override
		public void onAnimationStart(Animation animation) {
			// Do nothing
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			// Do nothing
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Set height to exactly what it should be (just in case there are rounding errors)
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)animatedView.getLayoutParams();
			// Each scorecard view (top/bottom) is twice as big as a cellsize so need to *2 here
			params.height = mLastCellSize * 2;
			
			// Now get rid of the temp image view
			mContentLayout.removeView(mTempImage);
			mTempImage = null;		
			
			// Now animate the score view back at 0, 0 so it's ready to draw on screen again
			Animation scoreAnim = new TranslateAnimation(0, 0, 0, 0);
			scoreAnim.setDuration(0);
			scoreAnim.setFillAfter(true);
			scoreAnim.setFillBefore(true);
			scoreAnim.setInterpolator(new DecelerateInterpolator());
			animatedView.startAnimation(scoreAnim);
		}    	
    }
    
    View.OnClickListener onPlayerClicked = new View.OnClickListener() {
    	
		@Override
		public void onClick(View v) {
			if(mNumPlayers > 1)
			{
				int index = (Integer)v.getTag();
				if(!mCollapsed)
				{
					mClickedIndex = index;
			    	// Scrolls to the top first so the collapsed row, which is moved to the top, is
			    	// in view.
			    	mVerticalScrollView.smoothScrollTo(0, 0);
			    	for(int ctr = 0; ctr < mPlayerNameBoxes.size(); ++ctr)
			    	{
			    		RelativeLayout playerbox = mPlayerNameBoxes.get(ctr);
			    		final View scoreview = mScoreViews.get(ctr);
			    		
			    		if(ctr==index)
			    		{
			    			// Take an image of the scorecard then animate that up!
			    			// This allows scrollview to do all the heavy lifting
			    			
							// Make sure player name is on top of everything
							playerbox.bringToFront();
			    			// Expand the original view to the scroll view height
			    			// so the image we take will be full size
			    			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)scoreview.getLayoutParams();
			    			// The score view is stretched to the scroll view's height before its
			    			// drawing cache is built, so the snapshot covers the full height.
			    			params.height = mVerticalScrollView.getHeight();
			    			// Now take an image of the whole thing
			    			// (must enable drawing cache first!)
			    			scoreview.setDrawingCacheEnabled(true);
			    			scoreview.buildDrawingCache();
			    			Bitmap bitmap = Bitmap.createBitmap(scoreview.getDrawingCache());
			    			// Add the image to the content layout
			    			mTempImage = new ImageView(ScorecardActivity.this);
			    			mTempImage.setImageBitmap(bitmap);
			    			// The temp image has no margins, so it is laid out at the top of the
			    			// content layout.
			    			mContentLayout.addView(mTempImage);
			    			// Move the original score view up to the top immediately
			    			Animation scoreAnim = new TranslateAnimation(0, 0, 0, -scoreview.getTop());
			    			scoreAnim.setDuration(0);
			    			scoreAnim.setFillAfter(true);
			    			scoreAnim.setFillBefore(true);
			    			scoreAnim.setInterpolator(new DecelerateInterpolator());
			    			scoreview.startAnimation(scoreAnim);
			    			// And slide the temp image up from the view's old position
			    			scoreAnim = new TranslateAnimation(0, 0, scoreview.getTop(), 0);
			    			scoreAnim.setDuration(500);
			    			scoreAnim.setFillAfter(true);
			    			scoreAnim.setFillBefore(true);
			    			scoreAnim.setInterpolator(new DecelerateInterpolator());
			    			mTempImage.startAnimation(scoreAnim);
			    		}
				    		// Every name box, including the clicked one, slides up to the top;
				    		// fill-after keeps them there once the animation ends.
				    		TranslateAnimation a = new TranslateAnimation(0, 0, 0, -playerbox.getTop());
				    		a.setDuration(500);
				    		a.setFillAfter(true);
				    		a.setFillBefore(true);
				    		a.setInterpolator(new DecelerateInterpolator());
				    		playerbox.startAnimation(a);
			    			// Only animate the score view if this isn't the clicked one: the clicked one
			    			// is represented by the temp image animated above
			    			if(ctr != index)
			    			{
					    		 a = new TranslateAnimation(0, 0, 0, -scoreview.getTop());
					    		a.setDuration(500);
					    		a.setFillAfter(true);
					    		a.setFillBefore(true);
					    		a.setInterpolator(new DecelerateInterpolator());
					    		scoreview.startAnimation(a);
					    		// Make sure scoreview is on top of everything
					    		scoreview.bringToFront();
			    			}
			    	}
			    		
			    	// While this is set, the vertical scroll view's touch listener blocks
			    	// scrolling.
			    	mCollapsed = true;
			    	// Make sure temp image is on top of everything (if it exists)
			    	if(mTempImage != null)
			    	{
			    		mTempImage.bringToFront();
			    	}
				}
				else
				{
					// When collapsed, tapping the top player box restores all players
					if(mCollapsed && v == mPlayerNameBoxes.get(0))
					{
			    		// For all the player names, scroll back down
				    	for(int ctr = 0; ctr < mPlayerNameBoxes.size(); ++ctr)
				    	{
				    		RelativeLayout playerbox = mPlayerNameBoxes.get(ctr);
				    		View scoreview = mScoreViews.get(ctr);
				    		// Animate the player names back down
				    		TranslateAnimation translate = new TranslateAnimation(0, 0, -playerbox.getTop(), 0);
				    		translate.setDuration(500);
				    		translate.setFillAfter(true);
				    		translate.setFillBefore(true);
				    		translate.setInterpolator(new DecelerateInterpolator());
				    		playerbox.startAnimation(translate);
				    		
				    		// mClickedIndex picks out the row shown by the temp image; the other
				    		// score views slide back down from the top.
				    		if(ctr != mClickedIndex)
				    		{
				    			// If this isn't the clicked one animate it down
				    			TranslateAnimation a = new TranslateAnimation(0, 0, -scoreview.getTop(), 0);
				    			a.setDuration(500);
				    			a.setFillAfter(true);
				    			a.setFillBefore(true);
				    			a.setInterpolator(new DecelerateInterpolator());
				    			scoreview.startAnimation(a);
				    			// Make sure scoreview is on top of everything
				    			scoreview.bringToFront();
				    		}
				    		else
				    		{
				    			// We've reached the clicked item. Slide the temp image down
				    			TranslateAnimation a = new TranslateAnimation(0, 0, 0, scoreview.getTop());
				    			a.setDuration(500);
				    			a.setFillAfter(true);
				    			a.setFillBefore(true);
				    			a.setInterpolator(new DecelerateInterpolator());
				    			ScorecardAnimationListener l = new ScorecardAnimationListener();
				    			l.setView(scoreview);
				    			a.setAnimationListener(l);
				    			mTempImage.startAnimation(a);				    			
				    			// Make sure temp image is on top of everything
				    			mTempImage.bringToFront();
				    		}
				    	}					
				    		
				    	mCollapsed = false;		
				    	// Make sure temp image is on top of everything
				    	if(mTempImage != null)
				    	{
				    		mTempImage.bringToFront();
				    	}
					}
				}
			}
		}
	};
	
    private int mNumPlayers;
    private ScorecardItem[] mScorecardItems;
    private ArrayList<View> mScoreViews;
    private RelativeLayout mContentLayout;
    private LinearLayout mInnerLayout;
    private LinearLayout mPlayerNameContainer;
    private ArrayList<RelativeLayout> mPlayerNameBoxes;
    private ScrollView mVerticalScrollView;
    private HorizontalScrollView mHoleNumbersScrollView;
    private ScorecardScrollView mHorizontalScrollView;
    private boolean mCollapsed;
    private Scorecard mScorecard;
    private double mDensity;
    private int mLastCellSize;
    private ImageView mTempImage;
    private int mClickedIndex;
    private boolean mUseRoundHandicap = false;
    private int mRoundScoringType;
    private Settings mSettings;

	@Override
	public void onScroll(int x, int y) {
		// Keeps the hole number strip horizontally in step with the score grid; its vertical
		// position stays 0.
		mHoleNumbersScrollView.scrollTo(x, 0);
	}
}
