/*
 * Checks the account data exchanged with the stub server: account fields changed on the server, a
 * friend's profile photo, rounds sent and restored, the event log, and the account's statistics
 * page. restart acts as the next app start by initialising the core again. onServer and
 * serverRound read what the server holds for the account. holds lets a JSON check that throws
 * checked exceptions run inside a wait condition.
 */
package com.dalnotia.golfshotlibrary.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.AppTestSupport;
import com.dalnotia.golfshotlibrary.activities.HoleSummaryActivity;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.Player;
import com.dalnotia.golfshotlibrary.models.PlayerHandicap;
import com.dalnotia.golfshotlibrary.models.PlayerScore;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.RoundOverview;
import com.dalnotia.golfshotlibrary.models.Settings;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountServerTest extends AppTestSupport {

	private static final String ALEX = "golfer@example.com";

	/** The app's next start: the application initialises the core again and starts the background services. */
	private static void restart() {
		Core.initialize(RuntimeEnvironment.getApplication());
	}

	private static double usgaHandicap() {
		// Reads the user's stored handicap of type USGA, which the server's Handicap change is
		// expected to update.
		return new PlayerHandicap(Player.findUser().getId(), "USGA", 1).getHandicap();
	}

	@Test
	public void accountChangedOnTheServerReachesTheNextStartUnlessTheLocalChangeIsNewer() throws Exception {
		loginAsGolfer();
		StubServer.changeAccount(ALEX, "City", "Tucson");
		StubServer.changeAccount(ALEX, "Handicap", -9.8);
		Thread.sleep(1000);

		restart();
		waitFor(() -> "Tucson".equals(Settings.find().getCity()));
		// The handicap is asserted only once the city has arrived, so by then both server changes
		// must have been applied.
		assertEquals(-9.8, usgaHandicap(), 0.001);

		// Changed here after that sync: the server's copy is older and must not overwrite it.
		Settings settings = Settings.find();
		settings.setCity("Phoenix");
		assertTrue(settings.save(false));
		// Counting fetches before the restart lets the test wait for this restart's own fetch. The
		// short sleep and the looper idle then let any reply handling on the main looper run. The
		// unchanged city therefore shows that the newer local change won, not that the reply was
		// still pending.
		int before = StubServer.served("FindUserAccount");
		restart();
		waitFor(() -> StubServer.served("FindUserAccount") > before);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Phoenix", Settings.find().getCity());
	}

	@Test
	public void friendOfTheAccountGetsTheServersPhotoAndKeepsThePlaceholderWithoutAContact() throws Exception {
		// Clears the helper's static response so nothing left in that shared field answers this
		// test's friends lookup.
		ProfilePhotoHelper.findFriendsResponse = null;
		loginAsGolfer();
		Player jamie = Player.findRecent().get(0);
		assertEquals("Jamie", jamie.getFirstName());
		Round.startRound(SAGUARO_RIDGE, "Middle", "", "", 0, false);
		Round.addPlayer(jamie.getId(), "Forward", "");

		Activity menu = startApp();
		click(menu, R.id.PlayGolfButton);
		// Opening Play Golf leads to the friend's photo URL being fetched from the server and
		// stored on that player.
		waitFor(() -> Player.findById(jamie.getId()).getProfilePhotoURL().endsWith("/profiles/jamie-reyes.jpg"));

		Activity summary = launch(HoleSummaryActivity.createIntent(RuntimeEnvironment.getApplication()));
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// Child 1 of the score layout is the friend added at index 1. The check needs only some
		// drawable in the photo view.
		ImageView photo = (ImageView) ((ViewGroup) summary.findViewById(R.id.PlayerScoreLayout)).getChildAt(1)
				.findViewById(R.id.PlayerProfileImageView);
		assertNotNull(photo.getDrawable());
	}

	/** The events, round groups or other list as the stand-in holds it for Alex. */
	private static JSONArray onServer(String list) throws Exception {
		JSONArray a = StubServer.findAccount(ALEX).optJSONArray(list);
		// An absent list reads as empty, so callers can search or print it without a null check.
		return a == null ? new JSONArray() : a;
	}

	private static JSONObject serverRound(String id) throws Exception {
		JSONArray groups = onServer("RoundGroups");
		for (int i = 0; i < groups.length(); i++) {
			// Ids are compared ignoring case. The method returns null when the server holds no
			// such round group, so the wait above keeps polling.
			if (groups.getJSONObject(i).getString("UniqueID").equalsIgnoreCase(id)) return groups.getJSONObject(i);
		}
		return null;
	}

	private static boolean holds(Callable<Boolean> check) {
		try {
			return check.call();
		} catch (Exception e) {
			// Wraps checked exceptions so a failing check fails the test as an AssertionError.
			throw new AssertionError(e);
		}
	}

	@Test
	public void savedRoundIsSentToTheServerAndANewLoginRestoresIt() throws Exception {
		loginAsGolfer();
		Round.startRound(SAGUARO_RIDGE, "Middle", "", "", 0, false);
		String id = Round.getCurrentRoundId();
		PlayerScore.setScore(0, 4);
		PlayerScore.setPutts(0, 2);
		Round.moveToHoleIndex(1);
		PlayerScore.setScore(0, 6);
		Activity menu = startApp();
		Round.save(menu);

		// The server's copy is awaited as a round group with the same id as the local round.
		waitFor(() -> holds(() -> serverRound(id) != null));
		JSONObject round = serverRound(id).getJSONArray("Rounds").getJSONObject(0);
		assertEquals(ALEX, round.getString("GolferEmailAddress"));
		assertEquals("Middle", round.getJSONObject("OutDetail").getString("TeeName"));
		JSONObject hole1 = round.getJSONArray("RoundHoles").getJSONObject(0);
		assertEquals(4, hole1.getInt("Score"));
		assertEquals(2, hole1.getInt("Putts"));

		Core.logout();
		restart();
		loginAsGolfer();
		RoundOverview restored = RoundOverview.find().get(0);
		assertEquals(id.toUpperCase(), restored.getId().toUpperCase());
		// The restored score is the sum of both holes, 4 + 6 = 10. Ids are compared in upper case,
		// matching the case-insensitive lookup on the server.
		assertEquals(10, restored.getScore());
		assertEquals("Saguaro Ridge Golf Club", restored.getFacilityName());
	}

	@Test
	public void pageViewsAndTheRoundsStartAndEndReachTheServersEventLog() throws Exception {
		loginAsGolfer();
		Round.startRound(SAGUARO_RIDGE, "Middle", "", "", 0, false);
		String id = Round.getCurrentRoundId();
		Activity menu = startApp();
		click(menu, R.id.PlayGolfButton);
		Round.finishedFromUI(menu);
		// The negative button of this dialog is the choice that ends the round, as the wait below
		// requires.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !Round.isRoundActive());

		// Advances the main looper clock by 61 seconds so that tasks posted with a delay up to
		// that long run before the events are awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		waitFor(() -> holds(() -> onServer("Events").toString().contains("RoundEnd")));
		String events = onServer("Events").toString();
		assertTrue(events, events.contains("{\"Type\":\"PageView\",\"Name\":\"MainMenuActivity\""));
		assertTrue(events, events.contains("\"Type\":\"RoundStart\",\"Name\":\"" + id + "\""));
		assertTrue(events, events.contains("\"Type\":\"RoundEnd\""));
	}

	@Test
	public void accountUrlOpensTheStatisticsPageOfTheAccount() throws Exception {
		loginAsGolfer();
		String url = Settings.findUserAccountUrl(Constants.STATS_URL);

		// Fetches the account URL directly and checks that the page names the account holder, a
		// course and the round count.
		String page = new String(new URL(url).openStream().readAllBytes(), "UTF-8");
		assertTrue(page, page.contains("Alex Morgan") && page.contains("Saguaro Ridge Golf Club") && page.contains("Rounds: 3"));
	}
}
