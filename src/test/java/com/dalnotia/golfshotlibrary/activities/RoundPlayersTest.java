/*
 * Exercises the golfer slots of the current round. A slot can be filled from a new-golfer form,
 * from a golfer of an earlier round, or from a picked contact; a filled slot can be emptied; and
 * Start Round leaves for play. Each test first syncs the Arizona courses and starts a round at
 * SAGUARO_RIDGE, and slot one already holds the user, Robin Lee. The helpers open a slot's screen,
 * save the golfer form and launch the list it returns to. They read names back through RoundPlayer
 * and read course handicaps straight from the database.
 */
package com.dalnotia.golfshotlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.AppTestSupport;
import com.dalnotia.golfshotlibrary.models.Player;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.RoundPlayer;
import com.dalnotia.golfshotlibrary.utility.Constants;

/** The golfers of a round: add (new, recent, from contacts), remove, start play. */
@RunWith(RobolectricTestRunner.class)
public class RoundPlayersTest extends AppTestSupport {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps a golfer slot's button and opens the screen it starts. */
	private static Activity openSlot(Activity golfers, int buttonId) throws Exception {
		click(golfers, buttonId);
		return launch(shadowOf(golfers).getNextStartedActivity());
	}

	/** Presses Save on the golfer form and opens the golfer list it returns to. */
	private static Activity save(Activity form) throws Exception {
		// Saving may start the golfer list later, so started intents are collected in a poll until
		// at least one appears; only the first is checked and launched.
		click(form, R.id.FooterBarButton0);
		List<Intent> started = new ArrayList<Intent>();
		waitFor(() -> {
			Intent next = shadowOf(form).getNextStartedActivity();
			if (next != null) started.add(next);
			return !started.isEmpty();
		});
		assertEquals(RoundPlayerListActivity.class.getName(), started.get(0).getComponent().getClassName());
		return launch(started.get(0));
	}

	private static List<String> golferNames() {
		List<String> names = new ArrayList<String>();
		for (RoundPlayer p : RoundPlayer.findAll()) names.add(p.getName());
		return names;
	}

	/** Course handicaps of the round's golfers, in slot order. */
	private static List<Integer> courseHandicaps() {
		// Opens a separate read-only connection to the database file, so the values come from
		// storage rather than from model objects; the cursor closes through try-with-resources and
		// the connection closes in finally.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(Constants.DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
		List<Integer> values = new ArrayList<Integer>();
		// Rows are limited to the current round group and ordered by playerIndex, so the first
		// value belongs to slot one.
		try (Cursor c = db.rawQuery("SELECT courseHandicap FROM player_rounds WHERE roundGroupId = ? ORDER BY playerIndex",
				new String[] { Round.getCurrentRoundId() })) {
			while (c.moveToNext()) values.add(c.getInt(0));
		} finally {
			db.close();
		}
		return values;
	}

	@Test
	public void newGolferNeedsTeeAndValidHandicapThenTakesSlotTwoUntilRemoved() throws Exception {
		syncArizona();
		Round.startRound(SAGUARO_RIDGE, "Middle", "", "", 0, false);
		Activity golfers = launch(RoundPlayerListActivity.createIntent(RuntimeEnvironment.getApplication()));
		Activity list = openSlot(golfers, R.id.Player2Button);
		assertEquals(PlayerListActivity.class, list.getClass());
		PlayerSelectActivity form = (PlayerSelectActivity) openSlot(list, R.id.AddPlayerButton);
		enter(preference(form, "First name"), "Sam");
		enter(preference(form, "Last name"), "Reyes");
		choose(preference(form, "Gender"), "Male");
		enter(preference(form, "Handicap"), "18");

		click(form, R.id.FooterBarButton0);
		// With everything filled but the tee, the tee box is checked before the handicap.
		assertEquals("Please choose a tee box for the front nine.", alertMessage());
		choose(preference(form, "Tee box"), "Forward");
		// A plus handicap of 12 is refused here, and the alert gives the accepted format; nothing
		// has been saved, since the name list still holds only the user.
		enter(preference(form, "Handicap"), "+12");
		click(form, R.id.FooterBarButton0);
		assertEquals("Please enter the handicap as a number, for example 12.4 or +2.0.", alertMessage());
		assertEquals("[Robin Lee]", golferNames().toString());

		enter(preference(form, "Handicap"), "18");
		golfers = save(form);
		assertEquals("Sam Reyes", text(golfers, R.id.Player2TextView));
		// 18 x 117 / 113 from the Forward tee.
		assertEquals("[0, 19]", courseHandicaps().toString());

		// Tapping a filled slot asks whether to remove the golfer, and the positive button
		// confirms.
		click(golfers, R.id.Player2Button);
		((AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// golfers is reassigned above, so the lambda needs an effectively final copy.
		Activity shown = golfers;
		waitFor(() -> text(shown, R.id.Player2TextView).equals("Golfer 2"));
		assertEquals("[Robin Lee]", golferNames().toString());
	}

	@Test
	public void recentGolferAndPickedContactJoinAndStartOpensTheFirstHole() throws Exception {
		syncArizona();
		// Pat played the last round with the user.
		Round.startRound(SAGUARO_RIDGE, "Middle", "", "", 0, false);
		Player pat = Player.findById(null);
		pat.setFirstName("Pat");
		pat.setLastName("Ng");
		pat.setEmail("pat@example.com");
		pat.setGender(2);
		pat.setHandicapText("12");
		pat.setUseHandicap(true);
		pat.save();
		// Pat joins this first round on the Forward tee and the round is completed; that puts Pat
		// in the recent list of the next round.
		Round.addPlayer(pat.getId(), "Forward", null);
		Round.completeCurrent();

		Round.startRound(SAGUARO_RIDGE, "Back", "", "", 0, false);
		Activity golfers = launch(RoundPlayerListActivity.createIntent(RuntimeEnvironment.getApplication()));
		Activity list = openSlot(golfers, R.id.Player2Button);
		ListView recent = (ListView) list.findViewById(R.id.ContactsListView);
		// populateItems builds the rows so getChildCount reflects the adapter; exactly one recent
		// golfer is expected.
		shadowOf(recent).populateItems();
		assertEquals(1, recent.getChildCount());
		recent.getChildAt(0).performClick();
		PlayerSelectActivity form = (PlayerSelectActivity) launch(shadowOf(list).getNextStartedActivity());
		assertEquals("pat@example.com", ((android.preference.EditTextPreference) preference(form, "E-mail address")).getText());
		// The form is filled from Pat's stored record, and the handicap 12 shows as 12.0.
		assertEquals("12.0", ((android.preference.EditTextPreference) preference(form, "Handicap")).getText());
		choose(preference(form, "Tee box"), "Forward");
		golfers = save(form);
		assertEquals("Pat Ng", text(golfers, R.id.Player2TextView));
		Player stored = Player.findById(pat.getId());
		assertEquals("pat@example.com", stored.getEmail());
		// A handicap entered as 12 is kept by Player as -12.0.
		assertEquals(-12.0, stored.getHandicap(), 0.0);

		// Registers the test's Contacts provider under the contacts authority so the picked
		// contact URI can be read.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		list = openSlot(golfers, R.id.Player3Button);
		click(list, R.id.ContactsButton);
		Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the pick with contact 7's URI as if the user had chosen it; the list then reads
		// that contact and starts the form.
		shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		Activity picker = list;
		List<Intent> started = new ArrayList<Intent>();
		waitFor(() -> {
			Intent next = shadowOf(picker).getNextStartedActivity();
			// Implicit intents have no component and are skipped; the first explicit one is the
			// golfer form.
			if (next != null && next.getComponent() != null) started.add(next);
			return !started.isEmpty();
		});
		form = (PlayerSelectActivity) launch(started.get(0));
		assertEquals("Dana", ((android.preference.EditTextPreference) preference(form, "First name")).getText());
		assertEquals("Cruz", ((android.preference.EditTextPreference) preference(form, "Last name")).getText());
		assertEquals("dana@example.com", ((android.preference.EditTextPreference) preference(form, "E-mail address")).getText());
		choose(preference(form, "Tee box"), "Middle");
		golfers = save(form);
		assertEquals("Dana Cruz", text(golfers, R.id.Player3TextView));

		click(golfers, R.id.StartRoundButton);
		assertTrue(golfers.isFinishing());
		Intent first = null;
		// Drains every started intent and keeps the last one that is not the main menu, which must
		// be the GPS screen.
		for (Intent next; (next = shadowOf(golfers).getNextStartedActivity()) != null;) {
			if (!next.getComponent().getClassName().equals(MainMenuActivity.class.getName())) first = next;
		}
		assertEquals(GPSActivity.class.getName(), first.getComponent().getClassName());
		assertEquals("[Robin Lee, Pat Ng, Dana Cruz]", golferNames().toString());
		// Runs any main-thread work still pending after the round starts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
