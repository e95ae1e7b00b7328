/*
 * Robolectric tests of the sign-in screen reached from the welcome screen. Each test presses a
 * footer button on LoginActivity, waits for the background work, and checks the local models, the
 * stored auth token and the toasts or alerts shown. openLogin starts the app, taps the login
 * button and fills both fields. It keeps the welcome activity in a field so one test can later
 * check where that screen hands over.
 */
package com.dalnotia.golfshotlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.AppTestSupport;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.Club;
import com.dalnotia.golfshotlibrary.models.Facility;
import com.dalnotia.golfshotlibrary.models.Layup;
import com.dalnotia.golfshotlibrary.models.Player;
import com.dalnotia.golfshotlibrary.models.RoundOverview;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.models.SyncRegion;
import com.dalnotia.golfshotlibrary.utility.Constants;
import com.dalnotia.golfshotlibrary.utility.FileUtility;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

	/**
	 * Set by openLogin; only loginRestoresAccountAndRounds reads it again after the sync, to see
	 * which screen the welcome activity starts next.
	 */
	private Activity welcome;

	private LoginActivity openLogin(String email, String password) throws Exception {
		welcome = startApp();
		click(welcome, R.id.LoginButton);
		// The login tap on the welcome screen only records an intent; launching it yields the
		// LoginActivity whose fields are then filled.
		LoginActivity login = (LoginActivity) launch(shadowOf(welcome).getNextStartedActivity());
		((EditText) login.findViewById(R.id.EmailEditText)).setText(email);
		((EditText) login.findViewById(R.id.PasswordEditText)).setText(password);
		return login;
	}

	@Test
	public void loginRestoresAccountAndRounds() throws Exception {
		LoginActivity login = openLogin("golfer@example.com", "birdie123");
		// FooterBarButton1 submits the credentials; the screen finishes once sign-in succeeds.
		click(login, R.id.FooterBarButton1);
		waitFor(() -> login.isFinishing());

		// These checks run before waiting on the sync, so they expect the sign-in to have stored
		// this data by the time the login screen finishes.
		Activity sync = launch(shadowOf(login).getNextStartedActivity());
		assertEquals(SyncActivity.class, sync.getClass());
		Player user = Player.findUser();
		assertEquals("Alex", user.getFirstName());
		assertEquals("AZ", Settings.find().getState());
		assertTrue(Settings.settingsExist());
		assertTrue(Core.getAuthToken().length() > 0);
		List<Layup> layups = Layup.findAll();
		// Index 1 is the second stored layup: 150.0 within 0.01, with the club id of the club
		// named 7I.
		assertEquals(150.0, layups.get(1).getDistance(), 0.01);
		assertEquals(Club.getByName(Club.findAll(true), "7I").getId(), layups.get(1).getClubType());
		assertEquals(12, Club.findActive().size());
		assertEquals("AZ", SyncRegion.find().get(0).state);
		List<RoundOverview> rounds = RoundOverview.find();
		assertEquals(3, rounds.size());

		// The course sync runs to its end, then the Welcome screen hands over to the main menu.
		waitFor(() -> sync.isFinishing());
		// The inner regionId result is the first argument of the outer call, so facilities are
		// looked up under the region named Arizona within the one named United States; five are
		// expected.
		assertEquals(5, Facility.findByRegionId(SyncTest.regionId(SyncTest.regionId(0, "United States"), "Arizona")).size());
		// Focus is simulated by hand, and the main menu intent is read from the welcome activity
		// rather than from the sync screen.
		welcome.onWindowFocusChanged(true);
		assertEquals(MainMenuActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void repairWithAnotherAccountAsksBeforeReplacingIt() throws Exception {
		registerInArizona();

		// Launched straight from an intent with the flag true, after registering another account;
		// the email field comes prefilled with the registered account's address.
		LoginActivity login = (LoginActivity) launch(LoginActivity.createIntent(RuntimeEnvironment.getApplication(), true));
		EditText email = (EditText) login.findViewById(R.id.EmailEditText);
		assertEquals("newgolfer@example.com", email.getText().toString());
		email.setText("golfer@example.com");
		((EditText) login.findViewById(R.id.PasswordEditText)).setText("birdie123");
		click(login, R.id.FooterBarButton1);
		// Submitting a different account stops at a confirmation alert, and the stored user stays
		// the registered one until it is answered.
		waitFor(() -> login.getString(R.string.NonMatchingAccount).equals(alertMessage()));
		assertEquals("Robin", Player.findUser().getFirstName());

		// The positive answer lets the sign-in replace the stored user with the signed-in account.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> login.isFinishing());
		assertEquals("Alex", Player.findUser().getFirstName());
	}

	@Test
	public void wrongPasswordShowsServerMessageAndKeepsNoToken() throws Exception {
		LoginActivity login = openLogin("golfer@example.com", "bogey");
		click(login, R.id.FooterBarButton1);
		// A rejected password shows the server's text as a toast.
		waitFor(() -> "Login failed.".equals(ShadowToast.getTextOfLatestToast()));

		// The screen stays open, the token reads as an empty string and no settings record exists.
		assertFalse(login.isFinishing());
		assertEquals("", Core.getAuthToken());
		assertFalse(Settings.settingsExist());
	}

	@Test
	public void failureAfterTheTokenClosesWorkingDialog() throws Exception {
		LoginActivity login = openLogin("golfer@example.com", "birdie123");
		click(login, R.id.FooterBarButton1);
		// Once the token has arrived (the next step waits for the main looper), the server
		// forgets it, so the account look-up fails.
		java.lang.reflect.Field token = LoginActivity.class.getDeclaredField("mAuthToken");
		// The private field is read by reflection and polled every 10 ms until the screen has
		// stored the token; only then is the server reset.
		token.setAccessible(true);
		while (token.get(login) == null) {
			Thread.sleep(10);
		}
		StubServer.reset();

		waitFor(() -> "The provided device token is invalid.".equals(ShadowToast.getTextOfLatestToast()));
		// After the failed look-up the latest dialog is no longer showing, and the screen stays
		// open for another try.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(login.isFinishing());
	}

	@Test
	public void forgotPasswordReachesServer() throws Exception {
		// The password is left empty because the reminder needs only the email.
		LoginActivity login = openLogin("golfer@example.com", "");
		click(login, R.id.FooterBarButton2);
		waitFor(() -> login.getString(R.string.EmailSent).equals(alertMessage()));
		// Exactly one reminder is recorded for that email, so a duplicate send fails the test.
		assertEquals(1, StubServer.passwordRemindersSent("golfer@example.com"));
	}

	@Test
	public void loginKeepsTokenOnlyInAppStorage() throws Exception {
		LoginActivity login = openLogin("golfer@example.com", "birdie123");
		click(login, R.id.FooterBarButton1);
		waitFor(() -> login.isFinishing());

		String token = Core.getAuthToken();
		assertTrue(token.length() > 0);
		// The token Core returns must equal the contents of auth.token in the activity's private
		// files directory, and no copy may exist under Constants.DALNOTIA_PATH.
		assertEquals(token, FileUtility.readTextFile(login.getFilesDir().getPath() + "/auth.token"));
		assertFalse(new File(Constants.DALNOTIA_PATH + "auth.token").exists());
	}
}
