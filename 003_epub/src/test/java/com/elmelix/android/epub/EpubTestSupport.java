/*
 * Builds the test book and drives the reader for EpubReaderActivityTest under Robolectric.
 * writeBook packs a four-chapter EPUB, readerIntent and open start the reader on it, and showPage,
 * select and tap act on the page that pageView finds through ReaderDocument.CURPAGE. The reader
 * loads pages on background threads, so every step that changes the page ends in waitUntil or
 * waitForPage. Those poll while running the main looper until the work is done or 20 seconds pass.
 * resetReaderState restores the static state a reader leaves, touching ReaderDocument only after
 * open has run once.
 */
package com.elmelix.android.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elmelix.android.epub.activity.EpubReaderActivity;
import com.elmelix.android.epub.activity.NavigationActivity;
import com.elmelix.android.epub.bean.TextWord;
import com.elmelix.android.epub.utils.ReaderDocument;
import com.elmelix.android.epub.view.ContainerViewPager;
import com.elmelix.android.epub.view.EpubView;
import com.elmelix.android.epub.view.ShowNavigationTop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A small EPUB made for the tests, and the steps the tests take through the reader. */
public final class EpubTestSupport {

	/**
	 * Occurs twice in chapter two and nowhere else in the book, which the search test counts on.
	 */
	public static final String WORD = "lantern";

	/** ReaderDocument can only load once a reader has started: it reads the screen through it. */
	private static boolean readerStarted;

	private EpubTestSupport() {
	}

	/**
	 * Wraps a body in an XHTML 1.1 page whose head title is the given title.
	 */
	private static String chapter(String title, String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">\n"
				+ "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + title + "</title></head><body>"
				+ body + "</body></html>";
	}

	private static String paragraphs(String prefix, int count) {
		StringBuilder body = new StringBuilder();
		// Each paragraph reads prefix, ' paragraph ', its index and one fixed sentence, so 'First'
		// with i = 0 gives 'First paragraph 0 walks along…'; twelve of them fill several pages.
		for (int i = 0; i < count; i++) {
			body.append("<p>").append(prefix).append(" paragraph ").append(i)
					.append(" walks along the quiet river bank and counts every stone it finds there.</p>");
		}
		return body.toString();
	}

	/** Four chapters: several pages of text; an image after a paragraph that ends in a line break;
	 *  text with a span, then audio and video; audio given by a source child, one short line and a
	 *  JPEG picture too tall to fit under it. */
	public static File writeBook(File dir, String name) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 80 by 60 blue PNG, small enough to share a page with text.
		Bitmap picture = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.BLUE);
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A 40 by 400 green JPEG, which the tests expect to land on a page of its own after
		// chapter four's one line.
		Bitmap plate = Bitmap.createBitmap(40, 400, Bitmap.Config.ARGB_8888);
		plate.eraseColor(Color.GREEN);
		plate.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);

		File epub = new File(dir, name + ".epub");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(epub))) {
			// The mimetype entry is written first, as an EPUB zip begins with it.
			put(zip, "mimetype", "application/epub+zip".getBytes(StandardCharsets.UTF_8));
			// container.xml names OEBPS/content.opf; a book without it stops loading, as
			// aBookWithoutAContainerStopsLoading checks.
			put(zip, "META-INF/container.xml", ("<?xml version=\"1.0\"?><container version=\"1.0\" "
					+ "xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
					+ "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
					+ "</rootfiles></container>").getBytes(StandardCharsets.UTF_8));
			// The package holds title, author and language, and its manifest lists only the NCX,
			// so chapters are reached through toc.ncx.
			put(zip, "OEBPS/content.opf", ("<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" "
					+ "version=\"2.0\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
					+ "<dc:title>River Walks</dc:title><dc:creator>Test Author</dc:creator><dc:language>en</dc:language>"
					+ "</metadata><manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
					+ "</manifest></package>").getBytes(StandardCharsets.UTF_8));
			// Four navPoints in reading order give the four contents rows and chapters.
			put(zip, "OEBPS/toc.ncx", ("<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" "
					+ "version=\"2005-1\"><navMap>"
					+ navPoint("Chapter One", "chapter1.xhtml") + navPoint("Chapter Two", "chapter2.xhtml")
					+ navPoint("Chapter Three", "chapter3.xhtml") + navPoint("Chapter Four", "chapter4.xhtml")
					+ "</navMap></ncx>").getBytes(StandardCharsets.UTF_8));
			put(zip, "OEBPS/chapter1.xhtml", chapter("One", paragraphs("First", 12)).getBytes(StandardCharsets.UTF_8));
			// The newline before </p> is the line break that ends the paragraph before the
			// picture.
			put(zip, "OEBPS/chapter2.xhtml", chapter("Two", "<p>The second chapter keeps a " + WORD
					+ " by the door and looks at the picture below it.\n</p><img src=\"images/picture.png\"/>"
					+ "<p>After the picture the " + WORD + " still glows in the window.</p>")
					.getBytes(StandardCharsets.UTF_8));
			// The span starts mid-line; audio and video follow, each with a src attribute.
			put(zip, "OEBPS/chapter3.xhtml", chapter("Three", "<p>The third chapter has a song and a film for the <span>evening walk.</span></p>"
					+ "<audio src=\"media/song.mp3\"/><video src=\"media/film.mp4\"/>").getBytes(StandardCharsets.UTF_8));
			// This audio names its file only through a source child.
			put(zip, "OEBPS/chapter4.xhtml", chapter("Four", "<audio><source src=\"media/song.mp3\"/></audio><p>Home at last.</p><img src=\"images/plate.jpeg\"/>").getBytes(StandardCharsets.UTF_8));
			put(zip, "OEBPS/images/picture.png", png.toByteArray());
			put(zip, "OEBPS/images/plate.jpeg", jpeg.toByteArray());
			// The media entries hold three bytes each; the media test registers their frame and
			// duration with the Robolectric shadows.
			put(zip, "OEBPS/media/song.mp3", new byte[] {1, 2, 3});
			put(zip, "OEBPS/media/film.mp4", new byte[] {1, 2, 3});
		}
		return epub;
	}

	private static String navPoint(String label, String src) {
		return "<navPoint><navLabel><text>" + label + "</text></navLabel><content src=\"" + src + "\"/></navPoint>";
	}

	/** Adds one entry to an EPUB being written. */
	static void put(ZipOutputStream zip, String name, byte[] data) throws Exception {
		// Each entry is opened, written and closed before the next one; the broken-book test uses
		// put too.
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
	}

	public static PopupWindow latestPopup() {
		// The most recent PopupWindow the application shadow has recorded.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Starts the activity that the last one asked for. */
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		// Takes the next started intent off the activity's shadow, checks its target class, and
		// builds that activity from the same intent so its extras arrive.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/** Opens the contents screen from the top bar, then its tab, and gives that tab's list. */
	public static ListView contentsTab(EpubReaderActivity reader, int tab, int list) {
		// The same path a user takes, contents icon then tab; the wait covers a list that appears
		// only after the tab click.
		reader.findViewById(R.id.epub_img_directory).performClick();
		NavigationActivity contents = follow(reader, NavigationActivity.class);
		contents.findViewById(tab).performClick();
		waitUntil(() -> contents.findViewById(list) != null);
		return contents.findViewById(list);
	}

	/** The text of one view in one row of a list. */
	public static String rowText(ListView list, int row, int id) {
		// Builds the row fresh with a null convert view and reads one TextView from it.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** Waits until no thread of this type runs. */
	public static void waitForThreads(Class<? extends Thread> type) {
		// Polls all live threads until none is an instance of the given class.
		waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(type::isInstance));
	}

	/** Clears what one reader leaves in static fields, as a new process would. */
	public static void resetReaderState() {
		// These two flags are always reset, since they do not depend on ReaderDocument.
		ContainerViewPager.isCanScroll = true;
		ShowNavigationTop.state = true;
		// Until the first open, ReaderDocument is left alone.
		if (!readerStarted) {
			return;
		}
		// Text size comes from the screen width, width / 22 in whole pixels; a 1080-pixel width
		// gives 49.
		ReaderDocument.TEXTSIZE = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels / 22;
		// Page, network page and day colours go back to their starting values.
		ReaderDocument.CURPAGE = 0;
		ReaderDocument.NETWORKPAGE = 0;
		ReaderDocument.PAINTCOLOR = Color.BLACK;
		ReaderDocument.CANVASCOLOR = Color.WHITE;
	}

	public static void networkOff() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clears the active network on the ConnectivityManager shadow.
		shadowOf(manager).setActiveNetworkInfo(null);
	}

	/**
	 * Carries the book path as 'fileURL' along with the book, user and token extras the tests
	 * send.
	 */
	public static Intent readerIntent(File epub, String bookid) {
		return new Intent(RuntimeEnvironment.getApplication(), EpubReaderActivity.class)
				.putExtra("fileURL", epub.getAbsolutePath())
				.putExtra("bookid", bookid)
				.putExtra("userid", "10000000000")
				.putExtra("authtoken", "token-7");
	}

	/** Starts the reader as the calling app does and waits until its pages are drawn. */
	public static EpubReaderActivity open(Intent intent) {
		// Set before building, so every later resetReaderState also resets ReaderDocument.
		readerStarted = true;
		EpubReaderActivity reader = Robolectric.buildActivity(EpubReaderActivity.class, intent).setup().visible().get();
		// The pager may still be null at first; once it exists, it needs at least one child before
		// a page can be found.
		waitUntil(() -> reader.viewPager != null && reader.viewPager.getChildCount() > 0);
		waitForPage(reader);
		// Draws the whole window once, as a screen frame would, before the test acts.
		render(reader.getWindow().getDecorView());
		return reader;
	}

	/** How many pixels of the drawn view have this colour. */
	public static int countPixels(View view, int color) {
		// Compares exact ARGB values, so a blended or anti-aliased edge pixel is not counted.
		Bitmap bitmap = render(view);
		int count = 0;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				if (bitmap.getPixel(x, y) == color) {
					count++;
				}
			}
		}
		return count;
	}

	/** Draws the view as a frame on the screen would. */
	public static Bitmap render(View view) {
		// The view needs a laid-out size, because a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(bitmap));
		return bitmap;
	}

	/** Moves the reader to a page, as its contents and slider do, and gives that page once drawn. */
	public static EpubView showPage(EpubReaderActivity reader, int page) {
		// pageView then finds the view whose myPage equals the new CURPAGE.
		ReaderDocument.CURPAGE = page;
		reader.setChildViewValue();
		waitForPage(reader);
		return pageView(reader);
	}

	/** Waits until the page shown has been drawn by its loading thread, and the result shown. */
	public static void waitForPage(EpubReaderActivity reader) {
		// A page counts as drawn when its view exists, its loading thread is no longer alive and
		// it has at least one word.
		waitUntil(() -> {
			EpubView view = pageView(reader);
			return view != null && !loading(view) && view.textWordList != null && !view.textWordList.isEmpty();
		});
		// Runs what the loading thread posted to the main looper before returning.
		idle();
	}

	static boolean loading(EpubView view) {
		try {
			// Reads the private loaddataThread field by reflection, so a renamed field fails the
			// test with an AssertionError.
			Field thread = EpubView.class.getDeclaredField("loaddataThread");
			thread.setAccessible(true);
			return ((Thread) thread.get(view)).isAlive();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static EpubView pageView(EpubReaderActivity reader) {
		// Returns the pager child whose myPage equals CURPAGE, or null while none does, which the
		// waits treat as not ready.
		for (int i = 0; i < reader.viewPager.getChildCount(); i++) {
			EpubView view = (EpubView) reader.viewPager.getChildAt(i);
			if (view.myPage == ReaderDocument.CURPAGE) {
				return view;
			}
		}
		return null;
	}

	public static void idle() {
		// Runs the main-looper tasks that are due now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void waitUntil(BooleanSupplier condition) {
		// Polls for up to 20 000 ms: each round runs the main looper, checks the condition and
		// sleeps 20 ms. A condition met by work posted from another thread is seen once that work
		// has run, and a timeout fails the test.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	public static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same, and the event is recycled once dispatched.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	public static void tap(View view, float x, float y) {
		// Down and up at one point with no looper time between them, unlike select.
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
		idle();
	}

	/** Selects the words from index first to index last of the page shown. */
	public static EpubView selectWords(EpubReaderActivity reader, int first, int last) {
		// first and last index textWordList, one character each; the drag runs from the first
		// word's point to the last's, and last may come before first.
		EpubView page = pageView(reader);
		TextWord from = page.textWordList.get(first);
		TextWord to = page.textWordList.get(last);
		select(page, from.getTextX(), from.getTextY(), to.getTextX(), to.getTextY());
		return page;
	}

	/** A long press at (x1, y1), a drag to (x2, y2), and letting go. */
	public static void select(View view, float x1, float y1, float x2, float y2) {
		touch(view, MotionEvent.ACTION_DOWN, x1, y1);
		// Advances the main looper's clock by 600 ms between down and move, so a long-press
		// callback posted with a shorter delay runs before the drag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		touch(view, MotionEvent.ACTION_MOVE, x2, y2);
		touch(view, MotionEvent.ACTION_UP, x2, y2);
		idle();
	}
}
