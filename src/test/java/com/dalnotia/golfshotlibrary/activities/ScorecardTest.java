/*
 * Checks that the scorecard reached from the hole summary's options menu shows the course, the
 * golfers and, for each golfer, the strokes per hole followed by the out, in and total sums.
 * Scores are entered through the models, and the menu item titled View Scorecard is launched. The
 * ScorecardBuilder views found in its window are then drawn onto a canvas that keeps only the
 * texts of their top row.
 */
package com.dalnotia.golfshotlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import com.dalnotia.golfshotlibrary.AppTestSupport;
import com.dalnotia.golfshotlibrary.models.Player;
import com.dalnotia.golfshotlibrary.models.PlayerScore;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.utility.ScorecardBuilder;

@RunWith(RobolectricTestRunner.class)
public class ScorecardTest extends AppTestSupport {

	/** The texts a score view (two rows high) draws in its top row, the strokes, left to right. */
	private static List<String> strokesRow(ScorecardBuilder view) {
		List<String> row = new ArrayList<String>();
		// Text drawn above half the view's height counts as the strokes row; the canvas draws
		// nothing and only collects strings in call order.
		float top = view.getHeight() / 2f;
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				if (y < top) row.add(text);
			}
		};
		view.draw(canvas);
		return row;
	}

	private static void collect(View view, List<ScorecardBuilder> found) {
		if (view instanceof ScorecardBuilder) found.add((ScorecardBuilder) view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
		}
	}

	private static void score(int holeIndex, int golfer, int strokes) {
		// setScore writes to the current hole, so the round is moved to that hole first.
		Round.moveToHoleIndex(holeIndex);
		PlayerScore.setScore(golfer, strokes);
	}

	@Test
	public void scorecardShowsEachGolfersStrokesPerHoleAndTheOutInTotalSums() throws Exception {
		syncArizona();
		Round.startRound(SAGUARO_RIDGE, "Middle", "", "", 0, false);
		Player sam = Player.findById(null);
		sam.setFirstName("Sam");
		sam.setLastName("Snead");
		sam.save();
		Round.addPlayer(sam.getId(), "Middle", "");
		score(0, 0, 5);
		score(1, 0, 4);
		score(9, 0, 6);
		score(0, 1, 7);
		score(17, 1, 3);

		Activity summary = launch(HoleSummaryActivity.createIntent(RuntimeEnvironment.getApplication()));
		RoboMenu menu = new RoboMenu(summary);
		summary.onCreateOptionsMenu(menu);
		Activity scorecard = null;
		for (int i = 0; i < menu.size(); i++) {
			if ("View Scorecard".contentEquals(menu.getItem(i).getTitle())) scorecard = launch(menu.getItem(i).getIntent());
		}
		assertTrue(texts(scorecard).toString(), texts(scorecard).containsAll(List.of("Saguaro Ridge Golf Club", "Scottsdale, AZ", "Sam Snead")));

		List<ScorecardBuilder> views = new ArrayList<ScorecardBuilder>();
		collect(scorecard.getWindow().getDecorView(), views);
		assertEquals(2, views.size());
		// 18 holes (0 = not played, drawn white on white), then out, in and total.
		assertEquals("[5, 4, 0, 0, 0, 0, 0, 0, 0, 6, 0, 0, 0, 0, 0, 0, 0, 0, 9, 6, 15]", strokesRow(views.get(0)).toString());
		assertEquals("[7, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 7, 3, 10]", strokesRow(views.get(1)).toString());
	}
}
