/*
 * Checks end to end that notes, bookmarks and reading progress made in EpubReaderActivity reach a
 * ReadingServer, the local DataHelper store and a later opening of the same book. Each test gets a
 * fresh server with BASE_URL pointed at it, and a new sample book in a temporary folder. leave
 * ends a session, and serverCount reads the server's lists directly through Upload to check what
 * the reader sent. Uploads and downloads run on the reader's threads, so assertions wait with
 * waitUntil or waitForThreads before they look.
 */
package com.elmelix.android.epub;

import static com.elmelix.android.epub.EpubTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elmelix.android.epub.activity.EpubReaderActivity;
import com.elmelix.android.epub.activity.AddNotesActivity;
import com.elmelix.android.epub.async.DeleteNoteThread;
import com.elmelix.android.epub.async.RequestNoteThread;
import com.elmelix.android.epub.async.UploadNoteThread;
import com.elmelix.android.epub.async.UploadProgressThread;
import com.elmelix.android.epub.bean.Note;
import com.elmelix.android.epub.bean.TextWord;
import com.elmelix.android.epub.synchronization.database.DataHelper;
import com.elmelix.android.epub.synchronization.server.Upload;
import com.elmelix.android.epub.synchronization.server.UrlHtmlUtil;
import com.elmelix.android.epub.utils.ReaderDocument;
import com.elmelix.android.epub.utils.SwitchPageDialog;
import com.elmelix.android.epub.view.EpubView;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import readingserver.ReadingServer;

/** The reader syncing notes, bookmarks and progress with the reading server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	/**
	 * UploadTest shows login answering with this user id; every direct server query here passes it
	 * with the token "t".
	 */
	private static final String USER = "10000000000";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ReadingServer server;
	private File epub;

	@Before
	public void setUp() throws Exception {
		// This runs before every test and again in leave, so each opening of the reader starts
		// without state left by an earlier one.
		resetReaderState();
		server = new ReadingServer();
		UrlHtmlUtil.BASE_URL = server.url();
		epub = writeBook(folder.getRoot(), "river");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Leaves the reader as onKeyDown does, less the process exit: the progress is uploaded. */
	private static void leave(EpubReaderActivity reader) throws Exception {
		// The thread is joined here rather than left running, so the progress is on the server
		// before the next open or assertion reads it.
		UploadProgressThread upload = new UploadProgressThread(reader.myBook, reader.epubKernel);
		upload.start();
		upload.join();
		reader.finish();
		// eachBookKeepsItsOwnProgress relies on this reset, which lets the second book open at
		// page 0.
		resetReaderState();
	}

	/** Swipes page by page, as a reader does. */
	private static void swipeTo(EpubReaderActivity reader, int page) {
		while (reader.viewPager.getCurrentItem() < page) {
			// The pager moves one step at a time, with waitForPage after each step, so every page
			// in between is loaded in turn and none is skipped.
			reader.viewPager.setCurrentItem(reader.viewPager.getCurrentItem() + 1);
			waitForPage(reader);
		}
	}

	private static int serverCount(String list, String bookid) throws Exception {
		// list chooses both the request and the reply's array key: "notelist" asks for notes, and
		// any other value asks for bookmarks.
		String reply = "notelist".equals(list) ? Upload.requestMyReadNote(USER, "t", bookid, 1000, 1)
				: Upload.requestMyBookMark(USER, "t", bookid, 1000, 1);
		return new JSONObject(reply).getJSONArray(list).length();
	}

	@Test
	public void bookmarksAndHighlightsAreSavedAndComeBackWhenTheBookIsReopened() throws Exception {
		EpubReaderActivity reader = open(readerIntent(epub, "31"));
		// The mid-page tap opens the bars before the bookmark button is clicked.
		tap(pageView(reader), 150, 300);
		reader.findViewById(R.id.epub_img_mark).performClick();
		// This selects words 2 to 10 of the first page; copy holds the selected text, which is
		// later expected as the saved note's summary.
		EpubView page = selectWords(reader, 2, 10);
		String selected = page.copy;
		page.clearDrawLine();
		page.drawLine();
		page.addNote("Count the stones", "");
		// Both saves finish in the background, so the test waits until the reader's own lists hold
		// them before asking the server.
		waitUntil(() -> reader.myBook.getNotelist().size() == 1 && reader.myBook.getBookmarkList().size() == 1);
		assertEquals(1, serverCount("bookmarklist", "31"));
		assertEquals(1, serverCount("notelist", "31"));
		DataHelper local = new DataHelper(reader);
		assertEquals(1, local.requestBookMark("31").size());
		// The local rows keep the ids that the server gave.
		assertEquals(reader.myBook.getBookmarkList().get(0).getBookmarkid(), local.requestBookMark("31").get(0).getBookmarkid());
		List<Note> notes = local.requestNote("31");
		assertEquals(reader.myBook.getNotelist().get(0).getId(), notes.get(0).getId());
		assertEquals(selected, notes.get(0).getSummary());
		// The note records the title of the chapter it was made in.
		assertEquals("Chapter One", notes.get(0).getCatname());
		leave(reader);

		EpubReaderActivity again = open(readerIntent(epub, "31"));
		waitUntil(() -> again.myBook.getNotelist().size() == 1 && again.myBook.getBookmarkList().size() == 1);
		assertEquals(selected, again.myBook.getNotelist().get(0).getSummary());
		// A non-empty id shows that the reopened bookmark came back with the id the server gave.
		assertFalse(again.myBook.getBookmarkList().get(0).getBookmarkid().isEmpty());
		again.setChildViewValue();
		// The screen lays the page out at its next frames, while the page is still loading.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		waitForPage(again);
		// This is the colour the saved highlight is expected to be drawn in; the wait passes once
		// any pixel of the page has it.
		int purple = Color.rgb(153, 0, 204);
		waitUntil(() -> countPixels(pageView(again), purple) > 0);
		EpubView shown = pageView(again);
		waitUntil(() -> shown.getChildCount() == 1);
		assertTrue(String.valueOf(shown.getChildAt(0).getTag()).startsWith("notes--"));
		tap(pageView(again), 150, 300);
		// The highlights tab of the contents panel lists the one note that was loaded back.
		assertEquals(1, contentsTab(again, R.id.epub_toc_layout3, R.id.epub_book_highlights).getAdapter().getCount());

		// Clicking the bookmark button on a page that already has a bookmark removes it, and the
		// server's list then comes back empty.
		again.findViewById(R.id.epub_img_mark).performClick();
		waitUntil(() -> {
			// The server call's checked exception cannot leave the lambda, so it is rethrown as an
			// AssertionError.
			try {
				return serverCount("bookmarklist", "31") == 0;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void aNoteWrittenOnAHighlightAndTheHighlightsDeletionAreSynced() throws Exception {
		EpubReaderActivity reader = open(readerIntent(epub, "31"));
		EpubView page = selectWords(reader, 2, 10);
		// Word 5 lies inside the selection of words 2 to 10; its position is tapped later to reach
		// this highlight again.
		TextWord inside = page.textWordList.get(5);
		latestPopup().getContentView().findViewById(R.id.epub_book_highlights).performClick();
		waitUntil(() -> reader.myBook.getNotelist().size() == 1);
		// Tapping inside an existing highlight opens that highlight's popup, which holds the note
		// and delete buttons used below.
		tap(page, inside.getTextX(), inside.getTextY());
		latestPopup().getContentView().findViewById(R.id.epub_book_highlights_notes).performClick();
		AddNotesActivity notes = follow(reader, AddNotesActivity.class);
		((EditText) notes.findViewById(R.id.epub_bookNotes_text)).setText("Count the stones");
		notes.findViewById(R.id.epub_bookNotes_ok).performClick();
		// This waits for the upload thread that the OK button started.
		waitForThreads(UploadNoteThread.class);
		assertEquals(1, reader.myBook.getNotelist().size());
		leave(reader);

		EpubReaderActivity again = open(readerIntent(epub, "31"));
		waitForThreads(RequestNoteThread.class);
		assertEquals(1, again.myBook.getNotelist().size());
		assertEquals("Count the stones", again.myBook.getNotelist().get(0).getDigestnote());
		// The same coordinates still hit the highlight after reopening, because the same book is
		// laid out on the same screen.
		tap(pageView(again), inside.getTextX(), inside.getTextY());
		latestPopup().getContentView().findViewById(R.id.epub_book_highlights_delete).performClick();
		waitForThreads(DeleteNoteThread.class);
		assertEquals(0, serverCount("notelist", "31"));
		leave(again);

		EpubReaderActivity third = open(readerIntent(epub, "31"));
		waitForThreads(RequestNoteThread.class);
		assertTrue(third.myBook.getNotelist().isEmpty());
	}

	@Test
	public void aBookmarkInTheMiddleOfAPageIsListedOnThatPage() throws Exception {
		// The bookmark is stored with "0" and the position "40", so it lies partway into the page;
		// the list must still show it under page 0.
		Upload.addMyBookMark(USER, "t", "31", "2026-12-16 10:00:00", "0", "Chapter One", "walks along", "40");
		EpubReaderActivity reader = open(readerIntent(epub, "31"));
		waitUntil(() -> reader.myBook.getBookmarkList().size() == 1);
		tap(pageView(reader), 150, 300);
		ListView marks = contentsTab(reader, R.id.epub_toc_layout2, R.id.epub_book_mark);
		assertEquals("0", rowText(marks, 0, R.id.epub_mark_page));
	}

	@Test
	public void leavingSavesTheProgressLocallyAndOnTheServerAndReopeningShowsThatPage() throws Exception {
		EpubReaderActivity reader = open(readerIntent(epub, "31"));
		swipeTo(reader, 2);
		leave(reader);

		// This reads straight from the server after leave: page 2, the page swiped to, was
		// uploaded as the progress.
		assertEquals("2", new JSONObject(Upload.requestMyReadProgress(USER, "t", "31")).getString("progress"));
		EpubReaderActivity again = open(readerIntent(epub, "31"));
		assertEquals(2, ReaderDocument.CURPAGE);
		assertEquals(2, again.viewPager.getCurrentItem());
		// No SwitchPageDialog is offered when the server's progress matches the page the reader
		// reopened on.
		assertNull(ShadowDialog.getLatestDialog() instanceof SwitchPageDialog ? ShadowDialog.getLatestDialog() : null);
	}

	@Test
	public void aDifferentProgressOnTheServerOffersAJump() throws Exception {
		// The server holds page "3" for book 31 while the reader opens on page 0, so opening
		// offers a jump.
		Upload.saveMyReadProgress(USER, "t", "1", "3", "2026-12-16 10:00:00", "31", "0");
		EpubReaderActivity reader = open(readerIntent(epub, "31"));
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SwitchPageDialog);
		Dialog offer = ShadowDialog.getLatestDialog();
		// The dialog's views are read and clicked only after the dialog is told its window has
		// focus.
		offer.onWindowFocusChanged(true);
		// Back keeps the reader on page 0 and closes the offer.
		offer.findViewById(R.id.epub_progress_back).performClick();
		assertEquals(0, ReaderDocument.CURPAGE);
		assertFalse(offer.isShowing());

		// Showing the offer again gives a second chance; jump then moves both CURPAGE and the
		// pager to page 3.
		EpubReaderActivity.showSwitchPageDialog();
		Dialog again = ShadowDialog.getLatestDialog();
		again.onWindowFocusChanged(true);
		again.findViewById(R.id.epub_progress_jump).performClick();
		assertEquals(3, ReaderDocument.CURPAGE);
		assertEquals(3, reader.viewPager.getCurrentItem());
	}

	@Test
	public void aServerPagePastTheBooksEndIsOfferedByItsNumber() throws Exception {
		Upload.saveMyReadProgress(USER, "t", "0", "40", "2026-12-16 10:00:00", "31", "0");
		open(readerIntent(epub, "31"));
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SwitchPageDialog);
		Dialog offer = ShadowDialog.getLatestDialog();
		offer.onWindowFocusChanged(true);
		// The server's number is shown as it came, not clipped to the book's page count.
		assertEquals("第40页 ", ((TextView) offer.findViewById(R.id.epub_progress_network_text)).getText().toString());
	}

	@Test
	public void eachBookKeepsItsOwnProgress() throws Exception {
		EpubReaderActivity first = open(readerIntent(epub, "31"));
		assertEquals("31", first.myBook.getBookid());
		swipeTo(first, 2);
		leave(first);

		// A second book, with its own id 32, opens at page 0 even though book 31 was left at page
		// 2.
		EpubReaderActivity second = open(readerIntent(writeBook(folder.getRoot(), "lake"), "32"));
		assertEquals("32", second.myBook.getBookid());
		assertEquals(0, ReaderDocument.CURPAGE);
	}
}
