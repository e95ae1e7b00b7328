/*
 * Tests the hole summary screen and its score wheel: two golfers' gross, net and Stableford
 * scores, moving to the next, previous and a jumped-to hole, picked-up balls, backing out of the
 * wheel, hole notes, shot tracking while editing a completed round, and per-hole averages. summary
 * builds the activity through setup and drains the main looper. score opens a golfer's wheel,
 * turns its columns by value and saves. It then pauses and resumes the summary controller so the
 * summary rereads the saved scores before boxText renders a box as gross/putts/net/round score.
 */
package com.dalnotia.golfshotlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.AppTestSupport;
import com.dalnotia.golfshotlibrary.models.Hole;
import com.dalnotia.golfshotlibrary.models.Player;
import com.dalnotia.golfshotlibrary.models.PlayerScore;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.views.PickerItem;
import com.dalnotia.golfshotlibrary.views.PickerView;

@RunWith(RobolectricTestRunner.class)
public class HoleSummaryTest extends AppTestSupport {

	/**
	 * Saguaro Ridge from the Middle tee with the user (no handicap) and Sam (handicap 18: course
	 * handicap 18 x 120 / 113 = 19, so one stroke on every hole and two on stroke index 1).
	 */
	private static void startRoundWithSam(int scoringSystem) throws Exception {
		syncArizona();
		// Scoring system 1 gives Stableford points and 0 stroke play, as the expected round scores
		// in the tests show.
		Round.startRound(SAGUARO_RIDGE, "Middle", "", "", scoringSystem, true);
		Player sam = Player.findById(null);
		sam.setFirstName("Sam");
		sam.setLastName("Snead");
		sam.setUseHandicap(true);
		sam.setHandicapText("18");
		// Sam is saved before addPlayer, which takes his id, and joins from the Middle tee.
		sam.save();
		Round.addPlayer(sam.getId(), "Middle", "");
	}

	private static ActivityController<HoleSummaryActivity> summary() {
		ActivityController<HoleSummaryActivity> c = Robolectric.buildActivity(HoleSummaryActivity.class,
				HoleSummaryActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication())).setup();
		// setup runs the activity through create, start and resume; the idle then runs what those
		// steps posted.
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	private static View box(Activity summary, int golfer) {
		// Boxes follow player order: child 0 is the user and child 1 Sam.
		return ((ViewGroup) summary.findViewById(R.id.PlayerScoreLayout)).getChildAt(golfer);
	}

	private static String shown(View box, int id) {
		TextView view = (TextView) box.findViewById(id);
		// A hidden field reads as empty, so boxText shows which parts of a box are visible.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
	}

	/** Gross, putts, net and round score as the golfer's box shows them. */
	private static String boxText(Activity summary, int golfer) {
		View b = box(summary, golfer);
		return shown(b, R.id.GrossScoreTextView) + "/" + shown(b, R.id.PuttsTextView) + "/" + shown(b, R.id.NetScoreTextView) + "/"
				+ shown(b, R.id.RoundScoreTextView);
	}

	/** Turns the wheel's column to the item with the given value. */
	private static void turn(PickerView picker, int column, int value) {
		for (int i = 0; i < picker.getItemCount(column); i++) {
			// Items are found by their score value rather than their position, so callers pass
			// strokes or putts directly; a missing value fails the test.
			if (((PickerItem) picker.getItems(column).get(i)).getScore() == value) {
				picker.selectItem(column, i);
				// Advances the main looper 400 ms so work the wheel schedules after a selection
				// runs before the next step.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
				return;
			}
		}
		throw new AssertionError("no item " + value);
	}

	/** Taps the golfer's box: the score wheel that opens. */
	private static ScoreSelectActivity openScore(Activity summary, int golfer) throws Exception {
		box(summary, golfer).performClick();
		// The tap only records the started intent; launch then builds the wheel activity from it.
		Intent next = shadowOf(summary).getNextStartedActivity();
		return (ScoreSelectActivity) launch(next);
	}

	/** Enters strokes and putts (-1: none asked) and saves; the summary shows again. */
	private static void score(ActivityController<HoleSummaryActivity> summary, int golfer, int strokes, int putts) throws Exception {
		ScoreSelectActivity select = openScore(summary.get(), golfer);
		PickerView picker = (PickerView) select.findViewById(R.id.InputPickerView);
		turn(picker, 0, strokes);
		// A negative putts value leaves column 1 untouched.
		if (putts >= 0) turn(picker, 1, putts);
		click(select, R.id.SaveButton);
		assertTrue(select.isFinishing());
		// The wheel is a separate activity; the pause and resume make the summary reload what was
		// saved.
		summary.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scoresOfTwoGolfersShowWithNetAndStablefordPoints() throws Exception {
		startRoundWithSam(1);
		ActivityController<HoleSummaryActivity> summary = summary();
		// Hole 1: par 4, stroke index 7, 323 yards from the Middle tee.
		assertTrue(texts(summary.get()).toString(), texts(summary.get()).contains("Par 4   Hcp 7   323y"));

		// The user: a birdie with 1 putt and the drive left of the fairway.
		ScoreSelectActivity select = openScore(summary.get(), 0);
		PickerView picker = (PickerView) select.findViewById(R.id.InputPickerView);
		// Six columns here: column 0 is strokes, 1 putts and 3 the tee shot result.
		assertEquals(6, picker.getComponentCount());
		turn(picker, 0, 3);
		turn(picker, 1, 1);
		// Tee shot result 1 is the drive left of the fairway.
		turn(picker, 3, 1);
		// The fairway wheel's icons follow the tee shot results 0 Short .. 4 Long.
		assertEquals(R.drawable.score_select_short, ((PickerItem) picker.getItems(3).get(0)).getIconResource());
		assertEquals(R.drawable.score_select_long, ((PickerItem) picker.getItems(3).get(4)).getIconResource());
		click(select, R.id.SaveButton);
		summary.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// Sam: 5 strokes and 2 putts, net 4 with his stroke.
		score(summary, 1, 5, 2);

		// Stableford: birdie 3 points; Sam's net par 2 points.
		assertEquals("3/1/3/3", boxText(summary.get(), 0));
		assertEquals("5/2/4/2", boxText(summary.get(), 1));
		// The tee shot result is stored with its flag set.
		assertEquals(1, PlayerScore.findByPlayerIndex(0).getHoleScore().getTeeShotResult());
		assertTrue(PlayerScore.findByPlayerIndex(0).getHoleScore().getHasTeeShotResult());
	}

	/** The item of the options menu shown with the given title. */
	private static MenuItem menuItem(Activity activity, String title) {
		RoboMenu menu = new RoboMenu(activity);
		// The options menu is filled straight into a RoboMenu, with titles compared by content
		// since getTitle is a CharSequence.
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (title.contentEquals(menu.getItem(i).getTitle())) return menu.getItem(i);
		}
		throw new AssertionError("no menu item " + title);
	}

	@Test
	public void nextPreviousAndJumpMoveTheRoundAndTheLastHolesNextFinishes() throws Exception {
		startRoundWithSam(0);
		Settings settings = Settings.find();
		// With GPS off, moving between holes opens summary screens, which the test reads.
		settings.setEnableGPS(false);
		settings.save(false);
		ActivityController<HoleSummaryActivity> hole1 = summary();
		score(hole1, 0, 5, 2);

		click(hole1.get(), R.id.NextButton);
		Activity hole2 = follow(hole1.get());
		assertTrue(texts(hole2).toString(), texts(hole2).contains("Par 5   Hcp 3   495y"));
		// Hole 2 has no scores yet, so all four fields are empty.
		assertEquals("", boxText(hole2, 0).replace("/", ""));

		// Stroke play: the user's bogey, net of no strokes.
		click(hole2, R.id.PreviousButton);
		Activity again = follow(hole2);
		// Stroke play with no handicap: 5 on a par 4 is net 5 and a round score of +1.
		assertEquals("5/2/5/+1", boxText(again, 0));
		assertEquals(1, Hole.findCurrent().getHoleNumber());

		((RoboMenuItem) menuItem(again, "Jump to Hole")).click();
		// The jump list is zero-based, so item 17 is hole 18.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(17);
		shadowOf(Looper.getMainLooper()).idle();
		Activity hole18 = follow(again);
		assertTrue(hole18 instanceof HoleSummaryActivity);
		assertEquals(18, Hole.findCurrent().getHoleNumber());

		click(hole18, R.id.NextButton);
		// Next on the last hole starts the finish screen instead of another hole.
		assertEquals(FinishRoundActivity.class.getName(), shadowOf(hole18).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pickedUpBallScoresTheHighestCountWithoutPuttsAndDoubleBogeyPoints() throws Exception {
		startRoundWithSam(1);
		Settings settings = Settings.find();
		settings.setEnablePickedUp(true);
		settings.save(false);
		ActivityController<HoleSummaryActivity> summary = summary();

		ScoreSelectActivity select = openScore(summary.get(), 1);
		PickerView picker = (PickerView) select.findViewById(R.id.InputPickerView);
		// The strokes column's last item is the picked-up entry.
		picker.selectItem(0, picker.getItemCount(0) - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		click(select, R.id.SaveButton);
		summary.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();

		// The wheel's last count on a par 4 is 10; net 9 and the settings' double bogey points.
		assertEquals("10/\u2014/9/0", boxText(summary.get(), 1));
		assertTrue(PlayerScore.findByPlayerIndex(1).getHoleScore().getPickedUpBall());
	}

	@Test
	public void backFromTheWheelOnAnUnscoredHoleLeavesNoTeeShotSoATrackedShotBecomesIt() throws Exception {
		startRoundWithSam(0);
		Settings settings = Settings.find();
		settings.setEnableGPS(false);
		settings.save(false);
		ActivityController<HoleSummaryActivity> summary = summary();

		ScoreSelectActivity select = openScore(summary.get(), 0);
		turn((PickerView) select.findViewById(R.id.InputPickerView), 0, 6);
		// Backing out without saving leaves the hole unscored: no strokes and no tee shot result.
		select.onBackPressed();
		assertEquals(0, PlayerScore.findByPlayerIndex(0).getHoleScore().getStrokes());
		assertFalse(PlayerScore.findByPlayerIndex(0).getHoleScore().getHasTeeShotResult());

		// A shot tracked on the hole afterwards is its tee shot: the second column is the
		// direction, 4 Long.
		click(summary.get(), R.id.TrackShotButton);
		PickerView picker = (PickerView) summary.get().findViewById(R.id.InputPickerView);
		// Column 1 of the tracking picker is the direction; item 4 is Long.
		picker.selectItem(1, 4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		click(summary.get(), R.id.SaveButton);
		assertTrue(PlayerScore.findByPlayerIndex(0).getHoleScore().getHasTeeShotResult());
		assertEquals(4, PlayerScore.findByPlayerIndex(0).getHoleScore().getTeeShotResult());
	}

	/** Taps the button shown with the given text. */
	private static void press(Activity activity, String text) {
		// getTouchables collects every touchable view in the window, and the first Button whose
		// text matches is clicked.
		for (View v : activity.getWindow().getDecorView().getTouchables()) {
			if (v instanceof Button && text.contentEquals(((Button) v).getText())) {
				v.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	@Test
	public void holeNoteIsSavedAndShownAgainOnItsHoleOnly() throws Exception {
		syncArizona();
		Round.startRound(SAGUARO_RIDGE, "Middle", "", "", 0, false);
		ActivityController<HoleSummaryActivity> summary = summary();

		Activity note = launch(menuItem(summary.get(), "Add a note").getIntent());
		assertTrue(texts(note).contains("Hole 1 Note"));
		((EditText) note.findViewById(R.id.NotesEditText)).setText("  Aim left of the bunker ");
		press(note, "Save");
		assertTrue(note.isFinishing());

		Activity again = launch(menuItem(summary.get(), "Add a note").getIntent());
		assertEquals("Aim left of the bunker", ((EditText) again.findViewById(R.id.NotesEditText)).getText().toString());
		// menuItem rebuilds the menu on each call, so this note intent follows the round's new
		// current hole.
		Round.moveToNextHole();
		Activity hole2 = launch(menuItem(summary.get(), "Add a note").getIntent());
		assertTrue(texts(hole2).contains("Hole 2 Note"));
		assertEquals("", ((EditText) hole2.findViewById(R.id.NotesEditText)).getText().toString());
	}

	@Test
	public void trackShotOnARoundOpenedForEditingUsesTheSummarysPickerEvenWithGpsOn() throws Exception {
		syncArizona();
		Round.startRound(SAGUARO_RIDGE, "Middle", "", "", 0, false);
		String id = Round.getCurrentRoundId();
		// Completing the round and loading it by id opens it for editing while GPS stays enabled.
		Round.completeCurrent();
		Round.loadById(id);
		assertTrue(Settings.find().getEnableGPS());
		ActivityController<HoleSummaryActivity> summary = summary();

		// No GPS or aerial screen while editing: shot tracking stays on this screen.
		click(summary.get(), R.id.TrackShotButton);
		assertEquals(View.VISIBLE, summary.get().findViewById(R.id.InputPickerView).getVisibility());
		assertTrue(!summary.get().isFinishing());
	}

	@Test
	public void theUsersAveragesOnAHoleComeFromHisCompletedRoundsThere() throws Exception {
		syncArizona();
		// Each row is strokes, putts and tee shot result on hole 1. The score average is (5 + 4) /
		// 2 = 4.5 and the putts average (2 + 2) / 2 = 2.0.
		int[][] rounds = { { 5, 2, 2 }, { 4, 2, 1 } };
		for (int[] r : rounds) {
			Round.startRound(SAGUARO_RIDGE, "Middle", "", "", 0, false);
			PlayerScore.setScore(0, r[0]);
			PlayerScore.setPutts(0, r[1]);
			PlayerScore.setTeeShotResult(0, r[2]);
			Round.completeCurrent();
		}
		// A round from a different tee still shows averages from the two Middle-tee rounds on this
		// hole.
		Round.startRound(SAGUARO_RIDGE, "Back", "", "", 0, false);

		// Fairway hit once in two, green in regulation (4 less 2 putts on a par 4) once in two.
		View user = box(summary().get(), 0);
		assertEquals("50%", shown(user, R.id.FairwayHitPercentageTextView));
		// Green in regulation means strokes less putts at most par less 2: 5 - 2 = 3 misses and 4
		// - 2 = 2 hits, so 50%.
		assertEquals("50%", shown(user, R.id.GIRPercentageTextView));
		assertEquals("4.5", shown(user, R.id.ScorePercentageTextView));
		assertEquals("2.0", shown(user, R.id.PuttsPercentageTextView));
	}
}
