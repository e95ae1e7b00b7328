/*
 * Each test reaches the screens through real taps. rows reads a list's adapter into item names,
 * tap finds a name's position, clicks that row and launches any activity it started, and
 * dialogButton answers the latest alert. browseArizona chains these through the country and state
 * lists after syncing. The course id constants are what Round must report as the front and back
 * course once a round starts.
 */
package com.dalnotia.golfshotlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.AppTestSupport;
import com.dalnotia.golfshotlibrary.models.CourseOverview;
import com.dalnotia.golfshotlibrary.models.Facility;
import com.dalnotia.golfshotlibrary.models.Region;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.models.Teebox;

/** Play Golf: find a course (nearby, browse, recent), pick courses, tee boxes and scoring, start the round. */
@RunWith(RobolectricTestRunner.class)
public class PlayGolfTest extends AppTestSupport {

	private static final String PALO_VERDE = "2FEF4072-5EC1-47BD-9AD8-975FAD4E7435";
	private static final String MESQUITE = "B3D727A1-23EB-45D2-9469-88A3DCB1D146";
	private static final String OCOTILLO = "6C1E93D0-4B7A-4F2E-9D35-A8F0B2C71E64";

	/** The shown rows of a list, by the name of their item. */
	static List<String> rows(Activity activity, int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		List<String> names = new ArrayList<String>();
		// A list with no adapter yields an empty list instead of failing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			names.add(name(list.getAdapter().getItem(i)));
		}
		return names;
	}

	private static String name(Object item) {
		if (item instanceof Facility) return ((Facility) item).getName();
		if (item instanceof Region) return ((Region) item).getName();
		if (item instanceof CourseOverview) return ((CourseOverview) item).getName();
		// Any item that is not a Facility, Region or CourseOverview is cast to Teebox, so an
		// unknown item type throws ClassCastException.
		return ((Teebox) item).getName();
	}

	/** Taps the row showing the named item and returns the activity it starts (null when none). */
	static Activity tap(Activity activity, int listId, String name) throws Exception {
		ListView list = (ListView) activity.findViewById(listId);
		int position = rows(activity, listId).indexOf(name);
		// The failure message lists the rows shown, so a missing name reports what was there.
		assertTrue(name + " in " + rows(activity, listId), position >= 0);
		shadowOf(list).populateItems();
		// populateItems lays out the row views. The child index subtracts the first visible
		// position because children exist only for rows on screen: position 7 with row 5 first
		// visible is child 2.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		// Idling lets the click's posted work run before the started intent is read; a tap that
		// only opens a dialog starts nothing and returns null.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : launch(next);
	}

	static void dialogButton(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		// Idling after the click runs whatever the dialog's answer posts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String title(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** After the sync, Play Golf's Browse tab down to Arizona's facilities. */
	private static Activity browseArizona() throws Exception {
		syncArizona();
		Activity nearby = launch(NearbyFacilitiesListActivity.createIntent(RuntimeEnvironment.getApplication()));
		click(nearby, R.id.BrowseButton);
		Activity countries = launch(shadowOf(nearby).getNextStartedActivity());
		Activity states = tap(countries, R.id.FacilitiesListView, "United States");
		Activity arizona = tap(states, R.id.FacilitiesListView, "Arizona");
		return arizona;
	}

	@Test
	public void nearbyListsClosestFirstAndAFilteredTapOpensThatFacility() throws Exception {
		syncArizona();
		Activity menu = launch(MainMenuActivity.createIntent(RuntimeEnvironment.getApplication()));
		click(menu, R.id.PlayGolfButton);
		Activity nearby = launch(shadowOf(menu).getNextStartedActivity());
		assertEquals(NearbyFacilitiesListActivity.class, nearby.getClass());

		// A fix in north Scottsdale.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// The five rows appear only after this fix arrives, ordered by distance from it.
		fix.setLatitude(33.60);
		fix.setLongitude(-111.90);
		fix.setTime(System.currentTimeMillis());
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).simulateLocation(fix);
		waitFor(() -> rows(nearby, R.id.FacilitiesListView).size() == 5);
		assertEquals("[Saguaro Ridge Golf Club, Copper Mesa Golf Course, Desert Wash Golf Club, Ponderosa Pines Golf Club, "
				+ "Ocotillo Flats Golf Club]",
				rows(nearby, R.id.FacilitiesListView).toString());

		((EditText) nearby.findViewById(R.id.SearchBarText)).setText("desert");
		// Typing lowercase desert still keeps the facility whose name starts with Desert, so the
		// filter ignores case.
		waitFor(() -> rows(nearby, R.id.FacilitiesListView).size() == 1);
		Activity courses = tap(nearby, R.id.FacilitiesListView, "Desert Wash Golf Club");
		assertEquals(CourseListActivity.class, courses.getClass());
		assertEquals("Desert Wash Golf Club", title(courses, R.id.Title));
		assertEquals("[Mesquite, Palo Verde]", rows(courses, R.id.CourseList).toString());
	}

	@Test
	public void browsedTwoNinesWithModifiedStablefordStartTheRoundAndShowItInRecent() throws Exception {
		Activity arizona = browseArizona();
		assertEquals(RegionFacilitiesListActivity.class, arizona.getClass());
		Activity courses = tap(arizona, R.id.FacilitiesListView, "Desert Wash Golf Club");

		// A nine played as 18 with the other nine: front Palo Verde, back Mesquite.
		assertEquals(null, tap(courses, R.id.CourseList, "Palo Verde"));
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(null, shadowOf(courses).getNextStartedActivity());
		Activity frontTees = tap(courses, R.id.CourseList, "Mesquite");
		// The first nine tapped becomes the front nine on the tee box screen, and the second
		// becomes the back nine.
		assertEquals("Front Nine (Palo Verde)", title(frontTees, R.id.Subtitle));
		assertEquals("[Back, Middle, Forward]", rows(frontTees, R.id.TeeboxList).toString());
		Activity backTees = tap(frontTees, R.id.TeeboxList, "Middle");
		assertEquals("Back Nine (Mesquite)", title(backTees, R.id.Subtitle));
		ScoringOptionsActivity options = (ScoringOptionsActivity) tap(backTees, R.id.TeeboxList, "Forward");

		choose(preference(options, "Scoring system"), "Stableford");
		choose(preference(options, "Stableford points"), "Modified");
		// Choosing Modified opens the points editor; the Birdie value entered there reaches
		// Settings when its footer button is pressed.
		Activity points = launch(shadowOf(options).getNextStartedActivity());
		enter(preference((ModifyStablefordPointsActivity) points, "Birdie"), "4");
		click(points, R.id.FooterBarButton0);
		assertTrue(points.isFinishing());
		assertEquals(4, Settings.find().getBirdie());

		click(options, R.id.FooterBarButton0);
		assertTrue(Round.isRoundActive());
		assertEquals(PALO_VERDE, Round.getCurrentFrontCourseId());
		assertEquals(MESQUITE, Round.getCurrentBackCourseId());
		assertEquals(18, Round.getTotalHoleCount());
		// Stableford is recorded as score type 1 for the new round.
		assertEquals(1, Round.getRoundScoreType(Round.getCurrentRoundId()));
		// The golfer list opens over the main menu.
		Activity golfers = launch(shadowOf(options).getNextStartedActivity());
		// Two activities were started, and this second call takes the main menu intent after the
		// golfer list's.
		assertEquals(MainMenuActivity.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
		assertEquals(RoundPlayerListActivity.class, golfers.getClass());
		// The first slot holds the stored user's full name and the second a numbered placeholder.
		assertEquals("Robin Lee", title(golfers, R.id.Player1TextView));
		assertEquals("Golfer 2", title(golfers, R.id.Player2TextView));

		Activity recent = launch(RecentFacilitiesListActivity.createIntent(RuntimeEnvironment.getApplication()));
		// Starting the round puts the facility in the Recent list.
		assertEquals("[Desert Wash Golf Club]", rows(recent, R.id.FacilitiesListView).toString());
	}

	@Test
	public void scoringOptionsShowTheStablefordPointsInUse() throws Exception {
		syncArizona();
		Intent intent = ScoringOptionsActivity.createIntent(RuntimeEnvironment.getApplication(), "Saguaro Ridge Golf Club", "Saguaro Ridge",
				SAGUARO_RIDGE, "Middle", "", "");
		ScoringOptionsActivity options = (ScoringOptionsActivity) launch(intent);
		choose(preference(options, "Scoring system"), "Stableford");
		choose(preference(options, "Stableford points"), "Modified");
		Activity points = launch(shadowOf(options).getNextStartedActivity());
		enter(preference((ModifyStablefordPointsActivity) points, "Birdie"), "4");
		click(points, R.id.FooterBarButton0);

		// Relaunching the same intent shows that Modified is remembered once Stableford is chosen
		// again.
		ScoringOptionsActivity again = (ScoringOptionsActivity) launch(intent);
		choose(preference(again, "Scoring system"), "Stableford");
		assertEquals("modified", ((ListPreference) preference(again, "Stableford points")).getValue());
		choose(preference(again, "Stableford points"), "Standard");

		ScoringOptionsActivity third = (ScoringOptionsActivity) launch(intent);
		choose(preference(third, "Scoring system"), "Stableford");
		// Switching back to Standard is remembered too, and Settings then reports a birdie of 3,
		// not the 4 entered earlier.
		assertEquals("standard", ((ListPreference) preference(third, "Stableford points")).getValue());
		assertEquals(3, Settings.find().getBirdie());
	}

	@Test
	public void eighteenHolesAtAFacilityWithOneNinePlayItTwice() throws Exception {
		Activity arizona = browseArizona();
		Activity courses = tap(arizona, R.id.FacilitiesListView, "Ocotillo Flats Golf Club");
		assertEquals("[Ocotillo]", rows(courses, R.id.CourseList).toString());

		// 18 holes on the only nine goes straight on with it as front and back nine.
		assertEquals(null, tap(courses, R.id.CourseList, "Ocotillo"));
		dialogButton(AlertDialog.BUTTON_POSITIVE);
		// Unlike the two-nine case, the positive answer here starts the tee box screen at once.
		Activity frontTees = launch(shadowOf(courses).getNextStartedActivity());
		assertEquals("Front Nine (Ocotillo)", title(frontTees, R.id.Subtitle));
		Activity backTees = tap(frontTees, R.id.TeeboxList, "Back");
		assertEquals("Back Nine (Ocotillo)", title(backTees, R.id.Subtitle));
		Activity options = tap(backTees, R.id.TeeboxList, "Middle");

		click(options, R.id.FooterBarButton0);
		assertTrue(Round.isRoundActive());
		assertEquals(18, Round.getTotalHoleCount());
		assertEquals(OCOTILLO, Round.getCurrentFrontCourseId());
		// Both halves of the round point at the same course id.
		assertEquals(OCOTILLO, Round.getCurrentBackCourseId());
	}
}
