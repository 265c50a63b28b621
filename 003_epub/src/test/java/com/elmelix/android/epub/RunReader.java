/*
 * Runs one reading session under Robolectric and keeps what it shows. BASE_URL is pointed at a new
 * ReadingServer before the reader opens. The book's metadata, chapters and first-page words are
 * then printed from myBook and the page view. Each screen is captured through save, which first
 * lets the main looper run so that pending layout is finished.
 */
package com.elmelix.android.epub;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.elmelix.android.epub.activity.EpubReaderActivity;
import com.elmelix.android.epub.activity.SearchActivity;
import com.elmelix.android.epub.bean.Directory;
import com.elmelix.android.epub.bean.TextWord;
import com.elmelix.android.epub.synchronization.server.UrlHtmlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import readingserver.ReadingServer;

/** The README's run command: starts the reading server's stand-in, then the calling app opens a
 *  sample EPUB in the reader; this prints what the first page shows and writes it, with the bars
 *  open, to target/screenshot.png, the settings popup to target/screenshot-settings.png and the
 *  search screen to target/screenshot-search.png. */
@RunWith(RobolectricTestRunner.class)
public class RunReader {

	@Test
	public void run() throws Exception {
		File dir = new File("target/sample");
		dir.mkdirs();
		File epub = EpubTestSupport.writeBook(dir, "river");
		ReadingServer server = new ReadingServer();
		// This is set before the reader opens, so any request made while it starts goes to this
		// server.
		UrlHtmlUtil.BASE_URL = server.url();
		System.out.println("Reading server stand-in: " + server.url());
		// "1" is passed as the book id, in the same way that "31" is passed in SyncTest, where
		// myBook.getBookid() then returns "31".
		EpubReaderActivity reader = EpubTestSupport.open(EpubTestSupport.readerIntent(epub, "1"));

		System.out.println("Book: " + reader.myBook.getMetadataMap().get("title") + ", " + reader.myBook.getPages() + " pages");
		for (Directory directory : reader.myBook.getDirectoryList()) {
			System.out.println("  " + directory.getDirectoryName() + " (" + directory.getEachPageList().size() + " pages)");
		}
		StringBuilder text = new StringBuilder();
		// The page's words are joined with no separator, so the printed text runs together
		// wherever a TextWord carries no space of its own.
		for (TextWord word : EpubTestSupport.pageView(reader).textWordList) {
			text.append(word.getText());
		}
		System.out.println("First page shows: " + text);

		// The mid-page tap opens the bars that the first screenshot shows.
		EpubTestSupport.tap(EpubTestSupport.pageView(reader), 150, 300);
		save(reader.getWindow().getDecorView(), "screenshot.png");
		// The font button opens a popup rather than an activity, so the popup's content view is
		// captured instead of a window.
		reader.findViewById(R.id.epub_img_font).performClick();
		save(EpubTestSupport.latestPopup().getContentView(), "screenshot-settings.png");
		EpubTestSupport.latestPopup().dismiss();
		reader.findViewById(R.id.epub_img_search).performClick();
		// follow gives back the SearchActivity that the click started, and its whole window is
		// captured.
		save(EpubTestSupport.follow(reader, SearchActivity.class).getWindow().getDecorView(), "screenshot-search.png");
		server.stop();
	}

	private static void save(View screen, String name) throws Exception {
		// 100 ms of main-looper time lets posted layout and drawing run first, so the bitmap shows
		// the settled screen.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Bitmap bitmap = EpubTestSupport.render(screen);
		File png = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so compress ignores the quality of 100.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
