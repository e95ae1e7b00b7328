/*
 * Java side of scoring that lives in native code. The find methods get XML strings from native
 * calls and decode them with XStreamHelper. The setters pass their arguments straight to the
 * native side. A decode failure, including XML of the wrong type, is caught and returns null, so
 * callers must check for null.
 */
package com.dalnotia.golfshotlibrary.models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.dalnotia.golfshotlibrary.utility.L;

/**
 * A player's score on the current hole of the active round (or, from findTotals, over the
 * round). The setters write to the current hole of the player at the given index (0 = the
 * primary golfer).
 */
public class PlayerScore {

	private Player mPlayer;
	private HoleScore mHoleScore;

	public Player getPlayer() {
		return mPlayer;
	}

	public HoleScore getHoleScore() {
		return mHoleScore;
	}

	public static PlayerScore findByPlayerIndex(int playerIndex) {
		try {
			// The cast is inside the try, so XML that decodes to another type also returns null.
			return (PlayerScore) XStreamHelper.fromXML(nativeFindByPlayerIndex(playerIndex));
		} catch (Exception e) {
			L.i("PlayerScore.findByPlayerIndex failed", e);
			return null;
		}
	}

	public static List<PlayerScore> findCurrent() {
		return parseList(nativeFindCurrent());
	}

	public static List<PlayerScore> findTotals() {
		return parseList(nativeFindTotals());
	}

	private static List<PlayerScore> parseList(String xml) {
		try {
			// The XML must decode to a PlayerScore array; it is copied into an ArrayList because
			// Arrays.asList has a fixed size, so callers can add or remove items.
			return new ArrayList<PlayerScore>(Arrays.asList((PlayerScore[]) XStreamHelper.fromXML(xml)));
		} catch (Exception e) {
			L.i("PlayerScore list parse failed", e);
			return null;
		}
	}

	/**
	 * No range check on playerIndex or strokes here; the native side gets them as they are.
	 */
	public static void setScore(int playerIndex, int strokes) {
		nativeSetScore(playerIndex, strokes);
	}

	public static void setPutts(int playerIndex, int putts) {
		nativeSetPutts(playerIndex, putts);
	}

	public static void setPickedUpBall(int playerIndex, boolean pickedUpBall) {
		nativeSetPickedUpBall(playerIndex, pickedUpBall);
	}

	public static void setSandShots(int playerIndex, int sandShots) {
		nativeSetSandShots(playerIndex, sandShots);
	}

	public static void setPenaltyShots(int playerIndex, int penaltyShots) {
		nativeSetPenaltyShots(playerIndex, penaltyShots);
	}

	public static void setTeeShotClub(int playerIndex, int clubId) {
		nativeSetTeeShotClub(playerIndex, clubId);
	}

	public static void setTeeShotResult(int playerIndex, int teeShotResult) {
		nativeSetTeeShotResult(playerIndex, teeShotResult);
	}

	private static native String nativeFindByPlayerIndex(int playerIndex);
	private static native String nativeFindCurrent();
	private static native String nativeFindTotals();
	private static native void nativeSetScore(int playerIndex, int strokes);
	private static native void nativeSetPutts(int playerIndex, int putts);
	private static native void nativeSetPickedUpBall(int playerIndex, boolean pickedUpBall);
	private static native void nativeSetSandShots(int playerIndex, int sandShots);
	private static native void nativeSetPenaltyShots(int playerIndex, int penaltyShots);
	private static native void nativeSetTeeShotClub(int playerIndex, int clubId);
	private static native void nativeSetTeeShotResult(int playerIndex, int teeShotResult);
}
