package com.dalnotia.golfshotlibrary;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.dalnotia.golfshotlibrary.interop.Core;
import com.dalnotia.golfshotlibrary.utility.BackgroundServices;
import com.dalnotia.golfshotlibrary.utility.Constants;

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
	}

	/** Idles the main looper until the condition holds (background threads keep running). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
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
