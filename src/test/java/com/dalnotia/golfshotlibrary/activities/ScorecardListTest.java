/*
 * Tests the scorecard list and one round's options for the golfer ALEX, whose account holds three
 * stored rounds. The tests cover list order, deleting a round, changing its date, editing a score,
 * e-mailing the scorecard and posting it to Twitter. Each test opens the list from the main menu
 * and opens a round's options by tapping its row. It then checks the list, read back through rows,
 * and the account the stub server holds. Server effects are awaited with waitFor because they
 * finish after the screen has closed.
 */
package com.dalnotia.golfshotlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.AppTestSupport;
import com.dalnotia.golfshotlibrary.models.PlayerScore;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.utility.Constants;

import stubs.server.StubServer;
import stubs.server.Twitter;

@RunWith(RobolectricTestRunner.class)
public class ScorecardListTest extends AppTestSupport {

	private static final String ALEX = "golfer@example.com";
	/**
	 * Round-group id of the Saguaro Ridge round, third in the list; ids from the server are
	 * compared with it ignoring case.
	 */
	private static final String SAGUARO_ROUND = "52e7ca9a-f172-4079-8ded-429c7bb2baea";

	/** Logs in as Alex (three stored rounds) and opens Scorecard from the main menu. */
	private static ScorecardListActivity openScorecards() throws Exception {
		loginAsGolfer();
		Activity menu = startApp();
		click(menu, R.id.ScorecardButton);
		return (ScorecardListActivity) launch(shadowOf(menu).getNextStartedActivity());
	}

	/** Each row as "facility / date / score". */
	private static List<String> rows(ScorecardListActivity list) {
		// Each row view is built from the adapter with no view to reuse, so every round is read
		// even if the ListView has not laid out all its children.
		ListView view = (ListView) list.findViewById(R.id.RoundOverviewListView);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			View row = view.getAdapter().getView(i, null, view);
			rows.add(((TextView) row.findViewById(R.id.NameTextView)).getText() + " / " + ((TextView) row.findViewById(R.id.DateTextView)).getText()
					+ " / " + ((TextView) row.findViewById(R.id.ScoreTextView)).getText());
		}
		return rows;
	}

	/** Taps the row of the round list and opens the round's options. */
	private static ScorecardOptionsActivity openRound(ScorecardListActivity list, int index) throws Exception {
		ListView view = (ListView) list.findViewById(R.id.RoundOverviewListView);
		// Unlike rows, this uses the laid-out child at the index, and performItemClick hands it to
		// the list's item listener as a tap would.
		View row = view.getChildAt(index);
		view.performItemClick(row, index, view.getAdapter().getItemId(index));
		return (ScorecardOptionsActivity) launch(shadowOf(list).getNextStartedActivity());
	}

	private static void tap(Activity activity, String text) {
		// Clicks the first view, depth first, whose text is exactly the given string, then lets
		// the main looper run what the click queued.
		View view = find(activity.getWindow().getDecorView(), text);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View view, String text) {
		// contentEquals compares the text whatever CharSequence type the TextView holds.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		// null means nothing in this subtree shows the text, so the caller moves on to the next
		// sibling.
		return null;
	}

	private static boolean storedOnServer(String roundGroupId) throws Exception {
		// True while the account's RoundGroups still holds the id, compared ignoring case.
		JSONArray groups = StubServer.findAccount(ALEX).getJSONArray("RoundGroups");
		for (int i = 0; i < groups.length(); i++) {
			if (groups.getJSONObject(i).getString("UniqueID").equalsIgnoreCase(roundGroupId)) return true;
		}
		return false;
	}

	@Test
	public void listShowsTheStoredRoundsNewestFirst() throws Exception {
		ScorecardListActivity list = openScorecards();

		assertEquals(List.of("Desert Wash Golf Club / Apr 6, 2024 / 91", "Desert Wash Golf Club / Mar 23, 2024 / 39",
				"Saguaro Ridge Golf Club / Mar 9, 2024 / 77"), rows(list));
	}

	@Test
	public void deletingARoundRemovesItFromTheListAndFromTheServer() throws Exception {
		ScorecardListActivity list = openScorecards();
		ScorecardOptionsActivity options = openRound(list, 2);
		assertEquals("Saguaro Ridge Golf Club", options.getTitle().toString().trim());

		tap(options, "Delete Round");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> options.isFinishing());
		// onResume is called by hand before the rows are read, after the options screen has
		// finished.
		list.onResume();
		assertEquals(2, rows(list).size());

		// storedOnServer throws checked exceptions, so the poll wraps them in AssertionError to
		// fail the test.
		waitFor(() -> {
			try {
				return !storedOnServer(SAGUARO_ROUND);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		JSONObject account = StubServer.findAccount(ALEX);
		// The deleted id is also recorded first in DeletedRoundGroups.
		assertEquals(SAGUARO_ROUND, account.getJSONArray("DeletedRoundGroups").getString(0));
		assertFalse(rows(list).toString().contains("Saguaro"));
	}

	@Test
	public void changingTheDateShowsItInTheListAndOnTheServer() throws Exception {
		ScorecardListActivity list = openScorecards();
		ScorecardOptionsActivity options = openRound(list, 2);
		Preference date = preference(options, "Change round date");
		// Passes the new date straight to the preference's change listener as a Calendar, instead
		// of going through a date picker.
		date.getOnPreferenceChangeListener().onPreferenceChange(date, new GregorianCalendar(2024, Calendar.MARCH, 16));
		waitFor(() -> options.isFinishing());
		list.onResume();
		assertEquals("Saguaro Ridge Golf Club / Mar 16, 2024 / 77", rows(list).get(2));

		// serverDate returns an empty string until the round is found, so the poll keeps waiting
		// for the stored start day.
		waitFor(() -> serverDate(SAGUARO_ROUND).equals("2024-03-16"));
	}

	@Test
	public void editedScoreIsKeptAfterSaveAndDroppedAfterDoNotSave() throws Exception {
		ScorecardListActivity list = editFirstHole(openScorecards(), 5, DialogInterface.BUTTON_POSITIVE);
		// A 5 on hole one lifts the total from 77 to 79, so that hole held 3 before (77 - 3 + 5).
		assertEquals("Saguaro Ridge Golf Club / Mar 9, 2024 / 79", rows(list).get(2));

		list = editFirstHole(list, 8, DialogInterface.BUTTON_NEGATIVE);
		// Entering 8 and choosing Don't Save leaves the stored 79.
		assertEquals("Saguaro Ridge Golf Club / Mar 9, 2024 / 79", rows(list).get(2));
	}

	/**
	 * Edit Score on the Saguaro round, a new score on its first hole, then End Round's Save or Don't Save; back
	 * at the main menu, Scorecard again.
	 */
	private static ScorecardListActivity editFirstHole(ScorecardListActivity list, int strokes, int button) throws Exception {
		ScorecardOptionsActivity options = openRound(list, 2);
		click(preference(options, "Edit score"));
		// Edit score closes the options screen at once; the test then changes the score through
		// the models rather than the hole screens.
		assertTrue(options.isFinishing());
		PlayerScore.setScore(0, strokes);
		// finishedFromUI shows the End Round dialog, and the chosen button picks Save or Don't
		// Save; edit mode ends when that work is done.
		Round.finishedFromUI(options);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		waitFor(() -> !Round.getIsInEditMode());
		// Launches a fresh list so its rows are read after the edit has ended.
		return (ScorecardListActivity) launch(ScorecardListActivity.createIntent(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void emailingSendsThePlayerRoundAndTheAddressToTheServer() throws Exception {
		// Creates the test's Contacts provider for the com.android.contacts authority so contact 7
		// can be looked up.
		Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
		ScorecardListActivity list = openScorecards();
		ScorecardOptionsActivity options = openRound(list, 2);
		click(options, R.id.EmailButton);
		Intent pick = shadowOf(options).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(options).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
		// The confirmation shows the address found for contact 7; the positive button sends it.
		assertEquals("dana@example.com", alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Waits for exactly one SendScorecardEmail request, then checks the player round and
		// address the server recorded.
		waitFor(() -> StubServer.served("SendScorecardEmail") == 1);
		JSONObject email = StubServer.findAccount(ALEX).getJSONArray("ScorecardEmails").getJSONObject(0);
		assertTrue(email.getString("PlayerRoundUID").equalsIgnoreCase("f63657dc-ee29-4bcc-a49a-18d0884819a1"));
		assertEquals("dana@example.com", email.getString("EmailAddress"));
	}

	@Test
	public void sharingOnTwitterPostsALinkThatLeadsToTheRound() throws Exception {
		ScorecardOptionsActivity options = openRound(openScorecards(), 2);
		click(options, R.id.TwitterButton);

		allowOnTwitter();
		waitFor(() -> Twitter.statuses().size() > 0);

		String status = Twitter.statuses().get(0);
		// The status must match whole, and the short link is captured as group 1, a run of
		// non-space characters.
		Matcher link = Pattern.compile("Lefty shot 77 at Saguaro Ridge Golf Club (\\S+) #GolfshotGPS").matcher(status);
		assertTrue(status, link.matches());
		HttpURLConnection shortLink = (HttpURLConnection) new URL(link.group(1)).openConnection();
		// Redirects are not followed, so the 302 and its Location header are read from the short
		// link itself.
		shortLink.setInstanceFollowRedirects(false);
		assertEquals(302, shortLink.getResponseCode());
		assertEquals(Constants.ROOT_URL + "rounds/detail/F63657DC-EE29-4BCC-A49A-18D0884819A1", shortLink.getHeaderField("Location"));
	}

	/** The round's start day on the server (the default time zone). */
	private static String serverDate(String roundGroupId) {
		try {
			JSONArray groups = StubServer.findAccount(ALEX).getJSONArray("RoundGroups");
			for (int i = 0; i < groups.length(); i++) {
				if (!groups.getJSONObject(i).getString("UniqueID").equalsIgnoreCase(roundGroupId)) continue;
				String date = groups.getJSONObject(i).getString("RoundStartDateTime");
				// Takes the digits between '(' and the first '-', '+' or ')', so '(123-0700)'
				// gives 123, and formats those milliseconds as a day.
				long ms = Long.parseLong(date.substring(date.indexOf('(') + 1).split("[-+)]")[0]);
				return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(ms));
			}
			return "";
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
