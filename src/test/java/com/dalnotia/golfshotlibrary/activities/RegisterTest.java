/*
 * Drives registration and the player-settings form under Robolectric. Most tests reach
 * PlayerSettingsActivity from the welcome screen through openRegistration and fillForm, change the
 * one field they are about, press the first footer button, and then check three things: the
 * account the stub server holds, the local Player and Settings, and the activities started next.
 * The last two tests open the handicap screen from the form, and its result is handed back with
 * receiveResult.
 */
package com.dalnotia.golfshotlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.AppTestSupport;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.Player;
import com.dalnotia.golfshotlibrary.models.Settings;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AppTestSupport {

	/**
	 * Starts the app on the welcome screen, taps Register and launches the intent that tap
	 * started; the cast fails if that is not the settings form.
	 */
	private PlayerSettingsActivity openRegistration() throws Exception {
		Activity welcome = startApp();
		click(welcome, R.id.RegisterButton);
		return (PlayerSettingsActivity) launch(shadowOf(welcome).getNextStartedActivity());
	}

	/**
	 * Fills every required field with valid, matching passwords; picking Arizona here is what
	 * later reaches the server as the code AZ.
	 */
	private void fillForm(PlayerSettingsActivity form) {
		enter(preference(form, "E-mail address"), "newgolfer@example.com");
		enter(preference(form, "Password"), "eagle42");
		enter(preference(form, "Confirm password"), "eagle42");
		enter(preference(form, "First name"), "Robin");
		enter(preference(form, "Last name"), "Lee");
		enter(preference(form, "City"), "Tucson");
		choose(preference(form, "State / Province"), "Arizona");
	}

	@Test
	public void registeringCreatesAccountAndOpensMainMenu() throws Exception {
		PlayerSettingsActivity form = openRegistration();
		fillForm(form);
		// fillForm never sets Country, so this is the value the form starts with.
		assertEquals("United States", preference(form, "Country").getSummary());

		// Saving finishes the form only after the account work is done, so the test waits rather
		// than asserting at once.
		click(form, R.id.FooterBarButton0);
		waitFor(() -> form.isFinishing());

		JSONObject account = StubServer.findAccount("newgolfer@example.com");
		assertEquals("Robin", account.getJSONObject("UserAccount").getString("FirstName"));
		assertEquals("AZ", account.getJSONObject("UserAccount").getString("State"));
		// The UniqueID the server receives must equal the local user Player's id, which ties the
		// account to the stored record.
		assertEquals(Player.findUser().getId(), account.getJSONObject("UserAccount").getString("UniqueID"));
		// The sync opens last, above the main menu.
		assertEquals(SyncActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		assertEquals(MainMenuActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

		// The next start skips the Welcome screen and trades e-mail and password for a token.
		assertEquals(MainMenuActivity.class, startApp().getClass());
		// The token arrives after the main menu opens, so the test polls until Core reports a
		// non-empty one.
		waitFor(() -> Core.getAuthToken().length() > 0);
	}

	@Test
	public void stateTypedUnderOtherIsSaved() throws Exception {
		PlayerSettingsActivity form = openRegistration();
		fillForm(form);
		choose(preference(form, "Country"), "United States");
		// Choosing Other opens a dialog with a text box instead of setting a listed state; the
		// typed PR is saved as it stands.
		choose(preference(form, "State / Province"), "Other");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("PR");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the main thread handle the dialog's OK before the form is saved.
		shadowOf(Looper.getMainLooper()).idle();

		click(form, R.id.FooterBarButton0);
		waitFor(() -> form.isFinishing());
		assertEquals("PR", StubServer.findAccount("newgolfer@example.com").getJSONObject("UserAccount").getString("State"));
	}

	@Test
	public void storedCountryOutsideTheListIsKept() throws Exception {
		// Seeds a user and Settings with a country code the form's list does not contain, and
		// marks the server account as created.
		Player player = Player.findUser();
		player.setEmail("golfer@example.com");
		player.setFirstName("Alex");
		player.setLastName("Morgan");
		player.save();
		Settings settings = Settings.find();
		settings.setPassword("birdie123");
		settings.setServerAccountCreated(true);
		settings.setCountry("XK");
		settings.save(false);

		// Opens the form directly and saves it unchanged, so XK can only reach the server by being
		// kept from storage.
		PlayerSettingsActivity form = (PlayerSettingsActivity) launch(PlayerSettingsActivity.createIntent(RuntimeEnvironment.getApplication(), false));
		click(form, R.id.FooterBarButton0);
		waitFor(() -> form.isFinishing());
		assertEquals("XK", StubServer.findAccount("golfer@example.com").getJSONObject("UserAccount").getString("Country"));
	}

	@Test
	public void missingOrMismatchedFieldsShowMessageAndSaveNothing() throws Exception {
		PlayerSettingsActivity form = openRegistration();
		fillForm(form);
		// A mismatched confirmation is reported by itself while the other fields are valid.
		enter(preference(form, "Confirm password"), "eagle43");
		click(form, R.id.FooterBarButton0);
		assertEquals(form.getString(R.string.PasswordsDoNotMatch), alertMessage());

		enter(preference(form, "Confirm password"), "eagle42");
		// With the passwords fixed, emptying both names gives the name message.
		enter(preference(form, "First name"), "");
		enter(preference(form, "Last name"), "");
		click(form, R.id.FooterBarButton0);
		assertEquals(form.getString(R.string.InvalidNameData), alertMessage());

		// After both rejected saves the form stays open, no Settings are written and no account
		// reaches the server.
		assertFalse(form.isFinishing());
		assertFalse(Settings.settingsExist());
		assertNull(StubServer.findAccount("newgolfer@example.com"));
	}

	@Test
	public void handicapScreenReturnsValueAndSystem() throws Exception {
		PlayerSettingsActivity form = openRegistration();
		click(preference(form, "Handicap"));
		// The handicap row starts its screen for a result, and the same request intent is reused
		// below to deliver that result.
		Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
		HandicapActivity handicap = (HandicapActivity) launch(request);

		choose(preference(handicap, "Handicap style"), "EGA (Europe)");
		choose(preference(handicap, "Gender"), "Female");
		// A comma is read as the decimal point and the value is rounded to one place, so 12,47
		// becomes 12.5; an empty entry shows 0.0.
		enter(preference(handicap, "Handicap"), "12,47");
		assertEquals("12.5", preference(handicap, "Handicap").getSummary());
		enter(preference(handicap, "Handicap"), "");
		assertEquals("0.0", preference(handicap, "Handicap").getSummary());
		CheckBoxPreference auto = (CheckBoxPreference) preference(handicap, form.getString(R.string.AutoHandicap));
		auto.setChecked(true);
		click(auto);
		assertEquals("Learning", preference(handicap, "Handicap").getSummary());
		enter(preference(handicap, "Handicap"), "+1.5");
		click(handicap, R.id.FooterBarButton0);

		Bundle result = shadowOf(handicap).getResultIntent().getExtras();
		// The extra drops the plus sign, so +1.5 comes back as 1.5; Female is sent as gender 2.
		assertEquals(1.5, result.getDouble(HandicapActivity.HANDICAP), 0.001);
		assertEquals(2, result.getInt(HandicapActivity.GENDER));
		// The result is delivered to the form by hand, and the form then shows the value with its
		// plus sign.
		shadowOf(form).receiveResult(request, Activity.RESULT_OK, shadowOf(handicap).getResultIntent());
		assertEquals("+1.5", preference(form, "Handicap").getSummary());
	}

	@Test
	public void handicapFieldKeepsNormalisedTextAndIgnoresInvalidText() throws Exception {
		PlayerSettingsActivity form = openRegistration();
		click(preference(form, "Handicap"));
		HandicapActivity handicap = (HandicapActivity) launch(shadowOf(form).getNextStartedActivityForResult().intent);
		EditTextPreference field = (EditTextPreference) preference(handicap, "Handicap");

		// Spaces are trimmed, and the stored text, not only the summary, becomes the normalised
		// 12.5.
		enter(field, " 12,47 ");
		assertEquals("12.5", field.getText());
		assertEquals("12.5", field.getSummary());
		// Text that is not a number raises the invalid-handicap alert and leaves the previous 12.5
		// in place.
		enter(field, "abc");
		assertEquals(form.getString(R.string.InvalidHandicapMessage), alertMessage());
		assertEquals("12.5", field.getText());
		assertEquals("12.5", field.getSummary());
	}
}
