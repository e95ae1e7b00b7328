package com.dalnotia.golfshotlibrary;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start (not a test): runs the stand-in server, launches the manifest's launcher
 * activity under Robolectric, prints the screen it reaches and writes it to target/start.png.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends AppTestSupport {

	@Test
	public void start() throws Exception {
		Activity activity = startApp();
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		System.out.println("Title: " + activity.getTitle());
		for (String text : texts(activity)) {
			System.out.println("  " + text);
		}
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: " + png.getAbsolutePath());
	}
}
