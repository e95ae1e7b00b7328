/*
 * Follows the user guide from the main menu's Star screen in two setups. With no app that can view
 * PDFs, the guide opens in a WebView, and the page it loads is fetched to check that it serves the
 * guide. After a PDF viewer activity is registered with the package manager, the same button
 * downloads the guide to USER_GUIDE_FILENAME and starts a view intent for that file.
 */
package com.dalnotia.golfshotlibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.AppTestSupport;

@RunWith(RobolectricTestRunner.class)
public class StarTest extends AppTestSupport {

	/** Main menu, then Star, then User Guide. */
	private static Activity tapUserGuide() throws Exception {
		registerInArizona();
		Activity menu = startApp();
		click(menu, R.id.StarButton);
		Activity star = launch(shadowOf(menu).getNextStartedActivity());
		click(star, R.id.userGuideButton);
		return star;
	}

	@Test
	public void userGuideShowsWithAndWithoutPdfViewer() throws Exception {
		// No PDF viewer: the guide page opens, and the stand-in answers it.
		Activity star = tapUserGuide();
		Activity guide = launch(shadowOf(star).getNextStartedActivity());
		String url = shadowOf((WebView) guide.findViewById(R.id.WebView)).getLastLoadedUrl();
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(url, 200, page.getResponseCode());
		assertTrue(new String(page.getInputStream().readAllBytes(), "UTF-8").contains("User guide"));

		// A PDF viewer installed: the guide is downloaded to its file and handed to the viewer.
		ComponentName viewer = new ComponentName("com.example.pdfviewer", "com.example.pdfviewer.ViewActivity");
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// The viewer's filter matches a default-category VIEW of application/pdf, so an intent to
		// view a PDF now resolves to it.
		packages.addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("application/pdf");
		packages.addIntentFilterForActivity(viewer, filter);
		star.findViewById(R.id.userGuideButton).performClick();
		// A one-element array holds the intent because the lambda can only assign into an
		// effectively final holder.
		Intent[] view = new Intent[1];
		waitFor(() -> (view[0] = shadowOf(star).getNextStartedActivity()) != null);
		File file = new File(UserGuidePdfViewActivity.USER_GUIDE_FILENAME);
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		assertEquals(Uri.fromFile(file), view[0].getData());
		assertEquals("application/pdf", view[0].getType());
		// A PDF file begins with %PDF-, so this checks that the downloaded bytes form a PDF.
		assertTrue(new String(Files.readAllBytes(file.toPath()), "US-ASCII").startsWith("%PDF-"));
	}
}
