/*
 * Read-only totals for one span of holes: gross and net score, total par, putts, sand and penalty
 * shots as counts, fairway and GIR percentages as fractions, and a round score kept as text.
 */
package com.dalnotia.golfshotlibrary.models;

/**
 * A player's totals over the front nine, the back nine or the round; percentages are fractions.
 */
public class ScorecardItemTotal {

	private int mGrossScore;
	private int mNetScore;
	/**
	 * The only score held as a String; the shown code gives no format for it.
	 */
	private String mRoundScore;
	private int mTotalPar;
	private int mPutts;
	/**
	 * Fractions, not percents, so 0.5 means half.
	 */
	private double mFairwaysHitPercentage;
	private double mGirPercentage;
	private int mSandShots;
	private int mPenaltyShots;

	public int getGrossScore() {
		return mGrossScore;
	}

	public int getNetScore() {
		return mNetScore;
	}

	public String getRoundScore() {
		return mRoundScore;
	}

	public int getTotalPar() {
		return mTotalPar;
	}

	public int getPutts() {
		return mPutts;
	}

	/**
	 * The getter says Fairway while the field says Fairways; callers use the getter name.
	 */
	public double getFairwayHitPercentage() {
		return mFairwaysHitPercentage;
	}

	public double getGirPercentage() {
		return mGirPercentage;
	}

	public int getSandShots() {
		return mSandShots;
	}

	public int getPenaltyShots() {
		return mPenaltyShots;
	}
}
