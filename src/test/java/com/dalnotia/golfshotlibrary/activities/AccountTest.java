/*
 * Robolectric tests of the Account screen and the screens it opens. Each test first sets up an
 * account, either locally with registerInArizona or through the server with loginAsGolfer. It then
 * opens SettingsActivity and drives preferences by their shown titles. Finally it checks stored
 * settings, clubs, handicaps, server records or the intents that screens start. A screen is
 * reached only by taking the next started intent and launching it. Each getNextStartedActivity
 * call removes one intent from the queue, so the order of clicks and opens matters.
 */
package com.dalnotia.golfshotlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.AppTestSupport;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.Club;
import com.dalnotia.golfshotlibrary.models.CourseOverview;
import com.dalnotia.golfshotlibrary.models.Player;
import com.dalnotia.golfshotlibrary.models.PlayerScore;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.Settings;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestSupport {

	/**
	 * Launches the Account screen directly, without going through the main menu.
	 */
	private static SettingsActivity openAccount() throws Exception {
		return (SettingsActivity) launch(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
	}

	/** Taps an entry of the Account screen and opens the screen it starts. */
	private static Activity open(SettingsActivity account, String title) throws Exception {
		// The row's click listener must queue an activity start; launch takes the intent that this
		// click queued.
		click(preference(account, title));
		return launch(shadowOf(account).getNextStartedActivity());
	}

	@Test
	public void accountAndStarMenuOpenTheirEntries() throws Exception {
		registerInArizona();
		// The same Account activity stays open, and each open call starts the next entry's screen
		// from it.
		SettingsActivity account = openAccount();
		assertEquals(PlayerSettingsActivity.class, open(account, "Player Settings").getClass());
		assertEquals(ScoreSettingsActivity.class, open(account, "Score Settings").getClass());
		assertEquals(EditClubSetActivity.class, open(account, "Club Set").getClass());
		assertEquals(SocialNetworkSettingsActivity.class, open(account, "Social Networks").getClass());
		assertEquals(HelpViewActivity.class, open(account, "User Guide").getClass());

		// The star menu's buttons are only checked by the intent each one queues; none of these
		// targets is launched.
		Activity star = launch(StarActivity.createIntent(RuntimeEnvironment.getApplication()));
		click(star, R.id.userGuideButton);
		assertEquals(UserGuidePdfViewActivity.class.getName(), shadowOf(star).getNextStartedActivity().getComponent().getClassName());
		click(star, R.id.sendFeedbackButton);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(star).getNextStartedActivity().getAction());
		click(star, R.id.rateUsInAppStoreButton);
		assertEquals("market", shadowOf(star).getNextStartedActivity().getData().getScheme());
		click(star, R.id.likeUsOnFacebookButton);
		assertEquals(Intent.ACTION_VIEW, shadowOf(star).getNextStartedActivity().getAction());
		click(star, R.id.sendLinkButton);
		assertNotNull(shadowOf(star).getNextStartedActivity());
	}

	@Test
	public void metresShowInClubAveragesAndTeesAndSyncReachesServer() throws Exception {
		// loginAsGolfer restores the account's rounds and shots from the server, and the averages
		// below depend on them.
		loginAsGolfer();
		SettingsActivity account = openAccount();
		ScoreSettingsActivity score = (ScoreSettingsActivity) open(account, "Score Settings");
		// choose runs the preference's change listener before it stores the value, as the dialog
		// would.
		choose(preference(score, "Unit of distance"), "Meters / Kilometers");
		// The footer's first button saves Score Settings and closes it at once, so no wait is
		// needed here.
		click(score, R.id.FooterBarButton0);
		assertTrue(score.isFinishing());

		// The driver's 13 restored shots average 259.6 yards: 237 metres.
		Activity averages = launch(ClubAveragesActivity.createIntent(RuntimeEnvironment.getApplication()));
		// The number and its unit are separate text views, so each is matched as a whole text.
		assertTrue(texts(averages).contains("237"));
		assertTrue(texts(averages).contains("M"));
		Activity tees = launch(TeeboxListActivity.createIntent(RuntimeEnvironment.getApplication(), "Saguaro Ridge Golf Club",
				CourseOverview.findById(SAGUARO_RIDGE), null));
		// Tee lengths must end in a metre unit, with digits and optional thousands commas, and no
		// yard figure may remain.
		assertTrue(texts(tees).stream().anyMatch(t -> t.matches("[\\d,]+ m")));
		assertFalse(texts(tees).stream().anyMatch(t -> t.matches("[\\d,]+ y")));

		// The Account screen's footer button closes it and starts a sync, which carries the new
		// unit to the server's account settings.
		click(account, R.id.FooterBarButton0);
		waitFor(() -> account.isFinishing());
		assertEquals(SyncActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
		// The server records the unit under distanceUnit as the chosen entry's text.
		assertEquals("Meters / Kilometers", StubServer.findAccountSetting("golfer@example.com", "distanceUnit"));
	}

	@Test
	public void scoreSettingsOpenAndSaveWithUnknownStoredValues() throws Exception {
		registerInArizona();
		Settings settings = Settings.find();
		// 7 and 9 are stored values that no list entry shows; the screen must still open and save
		// with them.
		settings.setDistanceType(7);
		settings.setPrimaryGolferScoringType(9);
		settings.save(false);

		ScoreSettingsActivity score = (ScoreSettingsActivity) open(openAccount(), "Score Settings");
		choose(preference(score, "Unit of distance"), "Meters / Kilometers");
		click(score, R.id.FooterBarButton0);
		// Choosing Meters / Kilometers stores distance type 1, which replaces the unmatched 7.
		assertEquals(1, Settings.find().getDistanceType());
	}

	@Test
	public void uncheckedClubLeavesTheShotTrackingClubs() throws Exception {
		registerInArizona();
		EditClubSetActivity clubs = (EditClubSetActivity) open(openAccount(), "Club Set");
		((CheckBoxPreference) preference(clubs, "Driver")).setChecked(false);
		// Saving the club set removes the unchecked Driver from the active clubs.
		click(clubs, R.id.FooterBarButton0);

		for (Club club : Club.findActive()) {
			assertFalse("Driver".equals(club.getFullName()));
		}
		// -1 means no active club has value 1, so the club is also gone by value, not only by
		// name.
		assertEquals(-1, Club.indexOfValue(Club.findActive(), 1));
	}

	/** Account: Log Out, then yes to both questions. */
	private static void logOut(SettingsActivity account) {
		// Log Out asks two questions. After each positive answer, waitFor(() -> true) skips its
		// loop and idles the main looper once, which runs what the answer posted.
		click(preference(account, "Log Out"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	@Test
	public void logoutReturnsTheNextStartToWelcome() throws Exception {
		registerInArizona();
		// A session token set directly, which logout must clear.
		Core.setAuthToken("token-of-the-session");
		SettingsActivity account = openAccount();
		logOut(account);
		assertTrue(account.isFinishing());

		// After logout the launcher opens Welcome again, and the token reads as empty rather than
		// null.
		assertEquals(WelcomeActivity.class, startApp().getClass());
		assertEquals("", Core.getAuthToken());
		// The engine works again, on fresh databases.
		assertEquals("", Player.findUser().getEmail());
		assertFalse(Settings.settingsExist());
	}

	@Test
	public void logoutLeavesNothingOfTheOldAccountToTheNextRegistration() throws Exception {
		loginAsGolfer();
		SettingsActivity account = openAccount();
		PlayerSettingsActivity player = (PlayerSettingsActivity) open(account, "Player Settings");
		// City is set and saved so that a leftover value would show up later in the new form or on
		// the server.
		enter(preference(player, "City"), "Tucson");
		click(player, R.id.FooterBarButton0);
		// Unlike Score Settings, the player screen does not finish at once, so the test waits for
		// it.
		waitFor(() -> player.isFinishing());
		ScoreSettingsActivity score = (ScoreSettingsActivity) open(account, "Score Settings");
		((CheckBoxPreference) preference(score, "Focus view on green")).setChecked(true);
		click(score, R.id.FooterBarButton0);
		// Opened again, it shows the change kept.
		assertTrue(((CheckBoxPreference) preference((ScoreSettingsActivity) open(account, "Score Settings"), "Focus view on green")).isChecked());
		logOut(account);

		Activity welcome = startApp();
		// Register opens PlayerSettingsActivity as the sign-up form.
		click(welcome, R.id.RegisterButton);
		PlayerSettingsActivity form = (PlayerSettingsActivity) launch(shadowOf(welcome).getNextStartedActivity());
		// The form starts empty, as after a fresh install.
		for (String field : new String[] { "E-mail address", "First name", "Last name", "City", "State / Province", "Country" }) {
			CharSequence shown = preference(form, field).getSummary();
			// A null summary and an empty one both count as empty.
			assertTrue(field + ": " + shown, shown == null || shown.length() == 0);
		}
		enter(preference(form, "E-mail address"), "newgolfer@example.com");
		enter(preference(form, "Password"), "eagle42");
		enter(preference(form, "Confirm password"), "eagle42");
		enter(preference(form, "First name"), "Robin");
		enter(preference(form, "Last name"), "Lee");
		choose(preference(form, "State / Province"), "Nevada");
		click(form, R.id.FooterBarButton0);
		waitFor(() -> form.isFinishing());

		// The new account's City on the server is empty, so the old Tucson value did not carry
		// over.
		assertEquals("", StubServer.findAccount("newgolfer@example.com").getJSONObject("UserAccount").getString("City"));
		// Focus view on green is false again, though the old account had it on.
		assertFalse(Settings.find().getFocusView());
	}

	@Test
	public void automaticHandicapAndHandicapSystem() throws Exception {
		// The restored rounds carry no rated tee: the handicap the server keeps for USGA counts,
		// and for a system the server keeps none the golfer's own; a round played here counts.
		loginAsGolfer();
		Player user = Player.findUser();
		// -20 is the golfer's own value. Type 5, the one US maps to below, yields the server's
		// -12.3, and type 1 keeps -20.
		user.setHandicap(-20);
		user.save();
		user.automaticallyDecideTheHandicap(5);
		assertEquals(-12.3, user.getHandicap(), 0.001);
		user.automaticallyDecideTheHandicap(1);
		assertEquals(-20, user.getHandicap(), 0.001);

		// A completed round from the Middle tee (rating 70.7, slope 120) with 90 strokes: the
		// differential (90 - 70.7) x 113 / 120 = 18.17, times 0.96, gives 17.4.
		Round.startRound(SAGUARO_RIDGE, "Middle", "", "", 0, false);
		// Five strokes on each of the 18 holes for player 0 gives 18 x 5 = 90, the score used in
		// the differential.
		for (int hole = 0; hole < 18; hole++) {
			Round.moveToHoleIndex(hole);
			PlayerScore.setScore(0, 5);
		}
		// Once completed, the round counts for the next automatic handicap. Handicaps are kept
		// negated, so the 17.4 is asserted as -17.4.
		Round.completeCurrent();
		user.automaticallyDecideTheHandicap(5);
		assertEquals(-17.4, user.getHandicap(), 0.001);

		Settings settings = Settings.find();
		// Paired by index: US and JP give 5, GB and IE give 1, CA gives 2, AU 3, ZA 4 and DE 0.
		String[] countries = {"US", "GB", "IE", "CA", "AU", "ZA", "DE", "JP"};
		int[] systems = {5, 1, 1, 2, 3, 4, 0, 5};
		for (int i = 0; i < countries.length; i++) {
			settings.setCountry(countries[i]);
			settings.automaticallyDecideTheHandicapType();
			// The country is the assertion message, so a failure names the pair that broke.
			assertEquals(countries[i], systems[i], settings.getHandicapType());
		}
	}
}
