/*
 * Builds a known three-page PDF with PDFBox and supplies the steps tests use to drive the reader.
 * These are resetting the database helper, opening the file through a view intent, finding the
 * page view, waiting for rendering and sending touch gestures. Every gesture ends by running the
 * main looper. Waiting polls the looper against real time, because page rendering finishes off the
 * test thread.
 */
package com.elmelix.android.pdf.mylib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.artifex.mupdflib.R;
import com.artifex.mupdflib.dbutils.DBOpenHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A small PDF made for the tests (three pages, an outline, known words), and the reader's steps. */
public final class PdfTestSupport {
	/**
	 * Each row is one page; its first line is also that page's outline title.
	 */
	public static final String[][] PAGES = {
			{"Chapter One", "The quick brown fox jumps over the lazy dog", "An amber lantern glows by the door"},
			{"Chapter Two", "Rain falls on the lantern all night"},
			{"Chapter Three", "The river keeps its stones"}};

	private PdfTestSupport() {
	}

	public static File writePdf(File dir) throws Exception {
		File file = new File(dir, "walks.pdf");
		try (PDDocument document = new PDDocument()) {
			PDDocumentOutline outline = new PDDocumentOutline();
			for (String[] lines : PAGES) {
				PDPage page = new PDPage();
				document.addPage(page);
				try (PDPageContentStream text = new PDPageContentStream(document, page)) {
					text.beginText();
					text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 14);
					// Text starts 72 points in and 720 up, and each newLineAtOffset moves 24
					// points below the previous line, so page 0's second line sits at 696.
					text.newLineAtOffset(72, 720);
					for (String line : lines) {
						text.showText(line);
						text.newLineAtOffset(0, -24);
					}
					text.endText();
				}
				PDOutlineItem item = new PDOutlineItem();
				item.setTitle(lines[0]);
				// Each outline entry points at its own page, so chapter names match the first line
				// of every page.
				item.setDestination(page);
				outline.addLast(item);
			}
			document.getDocumentCatalog().setDocumentOutline(outline);
			document.save(file);
		}
		return file;
	}

	/** The app's database helper is kept for the process; a new test is a new process. */
	public static void newProcess() throws Exception {
		// If the field is renamed this throws NoSuchFieldException and every test fails in setup;
		// passing null as the target works because the field is static.
		Field helper = DBOpenHelper.class.getDeclaredField("dbOpenHelper");
		helper.setAccessible(true);
		helper.set(null, null);
	}

	/** Starts the reader as Android starts a viewer for the file, and waits for the first page. */
	public static RetechPdfLIbActivity open(File pdf) {
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf")
				.setClass(RuntimeEnvironment.getApplication(), RetechPdfLIbActivity.class);
		// visible attaches the window so views are measured and laid out; page sizes and drawing
		// depend on it.
		RetechPdfLIbActivity reader = Robolectric.buildActivity(RetechPdfLIbActivity.class, view).setup().visible().get();
		waitForPage(reader);
		return reader;
	}

	public static ImageView pageView(RetechPdfLIbActivity reader) {
		// Assumes the switcher's first child is the page's ImageView.
		return (ImageView) ((FrameLayout) reader.findViewById(R.id.switcher)).getChildAt(0);
	}

	/** Waits for the page's bitmap: while a page is drawn, the view holds a drawable without one. */
	public static void waitForPage(RetechPdfLIbActivity reader) {
		waitUntil(() -> pageView(reader).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) pageView(reader).getDrawable()).getBitmap() != null);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void waitUntil(BooleanSupplier condition) {
		// A 20-second deadline on the wall clock. Each pass runs posted main-thread work, checks
		// the condition, then sleeps 20 ms so background rendering can progress.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt becomes a test failure rather than being swallowed.
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	public static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Events carry meta state 0 and are recycled once dispatched, so the view must not keep
		// them.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	public static void swipe(View view, float fromX, float toX) {
		// All three events share y 200 and are sent without running the looper between them.
		touch(view, MotionEvent.ACTION_DOWN, fromX, 200);
		touch(view, MotionEvent.ACTION_MOVE, toX, 200);
		touch(view, MotionEvent.ACTION_UP, toX, 200);
		idle();
	}

	public static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
		idle();
	}

	/** A long press at (x1, y1), a drag to (x2, y2), and letting go. */
	public static void select(View view, float x1, float y1, float x2, float y2) {
		touch(view, MotionEvent.ACTION_DOWN, x1, y1);
		// Advances the paused main looper's clock by 800 ms, past the platform's long-press
		// timeout, so the long-press callback fires before the drag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		touch(view, MotionEvent.ACTION_MOVE, x2, y2);
		touch(view, MotionEvent.ACTION_UP, x2, y2);
		idle();
	}
}
