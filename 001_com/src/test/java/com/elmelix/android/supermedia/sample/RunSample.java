/*
 * Runs the sample and then the player end to end under Robolectric with native graphics, so
 * drawing yields real pixels. The intent that the sample records is handed to a new player
 * activity. That player's window text is printed to stdout and its decor view is rendered to a PNG
 * file.
 */
package com.elmelix.android.supermedia.sample;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import kr.co.welrirex.viewer.Player4UxActivity;

/** The README's run command: starts the sample as the launcher would, follows it into the player,
 *  prints what the player's first screen shows and writes it to target/screenshot.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunSample {

	@Test
	public void run() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup() runs create, start and resume; the intent recorded by the sample is what the
		// player is then built from.
		MainSampleActivity sample = Robolectric.buildActivity(MainSampleActivity.class, launch).setup().get();
		Intent started = Shadows.shadowOf(sample).getNextStartedActivity();
		// visible() attaches the window, so the decor view is laid out and has the non-zero size
		// that the bitmap below needs.
		Activity player = Robolectric.buildActivity(Player4UxActivity.class, started).setup().visible().get();

		View screen = player.getWindow().getDecorView();
		StringBuilder shown = new StringBuilder();
		collectText(screen, shown);
		System.out.println("First screen shows:\n" + shown);

		// The bitmap matches the decor view's size, and draw renders the whole view tree into it.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative, so target/ must already exist under the working directory, or
		// FileOutputStream throws.
		File png = new File("target/screenshot.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/**
	 * Walks depth-first and appends each TextView's text on its own line in child order; leaves of
	 * other kinds add nothing.
	 */
	private static void collectText(View view, StringBuilder shown) {
		if (view instanceof TextView) {
			shown.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectText(group.getChildAt(i), shown);
			}
		}
	}
}
