/*
 * Runs the course sync activity against the stub server after registering an account in Arizona,
 * then checks the facilities and courses stored for each region. sync launches the sync screen,
 * either as the sync after registration or as a plain one, and waits until it finishes. regionId
 * and facilities read the stored region tree and facility names. Other tests change or delete
 * courses on the server between or during syncs, or pick a region to sync from the region
 * facilities list or the sync-region settings screens.
 */
package com.dalnotia.golfshotlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.widget.CheckBox;
import android.widget.EditText;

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

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends AppTestSupport {

	/**
	 * Course id of one Arizona facility that the tests delete on the server. Removing it takes the
	 * state's facility count from 5 to 4.
	 */
	private static final String COPPER_MESA = "1022F749-97DF-47E0-A0E1-18BA4DBF1AE2";

	private void sync(boolean afterRegistration) throws Exception {
		Activity sync = launch(afterRegistration
				? SyncActivity.createIntent(RuntimeEnvironment.getApplication(), true)
				: SyncActivity.createIntent(RuntimeEnvironment.getApplication()));
		waitFor(() -> sync.isFinishing());
	}

	/**
	 * Finds a child region by exact name under parentId, with 0 used for the top level of
	 * countries. A missing name fails the test with that name.
	 */
	static int regionId(int parentId, String name) {
		for (Region r : Region.findRegions(parentId)) {
			if (r.getName().equals(name)) return r.getId();
		}
		throw new AssertionError(name);
	}

	private static List<String> facilities(int regionId) {
		List<String> names = new ArrayList<String>();
		for (Facility f : Facility.findByRegionId(regionId)) names.add(f.getName());
		return names;
	}

	@Test
	public void syncAfterRegistrationStoresHomeRegionCourses() throws Exception {
		registerInArizona();
		sync(true);

		int arizona = regionId(regionId(0, "United States"), "Arizona");
		List<String> names = facilities(arizona);
		assertEquals(names.toString(), 5, names.size());
		assertTrue(names.contains("Desert Wash Golf Club"));
		// Desert Wash has two courses, and the first one returned is the 9-hole course.
		List<CourseOverview> courses = CourseOverview.findByFacility("Desert Wash Golf Club", "US", "AZ", "Tucson");
		assertEquals(2, courses.size());
		assertEquals(9, courses.get(0).getHoleCount());
	}

	@Test
	public void secondSyncAppliesChangedAndDeletedCourses() throws Exception {
		registerInArizona();
		sync(true);
		// One course is renamed and another deleted on the server. The plain sync must apply both,
		// dropping a facility (5 to 4) and renaming the course found by id.
		StubServer.modifyCourse(SAGUARO_RIDGE, "Saguaro Ridge North");
		StubServer.deleteCourse(COPPER_MESA);

		sync(false);

		int arizona = regionId(regionId(0, "United States"), "Arizona");
		List<String> names = facilities(arizona);
		assertEquals(names.toString(), 4, names.size());
		assertEquals("Saguaro Ridge North", CourseOverview.findById(SAGUARO_RIDGE).getName());
	}

	@Test
	public void courseWhoseDataNeverComesIsSkipped() throws Exception {
		registerInArizona();
		Activity sync = launch(SyncActivity.createIntent(RuntimeEnvironment.getApplication(), true));
		// Once the course list is sent (the app reads it when the main looper runs), the server
		// drops a listed course before its data is asked for.
		while (StubServer.served("FindModifiedCourses") == 0) {
			Thread.sleep(10);
		}
		StubServer.deleteCourse(COPPER_MESA);

		waitFor(() -> sync.isFinishing());
		assertEquals(4, facilities(regionId(regionId(0, "United States"), "Arizona")).size());
	}

	@Test
	public void syncBoxOnRegionFacilitiesSyncsThatRegion() throws Exception {
		registerInArizona();
		Region alberta = null;
		for (Region r : Region.findRegions(regionId(0, "Canada"))) {
			if (r.getName().equals("Alberta")) alberta = r;
		}
		Activity list = launch(RegionFacilitiesListActivity.createIntent(RuntimeEnvironment.getApplication(), alberta));
		((CheckBox) list.findViewById(R.id.SyncCheckBox)).setChecked(true);
		// Checking the box raises a confirmation dialog. Its positive button and an idle main
		// looper are needed before the list activity starts the sync screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Activity sync = launch(shadowOf(list).getNextStartedActivity());
		waitFor(() -> sync.isFinishing());
		// Only the chosen province is synced, and its single facility is stored under that
		// region's id.
		assertEquals("[Bow Valley Golf Club]", facilities(alberta.getId()).toString());
	}

	@Test
	public void regionMarkedOnRegionsScreenIsSyncedNext() throws Exception {
		registerInArizona();
		Activity account = launch(new android.content.Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
		click(preference((SettingsActivity) account, "Course Sync Regions"));
		CourseSyncSettingsActivity countries = (CourseSyncSettingsActivity) launch(shadowOf(account).getNextStartedActivity());
		((EditText) countries.findViewById(R.id.SearchBarText)).setText("cana");
		click(preference(countries, "Canada"));
		CourseSyncSettingsActivity provinces = (CourseSyncSettingsActivity) launch(shadowOf(countries).getNextStartedActivity());
		((CheckBoxPreference) preference(provinces, "Alberta")).setChecked(true);
		// Footer button 0 saves the province choice. The settings screen is then saved the same
		// way and must finish before the plain sync, which then syncs the marked region.
		click(provinces, R.id.FooterBarButton0);

		click(account, R.id.FooterBarButton0);
		waitFor(() -> account.isFinishing());
		sync(false);

		assertEquals("[Bow Valley Golf Club]", facilities(regionId(regionId(0, "Canada"), "Alberta")).toString());
	}
}
