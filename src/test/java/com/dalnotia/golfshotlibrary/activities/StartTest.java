/*
 * Drives the app's launch through the shared test support, once with no stored account and once
 * with a saved email and password, and checks which activity opens and what text it shows. The
 * second test also waits on the background login: the core gets an auth token and the stored
 * password is emptied. Only a later start, which holds that token, loads the server settings.
 */
package com.dalnotia.golfshotlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dalnotia.golfshotlibrary.AppTestSupport;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.Player;
import com.dalnotia.golfshotlibrary.models.ServerSettings;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.utility.Constants;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

	@Test
	public void freshInstallShowsWelcome() throws Exception {
		Activity activity = startApp();

		assertEquals(WelcomeActivity.class, activity.getClass());
		List<String> texts = texts(activity);
		assertTrue(texts.toString(), texts.contains("Register"));
		assertTrue(texts.toString(), texts.contains("Log In"));
	}

	@Test
	public void savedAccountOpensMainMenuAndGetsToken() throws Exception {
		Player player = Player.findUser();
		player.setEmail("golfer@example.com");
		player.save();
		Settings settings = Settings.find();
		settings.setPassword("birdie123");
		settings.setServerAccountCreated(true);
		// save(false) reports success as a boolean, so a failed save fails here instead of showing
		// up later as the wrong start screen.
		assertTrue(settings.save(false));

		Activity activity = startApp();

		assertEquals(MainMenuActivity.class, activity.getClass());
		assertTrue(texts(activity).toString(), texts(activity).contains("Play Golf"));
		waitFor(() -> Core.getAuthToken().length() > 0);
		waitFor(() -> android.text.TextUtils.isEmpty(Settings.find().getPassword()));

		// With the token, the next start fetches the server settings (secrets decrypted by core).
		startApp();
		// The uploader URL and the public key both come from the server settings. Neither can be
		// checked before the second start has fetched them.
		waitFor(() -> Constants.DalnotiaUploaderURL.endsWith("/upload"));
		assertEquals("stub-facebook-app-id", ServerSettings.getSharedInstance(activity).getFacebookPublicKey());
	}
}
