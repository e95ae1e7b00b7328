/*
 * Fills one player's score box, either from the player's current hole score or, when a total is
 * passed, from a scorecard total. The static view fields are looked up again from the given view
 * on every bindScoreBox call, and the private helpers work on those fields, so the helpers must
 * only run after the lookups. Elements hidden in a given state are made invisible rather than
 * gone. The gross score's text size and top margin are then chosen by its digit count.
 */
package com.dalnotia.golfshotlibrary.layout;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.models.HoleScore;
import com.dalnotia.golfshotlibrary.models.PlayerScore;
import com.dalnotia.golfshotlibrary.models.ScorecardItemTotal;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;

public class PlayerScoreboxHelper {
	
	/**
	 * Views of the box bound most recently; reassigned at the start of every bindScoreBox call.
	 */
	private static TextView mNameTextView;
	private static TextView mGrossScoreTextView;
	private static TextView mPuttsTextView;
	private static TextView mNetScoreTextView;
	private static ImageView mStrokesImageView;
	private static TextView mRoundScoreTextView;
	
	public static void bindScoreBox(View view, int position, PlayerScore item) {
		bindScoreBox(view, position, item, null);
	}
	
	public static void bindScoreBox(View view, int position, PlayerScore item, ScorecardItemTotal total) {
		HoleScore holeScore = item.getHoleScore();
		Settings settings = Settings.find();
		
		mStrokesImageView = (ImageView) view.findViewById(R.id.StrokesImageView);
	    mNameTextView = (TextView) view.findViewById(R.id.NameTextView);
	    mGrossScoreTextView = (TextView) view.findViewById(R.id.GrossScoreTextView);
	    mPuttsTextView = (TextView) view.findViewById(R.id.PuttsTextView);
	    mNetScoreTextView = (TextView) view.findViewById(R.id.NetScoreTextView);
	    mRoundScoreTextView = (TextView) view.findViewById(R.id.RoundScoreTextView);
		
		View coverView = view.findViewById(R.id.CoverView);
		coverView.setVisibility(View.INVISIBLE);
		
		int score = holeScore.getGrossScore();
		int strokes = holeScore.getHandicapStrokes();
		boolean isUsingHandicap = holeScore.getIsUsingHandicap();
		
		adjustNameTextView();
		// Only the first space becomes a line break, so "Ann Lee Smith" shows as "Ann" over "Lee
		// Smith"; a name without a space stays on one line.
		mNameTextView.setText(item.getPlayer().getDisplayName().replaceFirst(" ", "\n"));
		mNameTextView.setEllipsize(TextUtils.TruncateAt.END);
		
		if(total == null) {
			// A gross score of 0 counts as no score yet: gross, putts, round and net are hidden,
			// while the strokes image depends only on handicap use.
			mGrossScoreTextView.setVisibility(getVisibility(score != 0, false));
			mPuttsTextView.setVisibility(getVisibility(score != 0 && settings.usePutts(position), true));
			mRoundScoreTextView.setVisibility(getVisibility(score != 0, false));
			mNetScoreTextView.setVisibility(getVisibility(score != 0 && isUsingHandicap, false));
			mStrokesImageView.setVisibility(getVisibility(isUsingHandicap, false));
			
			if(isUsingHandicap) {
				// Strokes of 4 or more share one badge, as do -2 or less, so 6 shows plus 4 and -3
				// shows minus 2; 0 shows even.
				if(strokes >= 4)
					mStrokesImageView.setBackgroundResource(R.drawable.strokes_plus_4);
				else if(strokes == 3)
					mStrokesImageView.setBackgroundResource(R.drawable.strokes_plus_3);
				else if(strokes == 2)
					mStrokesImageView.setBackgroundResource(R.drawable.strokes_plus_2);
				else if(strokes == 1)
					mStrokesImageView.setBackgroundResource(R.drawable.strokes_plus_1);
				else if(strokes == -1)
					mStrokesImageView.setBackgroundResource(R.drawable.strokes_minus_1);
				else if(strokes <= -2)
					mStrokesImageView.setBackgroundResource(R.drawable.strokes_minus_2);
				else
					mStrokesImageView.setBackgroundResource(R.drawable.strokes_even);
			}
			
			mGrossScoreTextView.setText(Integer.toString(holeScore.getGrossScore()));
			if(holeScore.getPickedUpBall()) {
				// A picked-up ball shows a dash in place of the putt count.
				mPuttsTextView.setText("—");
			} else {
				mPuttsTextView.setText(Integer.toString(holeScore.getPutts()));
			}
			mNetScoreTextView.setText(Integer.toString(holeScore.getNetScore()));
			mRoundScoreTextView.setText(holeScore.getRoundScore());
		} else {
			int totalScore = total.getGrossScore();
			mGrossScoreTextView.setVisibility(getVisibility((totalScore != 0), false));
			// Total rows never show putts or the strokes image; net shows only when the hole score
			// uses a handicap and the total gross is not 0.
			mPuttsTextView.setVisibility(getVisibility(false, true));
			mStrokesImageView.setVisibility(getVisibility(false, false));
			mRoundScoreTextView.setVisibility(getVisibility(totalScore != 0, false));
			mNetScoreTextView.setVisibility(getVisibility(isUsingHandicap && totalScore != 0, false));

			mGrossScoreTextView.setText(total.getGrossScore() + "");
			mNetScoreTextView.setText(total.getNetScore() + "");
			mRoundScoreTextView.setText(total.getRoundScore() + "");
		}

		adjustNetRoundScoreLayouts(mGrossScoreTextView.getText().toString());
		view.setTag(position);
	}

	private static void adjustNetRoundScoreLayouts(String text) {

	    if(text != null || text != "") {
	    	int count = text.length();
	    	
			// One digit gets 60, two digits 35, three or more 25, in sp. A single digit also gets
			// a negative top margin of 20 dp, e.g. -40 px at density 2. The other cases reset that
			// margin to zero so a reused view loses the shift. Empty text changes nothing.
			if(count >= 3) {
				((RelativeLayout.LayoutParams) mGrossScoreTextView.getLayoutParams()).setMargins(0, 0, 0, 0);
				mGrossScoreTextView.setTextSize(25f);
			} else if(count == 2) {
				((RelativeLayout.LayoutParams) mGrossScoreTextView.getLayoutParams()).setMargins(0, 0, 0, 0);
				mGrossScoreTextView.setTextSize(35f);
			} else if(count == 1) {
				mGrossScoreTextView.setTextSize(60f);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mGrossScoreTextView.getLayoutParams();
		    	int pixels = (int) -(GolfshotGPSApplication.getSharedApplication().getResources().getDisplayMetrics().density * 20);
				layoutParams.setMargins(0, pixels, 0, 0);
				mGrossScoreTextView.setLayoutParams(layoutParams);
			}
	    }
	}
	
	private static void adjustNameTextView() {
		// Widen the name text view on 1024x600 screens.
		DisplayMetrics metrics = GolfshotGPSApplication.getSharedApplication().getResources().getDisplayMetrics();
		// Matches 1024x600 pixels in either orientation; the width is 210 dp in pixels, e.g. 315
		// at density 1.5. Other screens keep the layout width.
		if ((metrics.heightPixels == 600 && metrics.widthPixels == 1024)
				|| (metrics.heightPixels == 1024 && metrics.widthPixels == 600)) {
			int pixels = (int) (metrics.density * 210.0f);
			mNameTextView.setWidth(pixels);
		}
	}

	/**
	 * INVISIBLE keeps the element's space in the layout, so the box does not shift when values
	 * appear or vanish.
	 */
	private static int getVisibility(boolean isVisible, boolean isAnimated) {
		return isVisible ? View.VISIBLE : View.INVISIBLE;
	}

}
