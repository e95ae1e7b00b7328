/*
 * Read-only holder of one hole's score fields. Nothing in the class sets them, so they keep Java
 * defaults (0, false, null) unless filled from outside. The only derived value is getParScore.
 */
package com.dalnotia.golfshotlibrary.models;

/**
 * One player's score on one hole, read from the scorecard XML.
 */
public class HoleScore {

	private int mStrokes;
	private int mGrossScore;
	private String mRoundScore;
	private int mNetScore;
	private boolean mIsUsingHandicap;
	private int mHandicapStrokes;
	private int mPutts;
	private int mSandShots;
	private int mPenaltyShots;
	private boolean mHasTeeShotResult;
	private int mTeeShotResult;
	private int mTeeShotClub;
	private boolean mPickedUpBall;
	private boolean mHasGir;
	private boolean mGir;
	private int mPar;

	public int getStrokes() {
		return mStrokes;
	}

	public int getGrossScore() {
		return mGrossScore;
	}

	public String getRoundScore() {
		return mRoundScore;
	}

	public int getNetScore() {
		return mNetScore;
	}

	public boolean getIsUsingHandicap() {
		return mIsUsingHandicap;
	}

	public int getHandicapStrokes() {
		return mHandicapStrokes;
	}

	public int getPutts() {
		return mPutts;
	}

	public int getSandShots() {
		return mSandShots;
	}

	public int getPenaltyShots() {
		return mPenaltyShots;
	}

	public boolean getHasTeeShotResult() {
		return mHasTeeShotResult;
	}

	public int getTeeShotResult() {
		return mTeeShotResult;
	}

	public int getTeeShotClub() {
		return mTeeShotClub;
	}

	public boolean getPickedUpBall() {
		return mPickedUpBall;
	}

	public boolean getHasGir() {
		return mHasGir;
	}

	public boolean getGir() {
		return mGir;
	}

	public int getPar() {
		return mPar;
	}

	/**
	 * Strokes over par (negative under par).
	 */
	public int getParScore() {
		// Uses raw strokes, not the gross or net score: 5 strokes on a par 4 gives 1, and 3 gives
		// -1.
		return mStrokes - mPar;
	}
}
