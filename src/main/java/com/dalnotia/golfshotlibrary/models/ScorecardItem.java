/*
 * Read-only holder for one player's scorecard row: the player, the per-hole scores and three
 * totals (in, out and overall), each returned through a getter.
 */
package com.dalnotia.golfshotlibrary.models;

/**
 * One player's line on the scorecard.
 */
public class ScorecardItem {

	private Player mPlayer;
	private HoleScore[] mHoleScores;
	private ScorecardItemTotal mInTotal;
	private ScorecardItemTotal mOutTotal;
	private ScorecardItemTotal mTotal;

	public Player getPlayer() {
		return mPlayer;
	}

	/**
	 * Returns the stored array itself, so a caller's changes to it show in this item.
	 */
	public HoleScore[] getHoleScores() {
		return mHoleScores;
	}

	public ScorecardItemTotal getInTotal() {
		return mInTotal;
	}

	public ScorecardItemTotal getOutTotal() {
		return mOutTotal;
	}

	public ScorecardItemTotal getTotal() {
		return mTotal;
	}
}
