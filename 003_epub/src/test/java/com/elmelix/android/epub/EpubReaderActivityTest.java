/*
 * Robolectric tests drive EpubReaderActivity end to end over the four-chapter book that
 * EpubTestSupport writes into a temporary folder. They cover unpacking, paging, contents, search,
 * bookmarks, highlights, notes, settings and media. Each test opens the reader with open(), which
 * waits for the current page's loading thread, then acts through taps, drags and clicks. It waits
 * again with waitUntil or waitForPage before asserting. Pages are found through the static
 * ReaderDocument.CURPAGE and are numbered from 0 across the whole book, so setUp clears that
 * shared static state before each test.
 */
package com.elmelix.android.epub;

import static com.elmelix.android.epub.EpubTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elmelix.android.epub.activity.AddNotesActivity;
import com.elmelix.android.epub.activity.EpubReaderActivity;
import com.elmelix.android.epub.activity.NavigationActivity;
import com.elmelix.android.epub.activity.OpenVideoActivity;
import com.elmelix.android.epub.activity.SearchActivity;
import com.elmelix.android.epub.bean.Note;
import com.elmelix.android.epub.bean.TextWord;
import com.elmelix.android.epub.utils.ReaderDocument;
import com.elmelix.android.epub.view.EpubView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class EpubReaderActivityTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The packed book for this test, rebuilt in a fresh temporary folder by every setUp.
	 */
	private File epub;

	@Before
	public void setUp() throws Exception {
		// Runs first so a reader from an earlier test in the same JVM cannot leave a changed text
		// size, page, colours or a blocked pager in the statics the next reader reads.
		resetReaderState();
		// Clears the active network through the ConnectivityManager shadow, so every test runs
		// with no connection.
		networkOff();
		epub = writeBook(folder.getRoot(), "river");
	}

	/**
	 * Rebuilds the page's text by joining its TextWord entries in order; the selection tests show
	 * each entry holds one character, so string indices here equal word indices.
	 */
	private static String text(EpubView view) {
		StringBuilder text = new StringBuilder();
		for (TextWord word : view.textWordList) {
			text.append(word.getText());
		}
		return text.toString();
	}

	/** Opens search from the top bar and sends the query. */
	private static SearchActivity search(EpubReaderActivity reader, String query) {
		// The search icon starts SearchActivity by intent; follow builds it from that intent, and
		// IME_ACTION_SEND on the query field runs the search as the keyboard's send key would.
		reader.findViewById(R.id.epub_img_search).performClick();
		SearchActivity search = follow(reader, SearchActivity.class);
		EditText edit = search.findViewById(R.id.epub_book_search_edit);
		edit.setText(query);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
		return search;
	}

	private static void showBars(EpubReaderActivity reader) {
		// A tap at (150, 300) on the page toggles both bars; the assert makes sure this tap showed
		// them rather than hid them.
		tap(pageView(reader), 150, 300);
		assertEquals(View.VISIBLE, reader.findViewById(R.id.epub_navigate_top).getVisibility());
	}

	@Test
	public void opensTheBookAndTurnsPages() {
		EpubReaderActivity reader = open(readerIntent(epub, "31"));

		// The book is unpacked under external storage in FileReader/ plus the file name without
		// .epub, so river.epub gives FileReader/river/OEBPS/content.opf.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "FileReader/river/OEBPS/content.opf").exists());
		assertEquals("River Walks", reader.myBook.getMetadataMap().get("title"));
		// Four navPoints in toc.ncx give four directory entries, and chapter one's twelve
		// paragraphs need more than one page.
		assertEquals(4, reader.myBook.getDirectoryList().size());
		assertTrue(reader.myBook.getDirectoryList().get(0).getEachPageList().size() > 1);
		assertTrue(text(pageView(reader)).startsWith("First paragraph 0"));

		// Moving the pager moves CURPAGE with it, and curView follows the page now shown.
		reader.viewPager.setCurrentItem(1);
		waitForPage(reader);
		assertEquals(1, ReaderDocument.CURPAGE);
		assertSame(pageView(reader), reader.curView);
		assertFalse(text(reader.curView).startsWith("First paragraph 0"));
		// The next page is made ready in the third view.
		waitUntil(() -> ((EpubView) reader.viewPager.getChildAt(0)).myPage == 2
				|| ((EpubView) reader.viewPager.getChildAt(1)).myPage == 2 || ((EpubView) reader.viewPager.getChildAt(2)).myPage == 2);

		// A page view inflated from a layout loads its page too.
		EpubView inflated = new EpubView(reader, Robolectric.buildAttributeSet().build());
		// A view made through the layout constructor and given chapter one and page 0 starts its
		// own loading thread; the wait ends when that thread has finished and the first words are
		// there.
		inflated.setModel(reader.myBook.getDirectoryList().get(0), 0);
		waitUntil(() -> !loading(inflated) && inflated.textWordList != null && text(inflated).startsWith("First paragraph 0"));
	}

	@Test
	public void aBookWithoutAContainerStopsLoading() throws Exception {
		// A zip holding only the mimetype entry has no META-INF/container.xml, so loading cannot
		// reach content.opf.
		File broken = new File(folder.getRoot(), "broken.epub");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(broken))) {
			put(zip, "mimetype", "application/epub+zip".getBytes(StandardCharsets.UTF_8));
		}
		// Built with setup() and not open(), because open waits for drawn pages that this book
		// never gets.
		EpubReaderActivity reader = Robolectric.buildActivity(EpubReaderActivity.class, readerIntent(broken, "31")).setup().get();
		waitUntil(() -> reader.viewPager != null);
		// The latest dialog, shown while the book loads, must no longer be showing once loading
		// has stopped, even though it failed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aVolumeKeyLeavesTheReaderOpen() {
		EpubReaderActivity reader = open(readerIntent(epub, "31"));
		// The key goes straight to the reader's onKeyDown, and the reader must stay open.
		reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(reader.isFinishing());
	}

	@Test
	public void aPathThatNamesNoFileShowsTheToastAndFinishes() {
		// The path names no file at all, so during setup the reader shows the missing-book toast
		// and finishes.
		EpubReaderActivity reader = Robolectric.buildActivity(EpubReaderActivity.class,
				readerIntent(new File(folder.getRoot(), "missing.epub"), "31")).setup().get();

		assertEquals("书籍不存在，请选择正确书籍！", ShadowToast.getTextOfLatestToast());
		assertTrue(reader.isFinishing());
	}

	@Test
	public void aTapTogglesTheBarsAndTheSliderJumps() {
		EpubReaderActivity reader = open(readerIntent(epub, "31"));
		showBars(reader);
		assertEquals(View.VISIBLE, reader.findViewById(R.id.epub_navigate_bottom).getVisibility());

		SeekBar slider = reader.findViewById(R.id.epub_navigation_bottom_slider);
		// The slider runs from 0 to pages - 1, so its progress is a zero-based page index across
		// the whole book.
		assertEquals(reader.myBook.getPages() - 1, slider.getMax());
		SeekBar.OnSeekBarChangeListener listener = shadowOf(slider).getOnSeekBarChangeListener();
		// The test replays a user drag through the listener: a progress change marked as from the
		// user, then the end of tracking. After both, the label reads 3 and CURPAGE is 3.
		slider.setProgress(3);
		listener.onProgressChanged(slider, 3, true);
		listener.onStopTrackingTouch(slider);
		assertEquals("3", ((TextView) reader.findViewById(R.id.epub_navigation_bottom_text)).getText().toString());
		assertEquals(3, ReaderDocument.CURPAGE);
		waitForPage(reader);
		// Page 3 is the first page of chapter two, so at the default text size chapter one fills
		// pages 0 to 2.
		assertTrue(text(pageView(reader)).startsWith("The second chapter"));

		// A second tap at the same point hides both bars again.
		tap(pageView(reader), 150, 300);
		assertEquals(View.GONE, reader.findViewById(R.id.epub_navigate_top).getVisibility());
		assertEquals(View.GONE, reader.findViewById(R.id.epub_navigate_bottom).getVisibility());
	}

	@Test
	public void contentsScreenMovesToTheFirstPageOfATappedChapter() {
		EpubReaderActivity reader = open(readerIntent(epub, "31"));
		showBars(reader);
		reader.findViewById(R.id.epub_img_directory).performClick();
		// NavigationActivity is started by intent, and follow builds it from that intent with the
		// reader's extras.
		NavigationActivity contents = follow(reader, NavigationActivity.class);

		ListView chapters = contents.findViewById(R.id.epub_book_directory);
		assertEquals(4, chapters.getAdapter().getCount());
		// getView with a null convert view builds row 1 fresh, as the list would when showing it.
		View second = chapters.getAdapter().getView(1, null, chapters);
		assertEquals("Chapter Two", ((TextView) second.findViewById(R.id.epub_directory_name)).getText().toString());
		second.performClick();

		// Pages are numbered from 0 across the book, so chapter two's first page equals chapter
		// one's page count; with chapter one on pages 0 to 2 this is 3.
		int chapterTwoStart = reader.myBook.getDirectoryList().get(0).getEachPageList().size();
		assertEquals(chapterTwoStart, ReaderDocument.CURPAGE);
		// getHtmlUrlByIndex maps a book-wide page number back to its chapter entry, the very
		// object held second in the directory list.
		assertSame(reader.myBook.getDirectoryList().get(1), reader.epubKernel.getHtmlUrlByIndex(ReaderDocument.CURPAGE));
		assertTrue(contents.isFinishing());
		waitForPage(reader);
		assertTrue(text(pageView(reader)).startsWith("The second chapter"));
	}

	@Test
	public void searchListsEveryMatchAndATappedOneMovesTheReader() {
		EpubReaderActivity reader = open(readerIntent(epub, "31"));
		showBars(reader);
		SearchActivity search = search(reader, WORD);
		// WORD occurs twice in chapter two and nowhere else, so the label reports 2 results and
		// the list has two rows, each starting with the matched word.
		assertEquals("本次搜索到2条结果", ((TextView) search.findViewById(R.id.epub_search_result)).getText().toString());
		ListView results = search.findViewById(R.id.epub_book_search_listview);
		assertEquals(2, results.getAdapter().getCount());
		assertTrue(((String) results.getAdapter().getItem(0)).startsWith(WORD));

		// The second result lies on page 3, the first page of chapter two, which holds both
		// matches; picking it moves the reader there and closes the search screen.
		results.performItemClick(null, 1, 1);
		assertEquals(3, ReaderDocument.CURPAGE);
		assertTrue(search.isFinishing());

		// A match past a chapter's first page moves the reader to the page that shows it.
		SearchActivity again = search(reader, "paragraph 11 ");
		((ListView) again.findViewById(R.id.epub_book_search_listview)).performItemClick(null, 0, 0);
		// Paragraph 11 is the last of chapter one's twelve, so it lies past page 0, and the reader
		// must land on the page whose text contains it.
		waitForPage(reader);
		assertTrue(ReaderDocument.CURPAGE > 0);
		assertTrue(text(pageView(reader)).contains("paragraph 11 "));
	}

	@Test
	public void aChapterOfOneLineIsFoundBySearchItsBookmarkListedAndItsTallPictureShownNext() {
		EpubReaderActivity reader = open(readerIntent(epub, "31"));
		// Chapter four's first page starts at offset 0 of its chapter, even though its text is one
		// short line after an audio element.
		assertEquals(0, reader.myBook.getDirectoryList().get(3).getEachPageList().get(0).getPageStartIndex());
		showBars(reader);
		// 'Home' occurs only in chapter four, so the single result is row 0.
		SearchActivity search = search(reader, "Home");
		((ListView) search.findViewById(R.id.epub_book_search_listview)).performItemClick(null, 0, 0);
		// getPage gives the book-wide number of chapter four's first page, the page the search
		// must move to.
		int home = reader.myBook.getDirectoryList().get(3).getEachPageList().get(0).getPage();
		assertEquals(home, ReaderDocument.CURPAGE);
		waitForPage(reader);
		// The audio given by a source child, with no src, takes no place.
		assertEquals(0, pageView(reader).getChildCount());

		// The bookmark icon marks the current page; the test waits until the bookmark list holds
		// it before reading the bookmarks tab.
		reader.findViewById(R.id.epub_img_mark).performClick();
		waitUntil(() -> reader.myBook.getBookmarkList().size() == 1);
		ListView marks = contentsTab(reader, R.id.epub_toc_layout2, R.id.epub_book_mark);
		// The bookmarks row shows the book-wide page number of the marked page.
		assertEquals(home + "", rowText(marks, 0, R.id.epub_mark_page));

		// The JPEG picture is measured as it is drawn: too tall for the page, it opens the last one.
		assertEquals(home + 1, reader.myBook.getPages() - 1);
		// The picture page is the book's last, one past home; CURPAGE is set by hand, then
		// setChildViewValue is called, as showPage does.
		ReaderDocument.CURPAGE = home + 1;
		reader.setChildViewValue();
		// The wait asks for exactly one child, the picture's view, tagged with the picture's path.
		waitUntil(() -> pageView(reader) != null && pageView(reader).getChildCount() == 1);
		assertTrue(String.valueOf(pageView(reader).getChildAt(0).getTag()).endsWith("plate.jpeg"));
	}

	@Test
	public void theContentsListEachHighlightOnThePageItLiesOn() {
		EpubReaderActivity reader = open(readerIntent(epub, "31"));
		// Index of chapter one's last page; with chapter one on pages 0 to 2 this is 2.
		int lastOfChapterOne = reader.myBook.getDirectoryList().get(0).getEachPageList().size() - 1;
		// The first highlight is made in a later chapter, so rows and chapters go in other orders.
		showPage(reader, lastOfChapterOne + 1);
		// Words 2 to 5 of that page; the highlight button in the selection popup saves the
		// highlight, seen as the note list growing by one.
		selectWords(reader, 2, 5);
		latestPopup().getContentView().findViewById(R.id.epub_book_highlights).performClick();
		waitUntil(() -> reader.myBook.getNotelist().size() == 1);
		showPage(reader, 0);
		selectWords(reader, 40, 45);
		latestPopup().getContentView().findViewById(R.id.epub_book_highlights).performClick();
		waitUntil(() -> reader.myBook.getNotelist().size() == 2);
		showPage(reader, lastOfChapterOne);
		selectWords(reader, 2, 5);
		latestPopup().getContentView().findViewById(R.id.epub_book_highlights).performClick();
		waitUntil(() -> reader.myBook.getNotelist().size() == 3);

		showBars(reader);
		ListView highlights = contentsTab(reader, R.id.epub_toc_layout3, R.id.epub_book_highlights);
		// Rows come in the order the highlights were made, not sorted by page or chapter: with
		// chapter one on pages 0 to 2 they read 3, 0 and 2.
		assertEquals(lastOfChapterOne + 1 + "", rowText(highlights, 0, R.id.epub_highlights_page));
		assertEquals("0", rowText(highlights, 1, R.id.epub_highlights_page));
		assertEquals(lastOfChapterOne + "", rowText(highlights, 2, R.id.epub_highlights_page));
	}

	@Test
	public void highlightsAtTheSamePlaceInTwoChaptersStayInTheirOwnChapter() {
		EpubReaderActivity reader = open(readerIntent(epub, "31"));
		// Words 2 to 10 of page 0, in chapter one.
		selectWords(reader, 2, 10);
		latestPopup().getContentView().findViewById(R.id.epub_book_highlights).performClick();
		waitUntil(() -> reader.myBook.getNotelist().size() == 1);
		// On chapter two's first page the same word offsets must show none of the highlight
		// colour, so a highlight belongs to its chapter and not only to its offsets.
		EpubView page = showPage(reader, reader.myBook.getDirectoryList().get(0).getEachPageList().size());
		assertEquals(0, countPixels(page, Color.rgb(153, 0, 204)));

		selectWords(reader, 2, 10);
		latestPopup().getContentView().findViewById(R.id.epub_book_highlights).performClick();
		waitUntil(() -> reader.myBook.getNotelist().size() == 2);
		// Word 5 lies inside the words 2 to 10 just highlighted in chapter two, so the tap opens
		// that highlight's menu and delete removes only it.
		TextWord inside = page.textWordList.get(5);
		tap(page, inside.getTextX(), inside.getTextY());
		latestPopup().getContentView().findViewById(R.id.epub_book_highlights_delete).performClick();
		assertEquals(1, reader.myBook.getNotelist().size());
		// The note left is chapter one's, which proves the delete picked the chapter two highlight
		// at the same offsets.
		assertEquals("Chapter One", reader.myBook.getNotelist().get(0).getCatname());
	}

	@Test
	public void aLineBreakInTheSourceEndsItsLineAndASpanGoesOnAfterTheTextBeforeIt() {
		EpubReaderActivity reader = open(readerIntent(epub, "31"));
		int chapterTwo = reader.myBook.getDirectoryList().get(0).getEachPageList().size();
		EpubView page = showPage(reader, chapterTwo);
		// The paragraph before the picture ends in a line break: its last line is drawn, and the
		// paragraph after the picture is laid out whole.
		assertTrue(text(page).endsWith("still glows in the window."));
		// 'below it.' has nine characters, so +8 is the full stop ending the first paragraph,
		// where the source's line break falls.
		TextWord end = page.textWordList.get(text(page).indexOf("below it.") + 8);
		Bitmap drawn = render(page);
		int ink = 0;
		// Counts pixels in the text colour in a band one text size high above that character's y
		// position, from one text size in from the left edge to just before the full stop. Any ink
		// means the line before the break was drawn.
		for (int x = ReaderDocument.TEXTSIZE; x < end.getTextX(); x++) {
			for (int y = end.getTextY() - ReaderDocument.TEXTSIZE; y < end.getTextY(); y++) {
				ink += drawn.getPixel(x, y) == ReaderDocument.PAINTCOLOR ? 1 : 0;
			}
		}
		assertTrue(ink > 0);

		EpubView three = showPage(reader, chapterTwo + 1);
		// 'evening' starts a span, and its first letter must sit to the right of the letter before
		// it, so the span continues the line instead of starting a new one.
		int span = text(three).indexOf("evening");
		assertTrue(three.textWordList.get(span).getTextX() > three.textWordList.get(span - 1).getTextX());
	}

	@Test
	public void theTopBarAddsAndRemovesABookmark() {
		EpubReaderActivity reader = open(readerIntent(epub, "31"));
		showBars(reader);
		View mark = reader.findViewById(R.id.epub_img_mark);

		// The first click adds a bookmark, which is awaited; the second removes it, and the
		// removal is checked without waiting.
		mark.performClick();
		assertEquals("添加书签", ShadowToast.getTextOfLatestToast());
		waitUntil(() -> reader.myBook.getBookmarkList().size() == 1);
		// The bookmark records the chapter name taken from toc.ncx.
		assertEquals("Chapter One", reader.myBook.getBookmarkList().get(0).getCatname());
		assertEquals(1, contentsTab(reader, R.id.epub_toc_layout2, R.id.epub_book_mark).getAdapter().getCount());

		mark.performClick();
		assertEquals("删除书签", ShadowToast.getTextOfLatestToast());
		assertTrue(reader.myBook.getBookmarkList().isEmpty());
	}

	@Test
	public void theSelectionMenuCopiesHighlightsOpensTheNoteScreenAndShares() {
		EpubReaderActivity reader = open(readerIntent(epub, "31"));
		// selectWords takes inclusive indices, so words 2 to 10 copy the nine characters
		// substring(2, 11) of the page text.
		EpubView page = selectWords(reader, 2, 10);
		String selected = page.copy;
		assertEquals(text(page).substring(2, 11), selected);

		// Copy puts the selection on the clipboard and shows a toast that quotes it.
		latestPopup().getContentView().findViewById(R.id.epub_book_copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(selected, clipboard.getText().toString());
		assertEquals("复制： '" + selected + "'  到剪贴板", ShadowToast.getTextOfLatestToast());
		// A drag back to the left selects the same words.
		selectWords(reader, 10, 2);
		assertEquals(selected, page.copy);
		// Clicking the popup's own content view picks no button, so nothing is highlighted yet, as
		// the pixel count of 0 shows.
		latestPopup().getContentView().performClick();

		// The colour the test looks for once a highlight is drawn.
		int purple = Color.rgb(153, 0, 204);
		assertEquals(0, countPixels(page, purple));
		selectWords(reader, 2, 10);
		latestPopup().getContentView().findViewById(R.id.epub_book_highlights).performClick();
		waitUntil(() -> reader.myBook.getNotelist().size() == 1);
		Note highlight = reader.myBook.getNotelist().get(0);
		// A highlight is stored as a Note whose summary is the selected text and whose note text
		// is empty.
		assertEquals(selected, highlight.getSummary());
		assertEquals("", highlight.getDigestnote());
		assertTrue(countPixels(page, purple) > 0);

		selectWords(reader, 20, 25);
		latestPopup().getContentView().findViewById(R.id.epub_book_notes).performClick();
		// The note button starts AddNotesActivity; only the started intent is checked here.
		assertEquals(AddNotesActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());

		selectWords(reader, 20, 25);
		// Read before sharing, since this is a fresh selection of words 20 to 25.
		String shared = page.copy;
		latestPopup().getContentView().findViewById(R.id.epub_book_share).performClick();
		// Share starts a chooser that wraps an ACTION_SEND intent carrying the selected text.
		Intent chooser = shadowOf(reader).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(shared, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aSelectionAcrossALineEndCopiesEachLetterOnce() {
		EpubReaderActivity reader = open(readerIntent(epub, "31"));
		EpubView page = pageView(reader);
		int wrap = 0;
		// Walks while the next character has the same y, so wrap ends as the index of the last
		// character on the first line.
		while (page.textWordList.get(wrap).getTextY() == page.textWordList.get(wrap + 1).getTextY()) {
			wrap++;
		}
		// Three characters on either side of the wrap, inclusive, make 7. A copy of length 7 that
		// is still a piece of the paragraph means no letter was doubled or dropped at the line
		// end.
		selectWords(reader, wrap - 3, wrap + 3);
		String copied = page.copy;
		assertEquals(7, copied.length());
		assertTrue(copied, "First paragraph 0 walks along the quiet river bank and counts every stone it finds there.".contains(copied));

		latestPopup().getContentView().findViewById(R.id.epub_book_highlights).performClick();
		waitUntil(() -> reader.myBook.getNotelist().size() == 1);
		TextWord inside = page.textWordList.get(wrap - 1);
		// Tapping inside the highlight selects it again, and its text must match what was
		// highlighted across the line end.
		tap(page, inside.getTextX(), inside.getTextY());
		assertEquals(copied, page.copy);
	}

	@Test
	public void aHighlightOpensItsMenuAndANoteMarkerShowsTheNote() {
		EpubReaderActivity reader = open(readerIntent(epub, "31"));
		EpubView page = selectWords(reader, 2, 10);
		String selected = page.copy;
		page.clearDrawLine();
		// addNote is called directly with the note text, without the note screen, and is awaited
		// through the note list.
		page.addNote("Remember the stones", "");
		waitUntil(() -> reader.myBook.getNotelist().size() == 1);

		// The note marker is the last image in the page's child views, tagged with a 'notes--'
		// prefix; clicking it shows the note text in a popup.
		ImageView marker = page.childViews.get(page.childViews.size() - 1);
		assertTrue(String.valueOf(marker.getTag()).startsWith("notes--"));
		marker.performClick();
		assertEquals("Remember the stones",
				((TextView) latestPopup().getContentView().findViewById(R.id.epub_book_show_notes)).getText().toString());

		TextWord inside = page.textWordList.get(5);
		// With a highlight under it, a tap opens the highlight menu instead of showing the bars,
		// and makes the highlighted text the selection again.
		tap(page, inside.getTextX(), inside.getTextY());
		assertEquals(View.GONE, reader.findViewById(R.id.epub_navigate_top).getVisibility());
		assertEquals(selected, page.copy);
		View menu = latestPopup().getContentView();
		menu.findViewById(R.id.epub_book_highlights_copy).performClick();
		assertEquals(selected, ((ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		// The highlight is tapped again before each button, so a fresh menu is the latest popup.
		tap(page, inside.getTextX(), inside.getTextY());
		latestPopup().getContentView().findViewById(R.id.epub_book_highlights_share).performClick();
		Intent send = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(selected, send.getStringExtra(Intent.EXTRA_TEXT));

		tap(page, inside.getTextX(), inside.getTextY());
		latestPopup().getContentView().findViewById(R.id.epub_book_highlights_notes).performClick();
		assertEquals(AddNotesActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());

		tap(page, inside.getTextX(), inside.getTextY());
		// Delete removes the note from the book and its marker from the page's child views.
		latestPopup().getContentView().findViewById(R.id.epub_book_highlights_delete).performClick();
		assertTrue(reader.myBook.getNotelist().isEmpty());
		for (ImageView child : page.childViews) {
			assertFalse(String.valueOf(child.getTag()).startsWith("notes--"));
		}
	}

	@Test
	public void theNoteScreenCountsWritesAndEditsTheNote() {
		EpubReaderActivity reader = open(readerIntent(epub, "31"));
		EpubView page = selectWords(reader, 2, 10);
		latestPopup().getContentView().findViewById(R.id.epub_book_notes).performClick();
		// follow builds the note screen from the intent the notes button started, so it gets the
		// extras the reader sent.
		AddNotesActivity notes = follow(reader, AddNotesActivity.class);

		// The screen shows the book title from the package metadata.
		assertEquals("River Walks", ((TextView) notes.findViewById(R.id.epub_bookNotes_name)).getText().toString());
		((EditText) notes.findViewById(R.id.epub_bookNotes_text)).setText("Count the stones");
		// The count label changes as text is typed; 'Count the stones' has 16 characters.
		assertEquals("剩余184个字", ((TextView) notes.findViewById(R.id.epub_bookNotes_count)).getText().toString());
		// OK closes the screen; the saved note text is then awaited in the reader's note list.
		notes.findViewById(R.id.epub_bookNotes_ok).performClick();
		assertTrue(notes.isFinishing());
		waitUntil(() -> reader.myBook.getNotelist().size() == 1);
		assertEquals("Count the stones", reader.myBook.getNotelist().get(0).getDigestnote());

		TextWord inside = page.textWordList.get(5);
		tap(page, inside.getTextX(), inside.getTextY());
		// The notes button on an existing highlight opens the screen with that note's text filled
		// in, and OK changes the first note's text without waiting.
		latestPopup().getContentView().findViewById(R.id.epub_book_highlights_notes).performClick();
		AddNotesActivity edit = follow(reader, AddNotesActivity.class);
		EditText field = edit.findViewById(R.id.epub_bookNotes_text);
		assertEquals("Count the stones", field.getText().toString());
		field.setText("Count every stone");
		edit.findViewById(R.id.epub_bookNotes_ok).performClick();
		assertEquals("Count every stone", reader.myBook.getNotelist().get(0).getDigestnote());
	}

	@Test
	public void aNoteOnANewSelectionIsANewNote() {
		EpubReaderActivity reader = open(readerIntent(epub, "31"));
		selectWords(reader, 2, 10);
		latestPopup().getContentView().findViewById(R.id.epub_book_notes).performClick();
		AddNotesActivity first = follow(reader, AddNotesActivity.class);
		((EditText) first.findViewById(R.id.epub_bookNotes_text)).setText("Count the stones");
		first.findViewById(R.id.epub_bookNotes_ok).performClick();
		waitUntil(() -> reader.myBook.getNotelist().size() == 1);

		// A different selection must open an empty note screen and save a second note, leaving the
		// first note's text as it was.
		selectWords(reader, 20, 25);
		latestPopup().getContentView().findViewById(R.id.epub_book_notes).performClick();
		AddNotesActivity second = follow(reader, AddNotesActivity.class);
		EditText field = second.findViewById(R.id.epub_bookNotes_text);
		assertEquals("", field.getText().toString());
		field.setText("Listen to the river");
		second.findViewById(R.id.epub_bookNotes_ok).performClick();
		waitUntil(() -> reader.myBook.getNotelist().size() == 2);
		assertEquals("Count the stones", reader.myBook.getNotelist().get(0).getDigestnote());
	}

	@Test
	@Config(qualifiers = "w1080dp-h1920dp")
	public void settingsResizeTheTextAndSetBrightnessAndNightColours() {
		resetReaderState();
		EpubReaderActivity reader = open(readerIntent(epub, "31"));
		// The size the reset left, TEXTSIZE = widthPixels / 22; for example, a 1080-pixel width
		// gives 49.
		int size = ReaderDocument.TEXTSIZE;
		int firstChapterPages = reader.myBook.getDirectoryList().get(0).getEachPageList().size();
		showBars(reader);
		reader.findViewById(R.id.epub_img_font).performClick();
		View settings = latestPopup().getContentView();

		// Each step raises TEXTSIZE by 4 and pages the book again; once the label matches CURPAGE,
		// chapter one must take more pages with the larger text.
		settings.findViewById(R.id.epub_increase_font).performClick();
		assertEquals(size + 4, ReaderDocument.TEXTSIZE);
		TextView label = reader.findViewById(R.id.epub_navigation_bottom_text);
		waitUntil(() -> label.getText().toString().equals(ReaderDocument.CURPAGE + ""));
		assertTrue(reader.myBook.getDirectoryList().get(0).getEachPageList().size() > firstChapterPages);

		// One step down restores the starting size and the original page count.
		settings.findViewById(R.id.epub_decrease_font).performClick();
		assertEquals(size, ReaderDocument.TEXTSIZE);
		waitUntil(() -> label.getText().toString().equals(ReaderDocument.CURPAGE + ""));
		assertEquals(firstChapterPages, reader.myBook.getDirectoryList().get(0).getEachPageList().size());

		SeekBar brightness = settings.findViewById(R.id.epub_brightness_slider);
		// Brightness progress 40 sets the window's screenBrightness to 40 / 100 = 0.4.
		brightness.setProgress(40);
		assertEquals(0.4f, reader.getWindow().getAttributes().screenBrightness, 0.001f);

		// Night mode draws white text on black, and day mode puts the white page back.
		settings.findViewById(R.id.ic_settings_night).performClick();
		assertEquals(Color.BLACK, ReaderDocument.CANVASCOLOR);
		assertEquals(Color.WHITE, ReaderDocument.PAINTCOLOR);
		settings.findViewById(R.id.ic_settings_day).performClick();
		assertEquals(Color.WHITE, ReaderDocument.CANVASCOLOR);
	}

	@Test
	public void mediaShowsAndOpensOnATap() throws Exception {
		// Media paths resolve under the unpacked book, in FileReader/river/OEBPS/media/.
		String media = Environment.getExternalStorageDirectory().getPath() + "/FileReader/river/OEBPS/media/";
		Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		// The Robolectric shadows give film.mp4 a frame for time 1 and song.mp3 a 1000 ms
		// duration, since the packed files hold only three bytes each.
		ShadowMediaMetadataRetriever.addFrame(media + "film.mp4", 1, frame);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media + "song.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		EpubReaderActivity reader = open(readerIntent(epub, "31"));
		int chapterTwo = reader.myBook.getDirectoryList().get(0).getEachPageList().size();

		// Chapter two's first page has one child, the picture's view, tagged 'img--' plus the
		// working path and the picture's path in the book.
		EpubView page = showPage(reader, chapterTwo);
		waitUntil(() -> page.getChildCount() == 1);
		ImageView image = (ImageView) page.getChildAt(0);
		assertEquals("img--" + ReaderDocument.FILEWORKPATH + "images/picture.png", image.getTag());
		// Clicking the picture opens it in a popup with its image loaded.
		image.performClick();
		assertTrue(latestPopup().isShowing());
		assertNotNull(((ImageView) latestPopup().getContentView().findViewById(R.id.epub_open_img_ID)).getDrawable());
		latestPopup().dismiss();

		// Chapter three's page has two children in source order: audio first, then video.
		EpubView last = showPage(reader, chapterTwo + 1);
		waitUntil(() -> last.getChildCount() == 2);
		ImageView audio = (ImageView) last.getChildAt(0);
		assertTrue(String.valueOf(audio.getTag()).startsWith("audio--"));
		// One click starts the audio view's animation, and a second click clears it.
		audio.performClick();
		assertNotNull(audio.getAnimation());
		audio.performClick();
		assertNull(audio.getAnimation());

		ImageView video = (ImageView) last.getChildAt(1);
		// The video view starts OpenVideoActivity with the file's full path as the 'videoPath'
		// extra.
		video.performClick();
		Intent started = shadowOf(reader).getNextStartedActivity();
		assertEquals(OpenVideoActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(media + "film.mp4", started.getStringExtra("videoPath"));
	}
}
