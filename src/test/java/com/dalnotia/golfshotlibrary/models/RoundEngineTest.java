/*
 * Checks the round engine's model calls against the rows they write to the app's database. rows
 * runs a query with one parameter bound to a round id, by default the current round's, and returns
 * the first column; holes and courseHandicaps build on it. The tests start rounds on synced
 * Arizona courses with several front and back choices, and add and remove golfers. They also move
 * the current hole, and edit, cancel, save again and redate a finished round.
 */
package com.dalnotia.golfshotlibrary.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dalnotia.golfshotlibrary.AppTestSupport;
import com.dalnotia.golfshotlibrary.utility.Constants;

/** The round engine's rules: the holes a round is made of, its golfers and the current hole. */
@RunWith(RobolectricTestRunner.class)
public class RoundEngineTest extends AppTestSupport {

	/**
	 * Two 9-hole courses, used as front and back nines.
	 */
	private static final String PALO_VERDE = "2FEF4072-5EC1-47BD-9AD8-975FAD4E7435";
	private static final String MESQUITE = "B3D727A1-23EB-45D2-9469-88A3DCB1D146";

	/** One row per golfer (index order): "courseHandicap" then per hole index "courseId-prefix/holeNumber/par/yardage". */
	private static List<String> rows(String sql) {
		return rows(sql, Round.getCurrentRoundId());
	}

	/**
	 * Opens its own read-only connection at the database path and closes it in finally. The SQL
	 * must hold exactly one ? placeholder, which is bound to roundId.
	 */
	private static List<String> rows(String sql, String roundId) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(Constants.DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
		List<String> rows = new ArrayList<String>();
		try (Cursor c = db.rawQuery(sql, new String[] { roundId })) {
			while (c.moveToNext()) {
				rows.add(c.getString(0));
			}
		} finally {
			db.close();
		}
		return rows;
	}

	private static List<String> holes() {
		// Only player index 0 is read. Each course id is cut to its first four characters.
		return rows("SELECT substr(rh.courseId, 1, 4) || '/' || rh.holeNumber || '/' || rh.par || '/' || rh.yardage FROM round_holes rh "
				+ "JOIN player_rounds pr ON pr.id = rh.playerRoundId WHERE pr.roundGroupId = ? AND pr.playerIndex = 0 ORDER BY rh.holeIndex");
	}

	private static List<String> courseHandicaps() {
		// Each row is a golfer's course handicap and their count of round_holes rows, such as
		// 11:18.
		return rows("SELECT pr.courseHandicap || ':' || (SELECT COUNT(*) FROM round_holes rh WHERE rh.playerRoundId = pr.id) "
				+ "FROM player_rounds pr WHERE pr.roundGroupId = ? ORDER BY pr.playerIndex");
	}

	private static void userHandicap(String text) {
		Player user = Player.findUser();
		user.setHandicapText(text);
		user.save();
	}

	@Test
	public void roundHolesFollowTheChosenCourses() throws Exception {
		syncArizona();
		userHandicap("10");

		// One 18-hole course: its holes 1-18 from the Middle tee; course handicap 10 x 120 / 113.
		Round.startRound(SAGUARO_RIDGE, "Middle", null, null, 0, true);
		assertTrue(Round.isRoundActive());
		assertEquals(18, Round.getTotalHoleCount());
		assertEquals(1, Round.getCoursesInUse());
		List<String> holes = holes();
		assertEquals("25F4/1/4/323", holes.get(0));
		assertEquals(18, holes.size());
		assertTrue(holes.get(17), holes.get(17).startsWith("25F4/18/"));
		assertEquals("[11:18]", courseHandicaps().toString());
		Round.deleteCurrent();
		assertFalse(Round.isRoundActive());

		// Two nines: the back nine's holes follow as its own 1-9, with its own tee; the handicap
		// uses the mean slope (124 + 128) / 2.
		Round.startRound(PALO_VERDE, "Middle", MESQUITE, "Forward", 1, true);
		assertEquals(18, Round.getTotalHoleCount());
		assertEquals(2, Round.getCoursesInUse());
		assertEquals(MESQUITE, Round.getCurrentBackCourseId());
		holes = holes();
		assertTrue(holes.get(8), holes.get(8).startsWith("2FEF/9/"));
		assertTrue(holes.get(9), holes.get(9).startsWith("B3D7/1/"));
		assertEquals("[11:18]", courseHandicaps().toString());
		assertEquals("Forward", Teebox.findCurrent(1).get(2).getName());
		Round.deleteCurrent();

		// One nine played once (half the handicap: 10 x 124 / 113 / 2), and played twice.
		Round.startRound(PALO_VERDE, "Middle", "", "", 0, true);
		assertEquals(9, Round.getTotalHoleCount());
		assertEquals("[5:9]", courseHandicaps().toString());
		Round.deleteCurrent();
		Round.startRound(PALO_VERDE, "Middle", PALO_VERDE, "Back", 0, true);
		assertEquals(18, Round.getTotalHoleCount());
		assertEquals(2, Round.getCoursesInUse());
		holes = holes();
		// The same nine played twice: hole 10 is that course's hole 1 again, with the same par
		// even though it is played from the Back tee.
		assertEquals(holes.get(0).split("/")[2], holes.get(9).split("/")[2]);
		assertTrue(holes.get(9), holes.get(9).startsWith("2FEF/1/"));
	}

	@Test
	public void golfersJoinAndLeaveInOrderAndTheHoleStaysOnTheRound() throws Exception {
		syncArizona();
		Round.startRound(SAGUARO_RIDGE, "Back", null, null, 0, true);
		List<String> ids = new ArrayList<String>();
		for (String name : new String[] { "Ann", "Ben", "Cy" }) {
			Player p = Player.findById(null);
			p.setFirstName(name);
			p.setLastName("Golfer");
			p.setHandicapText(name.equals("Ben") ? "20" : "0");
			p.save();
			ids.add(p.getId());
			Round.addPlayer(p.getId(), "Forward", null);
		}
		// Ben: 20 x 117 / 113 from the Forward tee.
		assertEquals("[0:18, 0:18, 21:18, 0:18]", courseHandicaps().toString());

		// Removing index 1 drops Ann and moves the later golfers down one index.
		Round.removePlayer(1);
		List<RoundPlayer> players = RoundPlayer.findAll();
		assertEquals(3, players.size());
		assertEquals("Ben Golfer", players.get(1).getName());
		assertEquals(1, players.get(1).getIndex());
		assertEquals("Cy Golfer", players.get(2).getName());
		assertEquals(2, players.get(2).getIndex());
		// Index 0 is the user and is not removed, so the count stays 3.
		Round.removePlayer(0);
		assertEquals(3, RoundPlayer.findAll().size());

		// The current hole moves within the round's holes.
		Round.moveToPreviousHole();
		Round.moveToHoleIndex(16);
		Round.moveToNextHole();
		Round.moveToNextHole();
		assertEquals("[17]", rows("SELECT currentHoleIndex FROM round_groups WHERE id = ?").toString());
		assertTrue(Round.currentHoleHasGPS());
		assertTrue(Round.currentHoleHasScorecard());
	}
	@Test
	public void anEditedRoundComesBackOnCancelAndKeepsItsEndWhenSavedAgain() throws Exception {
		syncArizona();
		Round.startRound(SAGUARO_RIDGE, "Middle", "", "", 0, false);
		String id = Round.getCurrentRoundId();
		PlayerScore.setScore(0, 5);
		// Completing the round ends it as active and records an end date, which is kept to compare
		// after a later save.
		Round.completeCurrent();
		assertFalse(Round.isRoundActive());
		String ended = rows("SELECT endDate FROM round_groups WHERE id = ?", id).toString();

		// Loading a finished round opens it for editing. Scores changed on two holes are dropped
		// on cancel, which brings back the 5.
		Round.loadById(id);
		assertTrue(Round.getIsInEditMode());
		assertTrue(Round.getIsRoundComplete());
		PlayerScore.setScore(0, 7);
		Round.moveToNextHole();
		PlayerScore.setScore(0, 4);
		Round.cancelEditCurrent();
		assertFalse(Round.getIsInEditMode());
		assertEquals(5, RoundOverview.find().get(0).getScore());

		Round.loadById(id);
		PlayerScore.setScore(0, 6);
		Round.completeCurrent();
		assertEquals(6, RoundOverview.find().get(0).getScore());
		// Saving the edit updates the score to 6 but keeps the first end date.
		assertEquals(ended, rows("SELECT endDate FROM round_groups WHERE id = ?", id).toString());

		// A new day, at the same time of day.
		Round.changeRoundDate(id, 2024, 3, 9);
		assertEquals("2024-03-09", new java.text.SimpleDateFormat("yyyy-MM-dd").format(RoundOverview.find().get(0).getDate()));
	}
}
