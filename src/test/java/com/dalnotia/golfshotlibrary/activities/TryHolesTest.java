package com.dalnotia.golfshotlibrary.activities;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import com.dalnotia.golfshotlibrary.AppTestSupport;
import com.dalnotia.golfshotlibrary.models.Player;
import com.dalnotia.golfshotlibrary.models.PlayerScore;
import com.dalnotia.golfshotlibrary.models.Round;
import com.dalnotia.golfshotlibrary.models.Settings;

@RunWith(RobolectricTestRunner.class)
public class TryHolesTest extends AppTestSupport {
	static void shot(Activity a, String name) throws Exception {
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream("/tmp/holes/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
	}

	@Test
	public void tryIt() throws Exception {
		syncArizona();
		for (boolean gps : new boolean[] { false, true }) {
			Settings s = Settings.find();
			s.setEnableGPS(gps);
			s.save(false);
			Round.startRound(SAGUARO_RIDGE, "Middle", "", "", 1, true);
			Player sam = Player.findById(null);
			sam.setFirstName("Sam");
			sam.setLastName("Snead");
			sam.setHandicapText("18");
			sam.save();
			Round.addPlayer(sam.getId(), "Middle", "");
			PlayerScore.setScore(0, 4);
			PlayerScore.setPutts(0, 2);
			PlayerScore.setScore(1, 6);
			Activity summary = launch(HoleSummaryActivity.createIntent(RuntimeEnvironment.getApplication()));
			System.out.println("GPS " + gps + " summary: " + texts(summary));
			shot(summary, "summary" + gps);
			RoboMenu menu = new RoboMenu(summary);
			summary.onCreateOptionsMenu(menu);
			for (int i = 0; i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				try {
					Intent in = item.getIntent();
					if (in != null) {
						Activity a = launch(in);
						System.out.println("MENU " + item.getTitle() + " -> " + a.getClass().getSimpleName() + " " + texts(a));
						if (item.getTitle().toString().contains("Details")) shot(a, "details" + gps);
					} else {
						System.out.println("MENU " + item.getTitle() + " (listener)");
					}
				} catch (Throwable t) {
					System.out.println("MENU " + item.getTitle() + " FAILED " + t);
				}
			}
			Activity sel = launch(ScoreSelectActivity.createIntent(RuntimeEnvironment.getApplication(), 0));
			shadowOf(Looper.getMainLooper()).idle();
			shot(sel, "select" + gps);
			sel.onBackPressed();
			System.out.println("after back: " + PlayerScore.findByPlayerIndex(0).getHoleScore().getStrokes());
			Round.deleteCurrent();
		}
	}
}
