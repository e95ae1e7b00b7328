/*
 * Robolectric tests of the aerial hole map screen. Each test starts a round with an AppTestSupport
 * helper (playSaguaroRidgeWithGps, or syncArizona and then Round.startRound). Most tests then hand
 * a GPS fix to the shadow LocationManager, launch AerialMapActivity and wait for the loading text
 * to go before they check the image, the drawing, long-press distances, pause and resume, error
 * reporting and background caching. The tests share files under Constants.ROUNDMEMORY_PATH and the
 * shared AerialImageBackgroundDownloader, which most tests reset only once the map has loaded. The
 * failure test swaps the JVM-wide default ProxySelector and must restore it.
 */
package com.dalnotia.golfshotlibrary.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import com.sun.net.httpserver.HttpServer;
import java.time.Duration;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import com.dalnotia.golfshot.R;
import com.dalnotia.golfshotlibrary.AppTestSupport;
import com.dalnotia.golfshotlibrary.activities.AerialMapActivity;
import com.dalnotia.golfshotlibrary.aerialimagery.AerialImagery;
import com.dalnotia.golfshotlibrary.aerialimagery.CoordD;
import com.dalnotia.golfshotlibrary.aerialimagery.CoordPointTranslator;
import com.dalnotia.golfshotlibrary.aerialimagery.PointD;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.utility.AerialImageBackgroundDownloader;
import com.dalnotia.golfshotlibrary.utility.Constants;

/**
 * The activity, views, location service and main looper are simulated, so time passes only when a
 * test idles the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class AerialMapTest extends AppTestSupport {

	// Saguaro Ridge hole 1 (stubs/data/courses.json).
	private static final CoordD TEE = new CoordD(33.651294, -111.892762);
	/**
	 * Hole 1's tee and green centre. fix walks back from CENTER toward TEE, so the golfer stands
	 * on the line from the green to the tee.
	 */
	private static final CoordD CENTER = new CoordD(33.654161, -111.891508);

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A fix the given yards short of hole 1's green, handed to the app's location hub. */
	private static CoordD fix(double yards) {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// Multiplying by 0.9144 turns yards into metres for GISDestination: 150 yards becomes
		// 137.16 metres from the green centre.
		CoordD golfer = AerialImagery.GISDestination(CENTER, AerialImagery.GISDirection(CENTER, TEE), yards * 0.9144);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(golfer.latitude);
		l.setLongitude(golfer.longitude);
		l.setAccuracy(5);
		shadowOf(lm).simulateLocation(l);
		// Idles the main looper so that work the fix posts there runs before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
		return golfer;
	}

	private static Activity openMap() throws Exception {
		Activity map = launch(AerialMapActivity.createIntent(app()));
		// Waits on a condition: the loading text has gone, so the map has finished loading before
		// the caller looks at it.
		waitFor(() -> map.findViewById(R.id.LoadingMapTextView).getVisibility() == View.GONE);
		return map;
	}

	private static File[] cached(String prefix) {
		// Lists the files in the round memory folder whose names begin with the prefix. The tests
		// pass "t" and "h". listFiles gives null when the folder is missing or cannot be read, so
		// that case becomes an empty array.
		File[] files = new File(Constants.ROUNDMEMORY_PATH).listFiles((dir, name) -> name.startsWith(prefix));
		return files == null ? new File[0] : files;
	}

	@Test
	public void aerialScreenShowsTheStitchedHoleImage() throws Exception {
		playSaguaroRidgeWithGps();
		fix(150);
		Activity map = openMap();
		AerialImageBackgroundDownloader.getSharedInstance().reset();
		assertEquals(View.GONE, map.findViewById(R.id.ErrorLoadingTextView).getVisibility());
		AerialImageView view = (AerialImageView) map.findViewById(R.id.MapViewContainer);
		assertNotNull(view.aerialImageBitmap);
		assertTrue(cached("t").length > 0);
		File hole = new File(view.path);
		assertTrue(hole.exists());
		// Decodes only the size of the cached hole JPEG, not its pixels.
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		byte[] jpeg = java.nio.file.Files.readAllBytes(hole.toPath());
		BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, o);
		// Cross-multiplying compares the two aspect ratios without division. A 1000x800 JPEG shown
		// as 500x400 gives 400*1000 = 500*800. The delta of outWidth lets the bitmap height be off
		// by one row.
		assertEquals(view.aerialImageBitmap.getHeight() * o.outWidth, view.aerialImageBitmap.getWidth() * o.outHeight, o.outWidth);
	}

	@Test
	public void windowDrawsTheAerialImage() throws Exception {
		playSaguaroRidgeWithGps();
		fix(150);
		Activity map = openMap();
		AerialImageBackgroundDownloader.getSharedInstance().reset();
		View window = map.getWindow().getDecorView();
		// Draws the whole window into an off-screen bitmap, so the test checks what the window
		// shows and not only the view.
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		int[] at = new int[2];
		View view = map.findViewById(R.id.MapViewContainer);
		// The view's offset in the window gives the pixel at its centre within the window bitmap.
		view.getLocationInWindow(at);
		// The stand-in's tiles are 0x40 red, 0x50 to 0x90 green, 0x30 blue; the empty screen is 0x1C2A1E.
		int pixel = shot.getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
		// Each threshold sits below the tile range and, for red and blue, above the empty screen's
		// value, so an undrawn map fails. The hex pixel is the failure message.
		assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 0x30 && Color.green(pixel) > 0x48 && Color.blue(pixel) > 0x20);
	}

	/** The stand-in's tiles are green, so a drawn map is green at its centre. */
	private static void assertCentreIsGreen(View view) {
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		int pixel = shot.getPixel(view.getWidth() / 2, view.getHeight() / 2);
		// The green channel must exceed both other channels at the centre; the hex pixel is the
		// failure message.
		assertTrue(Integer.toHexString(pixel), Color.green(pixel) > Color.red(pixel) && Color.green(pixel) > Color.blue(pixel));
	}

	private static void press(View view, float x, float y, int action, long down) {
		// DOWN and UP get the same down time, so the view sees them as one gesture; the event time
		// is now.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void longPressGivesTwoDistancesAddingUpToTheGreen() throws Exception {
		playSaguaroRidgeWithGps();
		CoordD golfer = fix(150);
		Activity map = openMap();
		AerialImageBackgroundDownloader.getSharedInstance().reset();
		AerialImageView view = (AerialImageView) map.findViewById(R.id.MapViewContainer);

		// Halfway from the golfer to the green centre; the target is set 90 px (240 dpi) above the
		// finger.
		CoordD half = AerialImagery.GISDestination(golfer, AerialImagery.GISDirection(golfer, CENTER), AerialImagery.GISDistance(golfer, CENTER) / 2);
		// translator is private, so reflection reads it to map the halfway coordinate onto the
		// view.
		java.lang.reflect.Field translator = AerialImageView.class.getDeclaredField("translator");
		translator.setAccessible(true);
		PointD p = view.translateToLocal(((CoordPointTranslator) translator.get(view)).pointForCoord(half));
		// The touch point is 90 px (scaled by autoDpi) below the halfway point's screen position,
		// so the target lands on that point.
		float x = (float) p.x, y = (float) p.y + view.autoDpi(90);
		long down = SystemClock.uptimeMillis();
		press(view, x, y, MotionEvent.ACTION_DOWN, down);
		// Passes one second of simulated time with the finger down, so the press counts as long
		// before it is lifted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		press(view, x, y, MotionEvent.ACTION_UP, down);

		// The text is whole yards from the golfer to the target.
		int golferToTarget = Integer.parseInt(((TextView) map.findViewById(R.id.CenterOfGreenTextView)).getText().toString());
		// Multiplying by 1.09361 turns the GISDistance metres into yards for the target-to-green
		// leg.
		long targetToGreen = Math.round(AerialImagery.GISDistance(view.touchPointCoord, view.greenCenterCoord) * 1.09361);
		assertEquals(75, golferToTarget, 2);
		// The golfer is 150 yards out and the target halfway, so expect 75 and a total of 150. The
		// 2-yard delta allows for rounding and pixel placement.
		assertEquals(150, golferToTarget + targetToGreen, 2);
	}

	@Test
	public void zoomBeforeTheImageAndNoGolferPositionDoNotThrow() throws Exception {
		playSaguaroRidgeWithGps();
		Activity map = launch(AerialMapActivity.createIntent(app()));
		AerialImageView view = (AerialImageView) map.findViewById(R.id.MapViewContainer);
		// zoomIn is called while the image is still loading and with no fix given, so the view has
		// no golfer position.
		view.zoomIn();
		waitFor(() -> map.findViewById(R.id.LoadingMapTextView).getVisibility() == View.GONE);
		AerialImageBackgroundDownloader.getSharedInstance().reset();
		assertEquals(null, view.getGolferCoord());
		assertCentreIsGreen(view);
	}

	@Test
	public void fingerHeldWhileTheImageLoadsAndLiftedAfterDoesNotThrow() throws Exception {
		playSaguaroRidgeWithGps();
		fix(150);
		Activity map = launch(AerialMapActivity.createIntent(app()));
		AerialImageView view = (AerialImageView) map.findViewById(R.id.MapViewContainer);
		assertEquals(View.VISIBLE, map.findViewById(R.id.LoadingMapTextView).getVisibility());
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		press(view, x, y, MotionEvent.ACTION_DOWN, down);
		// One second passes with the finger down, while the image is still loading; the finger is
		// lifted only after loading ends.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> map.findViewById(R.id.LoadingMapTextView).getVisibility() == View.GONE);
		AerialImageBackgroundDownloader.getSharedInstance().reset();
		press(view, x, y, MotionEvent.ACTION_UP, down);

		assertNotNull(view.aerialImageBitmap);
		assertCentreIsGreen(view);
	}

	@Test
	public void mapKeepsFollowingTheGolferAfterAPause() throws Exception {
		playSaguaroRidgeWithGps();
		fix(150);
		ActivityController<AerialMapActivity> controller = Robolectric.buildActivity(AerialMapActivity.class, AerialMapActivity.createIntent(app())).setup();
		Activity map = controller.get();
		waitFor(() -> map.findViewById(R.id.LoadingMapTextView).getVisibility() == View.GONE);
		AerialImageBackgroundDownloader.getSharedInstance().reset();
		// After a pause and resume, a new fix at 100 yards must still reach the view. The match is
		// checked to 1e-9 degrees.
		controller.pause().resume();
		CoordD golfer = fix(100);
		AerialImageView view = (AerialImageView) map.findViewById(R.id.MapViewContainer);
		assertEquals(golfer.latitude, view.getGolferCoord().latitude, 1e-9);
	}

	@Test
	public void failedTileRequestShowsTheErrorCode() throws Exception {
		playSaguaroRidgeWithGps();
		// The map service answers every request with an error.
		HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		broken.createContext("/", exchange -> {
			// A length of -1 sends a 503 with no body.
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		});
		broken.start();
		ProxySelector original = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Only requests whose path contains "staticmap" go to the failing server as their
				// HTTP proxy, so it answers them with 503; all other requests connect directly.
				return Collections.singletonList(uri.getPath().contains("staticmap")
						? new Proxy(Proxy.Type.HTTP, broken.getAddress()) : Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		try {
			Activity map = launch(AerialMapActivity.createIntent(app()));
			waitFor(() -> map.findViewById(R.id.ErrorLoadingTextView).getVisibility() == View.VISIBLE);
			// The toast must carry exactly this text for the failed request.
			assertEquals("network (TV89)", ShadowToast.getTextOfLatestToast());
		} finally {
			// The default selector is JVM-wide and the server holds a port, so both are restored
			// in finally even when the test fails.
			ProxySelector.setDefault(original);
			broken.stop(0);
		}
	}

	@Test
	public void backgroundDownloaderCachesTheOtherHoles() throws Exception {
		syncArizona();
		// Palo Verde at Desert Wash: nine holes.
		Round.startRound("2FEF4072-5EC1-47BD-9AD8-975FAD4E7435", "Middle", "", "", 0, false);
		openMap();
		long end = System.currentTimeMillis() + 120000;
		// Polls for up to 120 seconds of real time. Each pass idles 50 ms of looper time and
		// sleeps 20 ms so background work can advance, until there is one "h" file per hole.
		while (cached("h").length < Round.getTotalHoleCount() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		// Asserts the exact count, so a timeout fails with the number cached so far, and so does
		// an extra file.
		assertEquals(Round.getTotalHoleCount(), cached("h").length);
	}
}
