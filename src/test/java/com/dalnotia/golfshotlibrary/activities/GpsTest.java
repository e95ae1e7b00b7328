/*
 * Tests the GPS screen, shot tracking, the tracking history and layup editing on hole 1 of Saguaro
 * Ridge, each starting from the support class's playSaguaroRidgeWithGps. Golfer positions come
 * from shortOfGreen, which projects a point back along the line from the green centre towards the
 * tee. fix hands that point to the shadow location manager and drains the main looper, so the
 * screen has redrawn before assertions read it. rows and distanceOf read the target list back as
 * text. shotRow and findShotRows find tracking-history rows by their Shot tag, and
 * chooseFromLongPress picks an entry of a row's long-press dialog.
 */
package com.dalnotia.golfshotlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.AppTestSupport;
import com.dalnotia.golfshotlibrary.models.Club;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.models.Shot;
import com.dalnotia.golfshotlibrary.models.TrackingHistoryHoleDataSet;
import com.dalnotia.golfshotlibrary.views.PickerView;

@RunWith(RobolectricTestRunner.class)
public class GpsTest extends AppTestSupport {

	// Saguaro Ridge hole 1 (stubs/data/courses.json): a straight hole of 371 yards to the green centre.
	private static final double[] TEE = {33.651294, -111.892762};
	private static final double[] CENTER = {33.654161, -111.891508};

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The point the given yards short of the green centre, on the line from the tee. */
	private static double[] shortOfGreen(double yards) {
		// Angular distance on a sphere of Earth's mean radius: yards become metres by 0.9144, then
		// are divided by 6371000 m, so 150 yards gives 137.16 m, about 2.153e-5 radians.
		double d = yards * 0.9144 / 6371000.0;
		double la1 = Math.toRadians(CENTER[0]), lo1 = Math.toRadians(CENTER[1]);
		double la2 = Math.toRadians(TEE[0]), lo2 = Math.toRadians(TEE[1]);
		// Initial great-circle bearing from the centre towards the tee. Moving along it approaches
		// the tee, and any distance above 371 yards ends up behind the tee.
		double b = Math.atan2(Math.sin(lo2 - lo1) * Math.cos(la2), Math.cos(la1) * Math.sin(la2) - Math.sin(la1) * Math.cos(la2) * Math.cos(lo2 - lo1));
		// Destination-point formulas: latitude first, then longitude, which depends on that new
		// latitude.
		double la = Math.asin(Math.sin(la1) * Math.cos(d) + Math.cos(la1) * Math.sin(d) * Math.cos(b));
		double lo = lo1 + Math.atan2(Math.sin(b) * Math.sin(d) * Math.cos(la1), Math.cos(d) - Math.sin(la1) * Math.sin(la));
		return new double[] {Math.toDegrees(la), Math.toDegrees(lo)};
	}

	/** A GPS fix at the point, handed by the location manager to the app's location hub. */
	private static void fix(double[] p) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(p[0]);
		l.setLongitude(p[1]);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// Runs the callbacks the fix posted, so the displayed distances are current when the
		// caller reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void assertNear(double expected, String shown) {
		// Allows one unit between the projected distance and the shown whole number. An empty or
		// non-numeric text makes parseInt throw, which fails the test.
		assertTrue(shown, Math.abs(expected - Integer.parseInt(shown)) <= 1);
	}

	/** The GPS list rows as "name|distance". */
	private static List<String> rows(Activity gps) {
		ListView list = (ListView) gps.findViewById(R.id.TargetList);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for each position, so every
			// target is read whether or not the list has laid it out.
			View row = adapter.getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.NameTextView)).getText() + "|" + ((TextView) row.findViewById(R.id.DistanceTextView)).getText());
		}
		return rows;
	}

	private static String distanceOf(List<String> rows, String name) {
		for (String row : rows) {
			// Matching on the name plus the separator keeps one name from matching a longer name
			// that begins with it. The result may be empty when a target has no distance.
			if (row.startsWith(name + "|")) return row.substring(name.length() + 1);
		}
		throw new AssertionError(name + " not in " + rows);
	}

	@Test
	public void gpsScreenShowsDistancesToTheGreenForTwoPositions() throws Exception {
		playSaguaroRidgeWithGps();
		Activity gps = launch(GPSActivity.createIntent(app()));
		assertEquals("Acquiring satellites...", text(gps, R.id.AcquiringSatellites));
		assertEquals("", text(gps, R.id.CenterOfGreenTextView));

		fix(shortOfGreen(150));
		assertEquals(View.INVISIBLE, gps.findViewById(R.id.AcquiringSatellites).getVisibility());
		// At 150 yards short, the edges at 135 and 165 put the centre midway on a 30-yard-deep
		// green.
		assertNear(150, text(gps, R.id.CenterOfGreenTextView));
		List<String> rows = rows(gps);
		assertNear(135, distanceOf(rows, "Front Edge"));
		assertNear(165, distanceOf(rows, "Back Edge"));
		// The greenside bunker is named through raw/hazard_names; the list runs from the back
		// edge down to the nearest target.
		assertTrue(rows.toString(), Integer.parseInt(distanceOf(rows, "Greenside bunker")) > 140);
		// The farthest target comes first in the list.
		assertEquals("Back Edge", rows.get(0).split("\\|")[0]);

		fix(shortOfGreen(80));
		assertNear(80, text(gps, R.id.CenterOfGreenTextView));
		assertNear(65, distanceOf(rows(gps), "Front Edge"));
	}

	@Test
	public void targetsPassedAreNotShownAndMetresFollowTheSetting() throws Exception {
		playSaguaroRidgeWithGps();
		Settings settings = Settings.find();
		// Distance type 1 is metres, as the assertions below show: 150 yards is 137.16 m, so the
		// screen must read 136 to 138.
		settings.setDistanceType(1);
		settings.save();
		fix(shortOfGreen(150));
		Activity gps = launch(GPSActivity.createIntent(app()));
		assertNear(150 * 0.9144, text(gps, R.id.CenterOfGreenTextView));
		assertNear(165 * 0.9144, distanceOf(rows(gps), "Back Edge"));
		// The 200 layup lies behind the golfer: listed without a distance.
		assertEquals("", distanceOf(rows(gps), "200 Layup"));
		// The point 100 / 0.9144 = 109.36 yards from the tee lies 371 - 109.36 = 261.64 yards
		// short of the green. With metres set, measureDistance must give 100 within half a unit.
		assertEquals(100, Round.measureDistance(TEE[0], TEE[1], shortOfGreen(371 - 100 / 0.9144)[0], shortOfGreen(371 - 100 / 0.9144)[1]), 0.5);
	}

	@Test
	public void trackedShotStoresClubDirectionAndMeasuredDistance() throws Exception {
		playSaguaroRidgeWithGps();
		fix(TEE);
		Activity gps = launch(GPSActivity.createIntent(app()));
		click(gps, R.id.TrackShotButton);
		// A point 170.5 yards short of the green lies 200.5 yards from the tee; the live shot
		// distance must read 200.
		fix(shortOfGreen(371 - 200.5));
		assertEquals("200", text(gps, R.id.ShotDistanceTextView));

		click(gps, R.id.DoneButton);
		PickerView picker = (PickerView) gps.findViewById(R.id.InputPickerView);
		List<Club> clubs = Club.findActive();
		// Column 0 is the club (the first active one) and column 1 the direction; item 1 shows as
		// Left and is stored as direction 1.
		picker.selectItem(0, 0);
		picker.selectItem(1, 1);
		click(gps, R.id.SaveButton);
		// The confirmation reads club short name, direction and yards, separated by " : ".
		assertEquals(clubs.get(0).getShortName() + " : Left : 200 Yards", alertMessage());

		List<Shot> shots = Shot.getShots(Round.getCurrentRoundId());
		assertEquals(1, shots.size());
		assertEquals(clubs.get(0).getId(), shots.get(0).getClub());
		assertEquals(1, shots.get(0).getDirection());
		assertEquals(200, shots.get(0).getYardage());
		assertEquals(1, shots.get(0).getHoleNumber());
	}

	@Test
	public void trackedShotOf499YardsPreselectsAndStores499() throws Exception {
		playSaguaroRidgeWithGps();
		fix(TEE);
		Activity gps = launch(GPSActivity.createIntent(app()));
		click(gps, R.id.TrackShotButton);
		// Behind the tee on the hole's line, 499.5 yards from it.
		fix(shortOfGreen(371 + 499.5));
		assertEquals("499", text(gps, R.id.ShotDistanceTextView));

		click(gps, R.id.DoneButton);
		PickerView picker = (PickerView) gps.findViewById(R.id.InputPickerView);
		// The distance column's index is the yardage less one (239 for 240, 249 for 250 below), so
		// 498 is 499 yards.
		assertEquals(498, picker.getSelectedItemIndex(2));
		click(gps, R.id.SaveButton);
		assertTrue(alertMessage(), alertMessage().endsWith(" : 499 Yards"));
		assertEquals(499, Shot.getShots(Round.getCurrentRoundId()).get(0).getYardage());
	}

	/** The row of the tracking history that shows the given distance. */
	private static View shotRow(Activity history, String distance) {
		List<View> found = new ArrayList<View>();
		findShotRows(history.getWindow().getDecorView(), found);
		for (View row : found) {
			if (distance.equals(((TextView) row.findViewById(R.id.ClubDistanceTextView)).getText().toString())) return row;
		}
		return null;
	}

	private static void findShotRows(View v, List<View> out) {
		// Any view tagged with a Shot counts as a row; the recursion walks the whole view tree
		// depth first.
		if (v.getTag() instanceof Shot) out.add(v);
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) findShotRows(((android.view.ViewGroup) v).getChildAt(i), out);
		}
	}

	private static void chooseFromLongPress(View row, int item) {
		row.performLongClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the long-press list edits the shot and item 1 deletes it, as the tests use
		// them.
		shadowOf(dialog).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void trackingHistoryEditsAndDeletesShots() throws Exception {
		playSaguaroRidgeWithGps();
		int club = Club.findActive().get(0).getId();
		// Two shots for the same club: direction 2 at 240 yards and direction 3 at 120 yards.
		Shot.addShot(club, 2, 240, null, null);
		Shot.addShot(club, 3, 120, null, null);
		Activity history = launch(TrackingHistoryActivity.createIntent(app()));
		assertTrue(texts(history).contains("Hole 1"));

		chooseFromLongPress(shotRow(history, "240"), 0);
		PickerView picker = (PickerView) history.findViewById(R.id.InputPickerView);
		// The editor opens on the shot's values: index 239 is 240 yards and index 2 in column 1
		// its direction.
		assertEquals(239, picker.getSelectedItemIndex(2));
		assertEquals(2, picker.getSelectedItemIndex(1));
		// Index 249 is 250 yards; saving rewrites the row and keeps the direction.
		picker.selectItem(2, 249);
		click(history, R.id.SaveButton);
		assertTrue(shotRow(history, "250") != null);

		chooseFromLongPress(shotRow(history, "120"), 1);
		assertEquals(null, shotRow(history, "120"));
		List<Shot> shots = Shot.getShots(Round.getCurrentRoundId());
		assertEquals(1, shots.size());
		assertEquals(250, shots.get(0).getYardage());
		assertEquals(2, shots.get(0).getDirection());
	}

	@Test
	public void editingAShotOf500YardsSelectsAndKeeps499() throws Exception {
		playSaguaroRidgeWithGps();
		Shot.addShot(Club.findActive().get(0).getId(), 2, 500, null, null);
		Activity history = launch(TrackingHistoryActivity.createIntent(app()));

		chooseFromLongPress(shotRow(history, "500"), 0);
		PickerView picker = (PickerView) history.findViewById(R.id.InputPickerView);
		// A stored 500 opens at index 498, which is 499 yards, the column's top; saving stores
		// 499.
		assertEquals(498, picker.getSelectedItemIndex(2));
		click(history, R.id.SaveButton);
		assertTrue(shotRow(history, "499") != null);
		assertEquals(499, Shot.getShots(Round.getCurrentRoundId()).get(0).getYardage());
	}

	@Test
	public void holeDataSetsOfOneHoleCompareEqual() {
		TrackingHistoryHoleDataSet a = new TrackingHistoryHoleDataSet();
		TrackingHistoryHoleDataSet b = new TrackingHistoryHoleDataSet();
		a.setHoleNumber(3);
		b.setHoleNumber(3);
		// Ordering follows the hole number: equal holes give 0, and hole 3 sorts before hole 7 in
		// both directions.
		assertEquals(0, a.compareTo(b));
		b.setHoleNumber(7);
		assertTrue(a.compareTo(b) < 0 && b.compareTo(a) > 0);
	}

	@Test
	public void changedLayupShowsAsTarget() throws Exception {
		playSaguaroRidgeWithGps();
		PreferenceActivity layups = (PreferenceActivity) launch(new Intent(app(), EditLayupsActivity.class));
		click(preference(layups, "Layup 1"));
		// Robolectric records the started activity without running it, so the item editor is
		// launched by hand from the recorded intent.
		ShadowActivity.IntentForResult started = shadowOf(layups).getNextStartedActivityForResult();
		PreferenceActivity item = (PreferenceActivity) launch(started.intent);
		enter(preference(item, "Distance"), "120");
		click(item, R.id.FooterBarButton0);
		// The editor's result code and intent are handed back to the layup list as its activity
		// result.
		shadowOf(layups).receiveResult(started.intent, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
		click(layups, R.id.FooterBarButton0);

		fix(shortOfGreen(200));
		Activity gps = launch(GPSActivity.createIntent(app()));
		// From 200 yards short of the green, a layup 120 yards from the green lies 80 yards ahead.
		assertNear(80, distanceOf(rows(gps), "120 Layup"));
		// No row named 100 Layup remains once Layup 1 is set to 120.
		assertFalse(rows(gps).toString().contains("100 Layup"));
	}
}
