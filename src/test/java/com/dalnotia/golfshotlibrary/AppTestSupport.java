package com.dalnotia.golfshotlibrary;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.models.Player;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.Settings;
import com.dalnotia.golfshotlibrary.utility.BackgroundServices;
import com.dalnotia.golfshotlibrary.utility.Constants;
import com.dalnotia.golfshotlibrary.utility.GolfshotGPSApplication;

import stubs.server.StubServer;

/**
 * Runs each test as a fresh install against the stand-in server: the app's files, the native
 * databases and the app's cached state are removed after every test.
 */
public abstract class AppTestSupport {

	@Before
	public void startServer() throws Exception {
		StubServer.start();
		StubServer.reset();
	}

	@After
	public void uninstall() throws Exception {
		BackgroundServices.getInstance().stopAll();
		// Work the app started on other threads, and what it hands back to the main thread,
		// ends before its files go.
		long end = System.currentTimeMillis() + 20000;
		while (!appThreadsDone() || !shadowOf(Looper.getMainLooper()).isIdle()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("app work still running");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		Core.remove();
		deleteTree(new File(Constants.ROOT_PATH));
		deleteTree(RuntimeEnvironment.getApplication().getFilesDir());
		setStatic(Core.class, "_authToken", null);
		setStatic(Core.class, "_deviceid", null);
		setStatic(com.dalnotia.golfshotlibrary.models.Settings.class, "outOfDate", true);
		setStatic(com.dalnotia.golfshotlibrary.models.Settings.class, "settingsObj", null);
		setStatic(com.dalnotia.golfshotlibrary.models.ServerSettings.class, "sharedInstance", null);
		setStatic(com.dalnotia.golfshotlibrary.models.Gender.class, "mGenderList", null);
		Constants.firstTimeRegister = false;
		Constants.DalnotiaUploaderURL = "";
		// The background uploader lives as long as the process: a new one takes the next
		// account's token when it sends.
		Object uploader = ReflectionHelpers.getField(BackgroundServices.getInstance(), "mDalnotiaUploader");
		ReflectionHelpers.setField(ReflectionHelpers.getField(uploader, "zoomLoader"), "authToken", "");
	}

	private static boolean appThreadsDone() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			if (e.getKey() == Thread.currentThread()) continue;
			for (StackTraceElement frame : e.getValue()) {
				if (frame.getClassName().startsWith("com.dalnotia.")) return false;
			}
		}
		return true;
	}

	/**
	 * Runs the main looper, moving its clock on, until the condition holds (background threads
	 * keep running).
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity an intent names and brings it to the front. */
	public static Activity launch(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Starts the manifest's launcher activity and follows the screens it hands over to. */
	public static Activity startApp() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = launch(intent);
		return follow(activity);
	}

	/** While the activity has finished, starts the next activity it started. */
	public static Activity follow(Activity activity) throws Exception {
		while (activity.isFinishing()) {
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				return activity;
			}
			activity = launch(next);
		}
		return activity;
	}

	/** The texts of the visible text views (buttons included) on the activity's screen. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** The account a registration in Tucson, Arizona leaves behind. */
	public static void registerInArizona() {
		Player player = Player.findUser();
		player.setEmail("newgolfer@example.com");
		player.setFirstName("Robin");
		player.setLastName("Lee");
		player.save();
		Settings settings = Settings.find();
		settings.setPassword("eagle42");
		settings.setCountry("US");
		settings.setState("AZ");
		assertTrue(settings.save());
	}

	public static final String SAGUARO_RIDGE = "25F44510-7F65-4C4F-AB17-C097E1ECE3B0";

	/** A registration in Arizona followed by the course sync that it starts. */
	public static void syncArizona() throws Exception {
		registerInArizona();
		Activity sync = launch(com.dalnotia.golfshotlibrary.activities.SyncActivity.createIntent(RuntimeEnvironment.getApplication(), true));
		waitFor(() -> sync.isFinishing());
	}

	/** Courses synced, a round on Saguaro Ridge (Middle tee) started and the GPS running, as the main menu does. */
	public static void playSaguaroRidgeWithGps() throws Exception {
		syncArizona();
		Round.startRound(SAGUARO_RIDGE, "Middle", "", "", 0, false);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		GolfshotGPSApplication.getSharedApplication().startGPS();
	}

	/** Logs in as golfer@example.com through the Welcome and Login screens and waits for the course sync. */
	public static void loginAsGolfer() throws Exception {
		Activity welcome = startApp();
		click(welcome, R.id.LoginButton);
		Activity login = launch(shadowOf(welcome).getNextStartedActivity());
		((EditText) login.findViewById(R.id.EmailEditText)).setText("golfer@example.com");
		((EditText) login.findViewById(R.id.PasswordEditText)).setText("birdie123");
		click(login, R.id.FooterBarButton1);
		waitFor(() -> login.isFinishing());
		Activity sync = launch(shadowOf(login).getNextStartedActivity());
		waitFor(() -> sync.isFinishing());
	}

	/** The host's contacts: one contact, Dana Cruz (id 7), with the e-mail address dana@example.com. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[] { ContactsContract.CommonDataKinds.Email.DATA });
			if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Email.CONTENT_URI.toString())) {
				if ("7".equals(args[0])) cursor.addRow(new Object[] { "dana@example.com" });
			} else if (uri.getLastPathSegment().equals("7")) {
				cursor.addRow(new Object[] { 7L, "Dana Cruz" });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The preference whose title is shown as the given text. */
	public static Preference preference(PreferenceActivity activity, String title) {
		Preference found = find(activity.getPreferenceScreen(), title);
		if (found == null) {
			throw new AssertionError("no preference " + title);
		}
		return found;
	}

	private static Preference find(PreferenceGroup group, String title) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference p = group.getPreference(i);
			if (p.getTitle() != null && title.contentEquals(p.getTitle())) {
				return p;
			}
			if (p instanceof PreferenceGroup) {
				Preference inner = find((PreferenceGroup) p, title);
				if (inner != null) {
					return inner;
				}
			}
		}
		return null;
	}

	/** Types a value into a text preference's dialog and presses OK. */
	public static void enter(Preference preference, String value) {
		if (accepts(preference, value)) {
			((EditTextPreference) preference).setText(value);
		}
	}

	/** Picks the entry shown as the given text in a list preference's dialog. */
	public static void choose(Preference preference, String entry) {
		ListPreference list = (ListPreference) preference;
		for (int i = 0; i < list.getEntries().length; i++) {
			if (entry.contentEquals(list.getEntries()[i])) {
				String value = list.getEntryValues()[i].toString();
				if (accepts(list, value)) {
					list.setValue(value);
				}
				return;
			}
		}
		throw new AssertionError("no entry " + entry);
	}

	private static boolean accepts(Preference preference, Object value) {
		Preference.OnPreferenceChangeListener listener = preference.getOnPreferenceChangeListener();
		return listener == null || listener.onPreferenceChange(preference, value);
	}

	/** Taps a preference row. */
	public static void click(Preference preference) {
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	/**
	 * On the Twitter sign-in page that the latest dialog shows, the user allows the app, and the
	 * page sends the browser to the callback.
	 */
	public static void allowOnTwitter() throws Exception {
		WebView page = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		HttpURLConnection allow = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
		allow.setInstanceFollowRedirects(false);
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, allow.getHeaderField("Location")));
	}

	/** Taps the view with the given id. */
	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message of the newest alert dialog. */
	public static String alertMessage() {
		android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}
}
