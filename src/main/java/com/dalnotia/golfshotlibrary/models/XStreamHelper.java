/*
 * Builds a lazily created XStream instance that maps scorecard XML onto the model classes, and
 * deserialises XML strings with it. fromXML always goes through getXStream. On its first call,
 * getXStream registers a 1/0 boolean converter plus class and field aliases, then caches the
 * instance in a static field for later calls. The caller receives a plain Object and must cast it
 * to the type of the root element, such as Scorecard.
 */
package com.dalnotia.golfshotlibrary.models;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.basic.BooleanConverter;

public class XStreamHelper {

	private static XStream mXstream;



	/**
	 * The root element's alias picks the class: a scorecard root yields a Scorecard, and a
	 * holeScores root yields a HoleScore array.
	 */
	public static Object fromXML(String xml) {
		return getXStream().fromXML(xml);
	}

	private static XStream getXStream() {

		// Configuration runs once; later calls reuse the cached instance.
		if (mXstream != null) {
			return mXstream;
		}

		XStream xstream = new XStream();

		// BooleanConverter.BINARY reads boolean fields written as 1 and 0, so <isUser>1</isUser>
		// becomes true.
		xstream.registerConverter(BooleanConverter.BINARY);


		// Scorecard
		xstream.alias("holeScores", HoleScore[].class);

		xstream.alias("holeScore", HoleScore.class);
		// Field aliases map element names onto the m-prefixed private fields and apply only within
		// the named class, so grossScore can serve both HoleScore and ScorecardItemTotal.
		xstream.aliasField("strokes", HoleScore.class, "mStrokes");
		xstream.aliasField("grossScore", HoleScore.class, "mGrossScore");
		xstream.aliasField("roundScore", HoleScore.class, "mRoundScore");
		xstream.aliasField("netScore", HoleScore.class, "mNetScore");
		xstream.aliasField("isUsingHandicap", HoleScore.class, "mIsUsingHandicap");
		xstream.aliasField("handicapStrokes", HoleScore.class, "mHandicapStrokes");
		xstream.aliasField("putts", HoleScore.class, "mPutts");
		xstream.aliasField("sandShots", HoleScore.class, "mSandShots");
		xstream.aliasField("penaltyShots", HoleScore.class, "mPenaltyShots");
		xstream.aliasField("hasTeeShotResult", HoleScore.class, "mHasTeeShotResult");
		xstream.aliasField("teeShotResult", HoleScore.class, "mTeeShotResult");
		xstream.aliasField("teeShotClub", HoleScore.class, "mTeeShotClub");
		xstream.aliasField("pickedUpBall", HoleScore.class, "mPickedUpBall");
		xstream.aliasField("hasGir", HoleScore.class, "mHasGir");
		xstream.aliasField("gir", HoleScore.class, "mGir");
		xstream.aliasField("par", HoleScore.class, "mPar");

		// Array aliases let a container element be read as a typed array whose children use the
		// single-item alias.
		xstream.alias("players", Player[].class);

		xstream.alias("player", Player.class);
		xstream.aliasField("id", Player.class, "mId");
		xstream.aliasField("displayName", Player.class, "mDisplayName");
		xstream.aliasField("firstName", Player.class, "mFirstName");
		xstream.aliasField("lastName", Player.class, "mLastName");
		xstream.aliasField("nickname", Player.class, "mNickname");
		xstream.aliasField("email", Player.class, "mEmail");
		xstream.aliasField("gender", Player.class, "mGender");
		xstream.aliasField("useHandicap", Player.class, "mUseHandicap");
		xstream.aliasField("handicap", Player.class, "mHandicap");
		xstream.aliasField("deviceId", Player.class, "mDeviceId");
		xstream.aliasField("profilePhotoURL", Player.class, "mProfilePhotoURL");
		xstream.aliasField("isUser", Player.class, "mIsUser");
		xstream.aliasField("isHistorical", Player.class, "mIsHistorical");

		xstream.alias("playerScores", PlayerScore[].class);

		xstream.alias("playerScore", PlayerScore.class);
		xstream.aliasField("player", PlayerScore.class, "mPlayer");
		xstream.aliasField("holeScore", PlayerScore.class, "mHoleScore");

		xstream.alias("scorecard", Scorecard.class);
		xstream.aliasField("facilityName", Scorecard.class, "mFacilityName");
		xstream.aliasField("location", Scorecard.class, "mLocation");
		xstream.aliasField("scorecardItems", Scorecard.class, "mScorecardItems");

		xstream.alias("scorecardItem", ScorecardItem.class);
		xstream.alias("scorecardItems", ScorecardItem[].class);
		xstream.aliasField("player", ScorecardItem.class, "mPlayer");
		xstream.aliasField("holeScores", ScorecardItem.class, "mHoleScores");
		xstream.aliasField("inTotal", ScorecardItem.class, "mInTotal");
		xstream.aliasField("outTotal", ScorecardItem.class, "mOutTotal");
		xstream.aliasField("total", ScorecardItem.class, "mTotal");

		// Three element names resolve to ScorecardItemTotal, matching the inTotal, outTotal and
		// total field aliases of ScorecardItem above.
		xstream.alias("inTotal", ScorecardItemTotal.class);
		xstream.alias("outTotal", ScorecardItemTotal.class);
		xstream.alias("total", ScorecardItemTotal.class);
		xstream.aliasField("grossScore", ScorecardItemTotal.class, "mGrossScore");
		xstream.aliasField("netScore", ScorecardItemTotal.class, "mNetScore");
		xstream.aliasField("roundScore", ScorecardItemTotal.class, "mRoundScore");
		xstream.aliasField("totalPar", ScorecardItemTotal.class, "mTotalPar");
		xstream.aliasField("putts", ScorecardItemTotal.class, "mPutts");
		xstream.aliasField("fairwaysHitPercentage", ScorecardItemTotal.class, "mFairwaysHitPercentage");
		xstream.aliasField("girPercentage", ScorecardItemTotal.class, "mGirPercentage");
		xstream.aliasField("sandShots", ScorecardItemTotal.class, "mSandShots");
		xstream.aliasField("penaltyShots", ScorecardItemTotal.class, "mPenaltyShots");

		// Stored only after every alias is registered, so a cached instance is fully configured.
		mXstream = xstream;

		return mXstream;
	}

}
