/*
 * Writes the sample PDF under target/sample and opens it in the reader as a view intent would. It
 * prints the page number shown and every word line of page 0 as MuPDFCore reads it. It then draws
 * the window's decor view into a bitmap and saves it as a PNG; both paths are relative to the
 * working directory.
 */
package com.elmelix.android.pdf.mylib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.artifex.mupdflib.MuPDFCore;
import com.artifex.mupdflib.R;
import com.artifex.mupdflib.TextWord;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's run command: Android opens a sample PDF in the reader; this prints what the first
 *  screen shows and writes it to target/screenshot.png. */
@RunWith(RobolectricTestRunner.class)
public class RunPdfReader {

	@Test
	public void run() throws Exception {
		File dir = new File("target/sample");
		dir.mkdirs();
		File pdf = PdfTestSupport.writePdf(dir);
		RetechPdfLIbActivity reader = PdfTestSupport.open(pdf);

		System.out.println("Page " + ((TextView) reader.findViewById(R.id.pageNumber)).getText() + " of " + pdf);
		// Each printed line is that line's words joined by single spaces: the title line, then the
		// two text lines of page 0.
		for (TextWord[] line : new MuPDFCore(pdf.getPath()).textLines(0)) {
			StringBuilder text = new StringBuilder();
			for (TextWord word : line) {
				text.append(word.get()).append(' ');
			}
			System.out.println("  " + text.toString().trim());
		}
		View screen = reader.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/screenshot.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
