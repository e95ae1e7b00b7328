/*
 * Plays one hole of a round, ends it from the hole summary menu and shares it to Twitter through
 * the stub server, then checks the status text posted. Two main menu visits come first: the first
 * gets the auth token, and the second fetches the server settings with the Twitter key the share
 * needs. Signing in goes through allowOnTwitter from the test support, after which the dialog's
 * button turns into Share.
 */
package com.dalnotia.golfshotlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.AppTestSupport;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.PlayerScore;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.ServerSettings;

import stubs.server.Twitter;

@RunWith(RobolectricTestRunner.class)
public class TwitterShareTest extends AppTestSupport {

	@Test
	public void sharingToTwitterPostsTheRoundsTextToStandIn() throws Exception {
		syncArizona();
		Round.startRound(SAGUARO_RIDGE, "Middle", "", "", 0, false);
		// Score 5 on the first hole, the total that the posted text carries.
		PlayerScore.setScore(0, 5);
		// The main menu trades the registration's password for a token; the next visit fetches the server settings.
		launch(MainMenuActivity.createIntent(RuntimeEnvironment.getApplication()));
		waitFor(() -> Core.getAuthToken().length() > 0);
		launch(MainMenuActivity.createIntent(RuntimeEnvironment.getApplication()));
		waitFor(() -> ServerSettings.getSharedInstance(RuntimeEnvironment.getApplication()).getTwitterPublicKey().length() > 0);

		// End Round, Save, no group photo, then Twitter in the share dialog: not signed in yet.
		Activity hole = launch(HoleSummaryActivity.createIntent(RuntimeEnvironment.getApplication()));
		// The options menu is built by hand on a RoboMenu, and the End Round item is found by its
		// title string and clicked.
		RoboMenu menu = new RoboMenu(hole);
		hole.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (hole.getString(R.string.EndRound).contentEquals(menu.getItem(i).getTitle())) ((RoboMenuItem) menu.getItem(i)).click();
		}
		// Confirms ending the round. Idling the main looper lets the next dialog appear.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Declines the group photo. The latest dialog after that is the share dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.noButton).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.ShareTwitterButton).performClick();

		allowOnTwitter();
		Button shareButton = (Button) share.findViewById(R.id.noButton);
		// The same button serves both states. Its text turning into the Share string marks the
		// sign-in as done.
		waitFor(() -> hole.getString(R.string.Share).contentEquals(shareButton.getText()));

		// Share: the round is saved and sent to the server, which posts it with the Twitter session.
		shareButton.performClick();
		waitFor(() -> Twitter.statuses().size() > 0);
		assertEquals(Arrays.asList("Robin Lee shot 5 at Saguaro Ridge Golf Club"), Twitter.statuses());
	}
}
