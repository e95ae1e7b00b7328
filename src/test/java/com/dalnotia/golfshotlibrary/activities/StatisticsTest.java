/*
 * Logs in with the account whose three stored rounds are restored, opens the statistics screen
 * from the main menu and reads the figures on each page of its pager. The helpers fit together:
 * openStatistics launches the screen, page moves the pager and finds a page by the list it holds,
 * and text and rows read a label or a list's row count. filter runs the options screen and hands
 * its result back to the statistics screen. A third test registers an account with no rounds and
 * checks the empty pages. The graph screen is read through two private fields of the line graph
 * view.
 */
package com.dalnotia.golfshotlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.AppTestSupport;
import com.dalnotia.golfshotlibrary.views.StatisticsLineGraphView;

/**
 * Statistics of the three rounds the golfer@example.com account restores at login: Saguaro Ridge
 * (18 holes, 9 Mar 2024), Desert Wash (9 holes, 23 Mar 2024, played with a friend), Desert Wash (18
 * holes, 6 Apr 2024).
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest extends AppTestSupport {

	/**
	 * Pager position of page 0. page() adds the page index to it, so pages are addressed as
	 * offsets from this value rather than from 0.
	 */
	private static final int FIRST_PAGE = 1073741823;

	private StatisticsActivity openStatistics() throws Exception {
		Activity menu = launch(new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class));
		click(menu, R.id.StatisticsButton);
		// The menu click may start the next activity later, so this waits until the shadow records
		// a started intent before taking it.
		waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
		return (StatisticsActivity) launch(shadowOf(menu).getNextStartedActivity());
	}

	/** Pages to the statistics page (0 clubs ... 6 scoring) and returns it. */
	private static View page(StatisticsActivity stats, int index, int listId) {
		ViewPager pager = (ViewPager) stats.findViewById(R.id.StatisticsViewPager);
		pager.setCurrentItem(FIRST_PAGE + index);
		// waitFor with a condition that is already true, used only to let pending work run before
		// the pager's children are searched.
		waitFor(() -> true);
		// The pager keeps neighbouring pages as children too, so the page is picked by the list
		// only it contains, not by child position. If no child has that list, the test fails with
		// the page index.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(listId) != null) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("page " + index + " not shown");
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static int rows(View page, int listId) {
		return ((ListView) page.findViewById(listId)).getAdapter().getCount();
	}

	/** Options, as the golfer sets them there, then Save and the rebuilt statistics. */
	private interface OptionsChange {
		void apply(StatisticsOptionsActivity options);
	}

	/**
	 * The options screen comes from the intent the settings click started, is changed by the
	 * caller and saved through footer button 0. Its result intent is then handed to the statistics
	 * screen by hand with request code 1, because Robolectric delivers no activity result by
	 * itself. The wait lasts until the latest dialog is closed.
	 */
	private static StatisticsOptionsActivity filter(StatisticsActivity stats, OptionsChange change) throws Exception {
		click(stats, R.id.SettingsButton);
		StatisticsOptionsActivity options = (StatisticsOptionsActivity) launch(shadowOf(stats).getNextStartedActivity());
		change.apply(options);
		click(options, R.id.FooterBarButton0);
		Intent result = shadowOf(options).getResultIntent();
		stats.onActivityResult(1, Activity.RESULT_OK, result);
		waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		return options;
	}

	/**
	 * Builds a Calendar in the default time zone for the given instant. The start-date change
	 * listener takes it as the new value.
	 */
	private static Calendar day(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c;
	}

	@Test
	public void statisticsOfTheStoredRounds() throws Exception {
		loginAsGolfer();
		StatisticsActivity stats = openStatistics();

		// 45 holes: 35 driving holes (5 left, 5 right), 21 of 45 greens, 82 putts, 42 putts on the
		// 21 greens hit, 4 birdies, 19 pars, 13 bogeys, 9 doubles; 6 of 24 scrambles, no sand save.
		View clubs = page(stats, 0, R.id.StatisticsClubsListView);
		assertEquals(10, rows(clubs, R.id.StatisticsClubsListView));
		View fairways = page(stats, 1, R.id.StatisticsFairwaysListView);
		// 35 driving holes with 5 left and 5 right leave 25 hit: 25 / 35 = 71.4% shows as 71, and
		// 5 / 35 = 14.3% shows as 14 on each miss side.
		assertEquals("71", text(fairways, R.id.HitPercentageTextView));
		assertEquals("14", text(fairways, R.id.LeftPercentageTextView));
		assertEquals("14", text(fairways, R.id.RightPercentageTextView));
		assertEquals(3, rows(fairways, R.id.StatisticsFairwaysListView));
		View greens = page(stats, 2, R.id.StatisticsGreensListView);
		// Percentages show rounded to whole numbers: 21 / 45 = 46.7% shows as 47, and the 24
		// missed greens, 53.3%, show as 53.
		assertEquals("47", text(greens, R.id.HitPercentageTextView));
		assertEquals("53", text(greens, R.id.MissedPercentageTextView));
		View recovery = page(stats, 3, R.id.StatisticsRecoveryListView);
		// 6 / 24 = 25% scrambling. With no sand saves the label reads 0 rather than staying empty.
		assertEquals("25", text(recovery, R.id.ScramblingPercentageTextView));
		assertEquals("0", text(recovery, R.id.SandSavesPercentageTextView));
		View putting = page(stats, 4, R.id.StatisticsPuttingListView);
		// 82 putts / 45 holes = 1.822, shown with two decimals as 1.82. 42 putts / 21 greens =
		// 2.00.
		assertEquals("1.82", text(putting, R.id.PerHoleTextView));
		assertEquals("2.00", text(putting, R.id.PerGIRTextView));
		View pars = page(stats, 5, R.id.StatisticsParsListView);
		assertEquals("3.7", text(pars, R.id.Par3TextView));
		assertEquals("4.5", text(pars, R.id.Par4TextView));
		assertEquals("5.7", text(pars, R.id.Par5TextView));
		View scoring = page(stats, 6, R.id.StatisticsScoringListView);
		// Each score type is counted over all 45 holes: 4 / 45 = 8.9% shows as 9, 19 / 45 = 42.2%
		// as 42, 13 / 45 = 28.9% as 29, and 9 / 45 = 20%.
		assertEquals("9", text(scoring, R.id.BirdiesPercentageTextView));
		assertEquals("42", text(scoring, R.id.ParsPercentageTextView));
		assertEquals("29", text(scoring, R.id.BogiesPercentageTextView));
		assertEquals("20", text(scoring, R.id.DoubleBogiesPercentageTextView));

		// The graphs: a point per round (the clubs page: per round with tracked shots).
		click(stats, R.id.GraphButton);
		Activity graph = launch(shadowOf(stats).getNextStartedActivity());
		ViewPager pager = (ViewPager) graph.findViewById(R.id.StatisticsGraphViewPager);
		// Graph pages are addressed from wherever the pager starts, and positions start+1 to
		// start+7 are visited. Neighbours are pager children too, so one visit may record several
		// graphs; the map merges them by key.
		int start = pager.getCurrentItem();
		java.util.Map<String, Integer> points = new java.util.HashMap<String, Integer>();
		for (int i = 1; i <= 7; i++) {
			pager.setCurrentItem(start + i);
			waitFor(() -> true);
			graphPoints(pager, points);
		}
		// Seven distinct first keys prove every graph page was seen. Each graph keyed by round has
		// one data set per round, three in all.
		assertEquals(7, points.size());
		for (String key : new String[] {"fairwayhit", "gir", "scrambles", "putts", "par3", "eagles"}) {
			assertEquals(key, 3, (int) points.get(key));
		}
		assertEquals(2, (int) points.get("Wood hit"));
	}

	/** The number of data sets in each line graph the pager holds, by the graph's first key. */
	private static void graphPoints(ViewGroup pager, java.util.Map<String, Integer> points) throws Exception {
		// mData and mDataKeys are private, so they are read by reflection. A renamed field fails
		// here with NoSuchFieldException.
		Field data = StatisticsLineGraphView.class.getDeclaredField("mData");
		Field keys = StatisticsLineGraphView.class.getDeclaredField("mDataKeys");
		data.setAccessible(true);
		keys.setAccessible(true);
		for (int i = 0; i < pager.getChildCount(); i++) {
			StatisticsLineGraphView view = (StatisticsLineGraphView) pager.getChildAt(i).findViewById(R.id.LineGraphView);
			points.put(((String[]) keys.get(view))[0], ((List<?>) data.get(view)).size());
		}
	}

	@Test
	public void courseRoundsAndDateFilters() throws Exception {
		loginAsGolfer();
		StatisticsActivity stats = openStatistics();

		// Saguaro Ridge alone: 11 of 18 greens.
		filter(stats, options -> choose(preference(options, "Course"), "Saguaro Ridge Golf Club"));
		assertEquals("61", text(page(stats, 2, R.id.StatisticsGreensListView), R.id.HitPercentageTextView));
		assertEquals(1, rows(page(stats, 1, R.id.StatisticsFairwaysListView), R.id.StatisticsFairwaysListView));

		// The options screen shows the course in force; all courses, last round: the newest round,
		// Desert Wash of 6 Apr, 5 of 18 greens.
		filter(stats, options -> {
			assertEquals("Saguaro Ridge Golf Club", preference(options, "Course").getSummary().toString());
			choose(preference(options, "Course"), "All Courses");
			choose(preference(options, "Number of rounds"), "Last Round");
		});
		// 5 / 18 = 27.8% shows as 28.
		assertEquals("28", text(page(stats, 2, R.id.StatisticsGreensListView), R.id.HitPercentageTextView));

		// From and to the day of the 9-hole round, 23 Mar 2024: that round, 5 of 9 greens.
		Calendar roundDay = day(1711235400000L);
		filter(stats, options -> {
			// Only the start date is changed, by calling its change listener directly with the
			// Calendar as the new value. 5 / 9 = 55.6% shows as 56, and the greens list has one
			// row.
			Preference start = preference(options, "Start date");
			start.getOnPreferenceChangeListener().onPreferenceChange(start, roundDay);
		});
		assertEquals("56", text(page(stats, 2, R.id.StatisticsGreensListView), R.id.HitPercentageTextView));
		assertEquals(1, rows(page(stats, 2, R.id.StatisticsGreensListView), R.id.StatisticsGreensListView));
	}

	@Test
	public void noRoundsShowsEmptyPages() throws Exception {
		// A newly registered account with no rounds: percentages read 0 and 0.00 rather than
		// failing on a zero count, and the lists are empty.
		registerInArizona();
		StatisticsActivity stats = openStatistics();

		View fairways = page(stats, 1, R.id.StatisticsFairwaysListView);
		assertEquals("0", text(fairways, R.id.LeftPercentageTextView));
		assertEquals(0, rows(fairways, R.id.StatisticsFairwaysListView));
		assertEquals(0, rows(page(stats, 0, R.id.StatisticsClubsListView), R.id.StatisticsClubsListView));
		assertEquals("0.00", text(page(stats, 4, R.id.StatisticsPuttingListView), R.id.PerHoleTextView));
		// The graph screen must also open with no data. Launching it is the whole check, since any
		// exception fails the test.
		click(stats, R.id.GraphButton);
		launch(shadowOf(stats).getNextStartedActivity());
	}
}
