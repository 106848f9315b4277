/*
 * Warms up native graphics with a throwaway PNG round trip, then starts the main activity through
 * the AppHost helpers and lets two seconds of app time pass. It waits until both home lists are
 * bound, then prints the window's visible texts and renders the decor view to a PNG file. The
 * warm-up must come before startMain, because the app's image threads begin decoding once it runs.
 */
package com.norvemex.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not a test): runs Main against the server stand-in until the home
 * tab shows its albums and hot ringtones, prints the texts on screen and draws it to
 * target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowHome extends AppHost {

	@Test
	public void show() throws Exception {
		// Native graphics must load its JNI constants on this thread before the app's image
		// threads decode files; loaded first from one of them, it aborts the JVM.
		java.io.File png = java.io.File.createTempFile("first", ".png");
		try (OutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		BitmapFactory.decodeFile(png.getPath());
		startMain();
		// Two seconds of passed time is the point at which StartTest expects the waiting view to
		// be gone.
		passTime(Duration.ofSeconds(2));
		GridView grid = view(R.id.gridview);
		ListView hot = view(R.id.listview);
		// Three grid cells and at least one list row mean that both the album and the hot-ringtone
		// adapters have produced their views.
		waitFor(() -> grid.getChildCount() == 3 && hot.getChildCount() > 0);
		View screen = main.getWindow().getDecorView();
		print(screen);
		// The bitmap takes the decor view's laid-out size, so layout must already have run; a zero
		// width or height would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/home.png");
	}

	/**
	 * This depth-first walk prints texts in tree order. isShown is false for a hidden view and for
	 * everything under it, so one hidden parent cuts off its whole subtree.
	 */
	private static void print(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
