/*
 * Drives the reader end to end under Robolectric on a three-page PDF written into a temporary
 * folder. It covers paging by swipes, a missing file, the outline screen with its bookmark and
 * note tabs, bookmark toggling and search. Each test calls newProcess and writes a fresh file
 * first. Child screens are built from the intents the reader recorded, and their results go back
 * through returnResult, as Android delivers them. Tests call waitForPage after steps that start a
 * page draw.
 */
package com.elmelix.android.pdf.mylib;

import static com.elmelix.android.pdf.mylib.PdfTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdflib.BooKMarkItem;
import com.artifex.mupdflib.OutlineActivityData;
import com.artifex.mupdflib.R;
import com.artifex.mupdflib.activity.SearchActivity;
import com.artifex.mupdflib.beans.SearchInfo;
import com.artifex.mupdflib.beans.SqliteDataInfo;
import com.artifex.mupdflib.common.ConstantInfo;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PdfReaderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File pdf;

	@Before
	public void setUp() throws Exception {
		newProcess();
		pdf = writePdf(folder.getRoot());
	}

	/**
	 * Reads the "current / total" label that showPage sets.
	 */
	private static String pageNumber(RetechPdfLIbActivity reader) {
		return ((TextView) reader.findViewById(R.id.pageNumber)).getText().toString();
	}

	/** Hands the started screen's result back to the reader, as Android does when it closes. */
	private static void returnResult(RetechPdfLIbActivity reader, ShadowActivity.IntentForResult started, int code, Intent data) {
		// receiveResult calls the reader's onActivityResult with the original request; waitForPage
		// follows because a chosen page starts a new draw.
		shadowOf(reader).receiveResult(started.intent, code, data);
		waitForPage(reader);
	}

	@Test
	public void opensTheFirstPageAndSwipesToTheNext() {
		RetechPdfLIbActivity reader = open(pdf);
		// The page bitmap is as wide as the screen, which is 320 pixels here.
		assertEquals("1 / 3", pageNumber(reader));
		assertEquals(320, pageView(reader).getDrawable().getIntrinsicWidth());

		// Going from 280 to 40 is 240 pixels of leftward travel, more than a quarter of the
		// 320-pixel view, so the next page shows; the reverse goes back.
		swipe(pageView(reader), 280, 40);
		waitForPage(reader);
		assertEquals("2 / 3", pageNumber(reader));
		swipe(pageView(reader), 40, 280);
		assertEquals("1 / 3", pageNumber(reader));
		// A second swipe back from the first page is ignored, because showPage rejects page -1.
		swipe(pageView(reader), 40, 280);
		assertEquals("1 / 3", pageNumber(reader));
	}

	@Test
	public void anIntentWithNoReadablePdfShowsAMessageAndFinishes() {
		// The data points to a file that was never written, so opening fails, and the reader shows
		// a message and finishes during setup.
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(folder.getRoot(), "none.pdf")),
				"application/pdf").setClass(RuntimeEnvironment.getApplication(), RetechPdfLIbActivity.class);
		RetechPdfLIbActivity reader = Robolectric.buildActivity(RetechPdfLIbActivity.class, view).setup().get();
		assertEquals("无法打开文档", ShadowToast.getTextOfLatestToast());
		assertTrue(reader.isFinishing());
	}

	@Test
	public void theOutlineScreenListsTheOutlineBookmarksAndNotesAndATappedRowIsShown() {
		RetechPdfLIbActivity reader = open(pdf);
		// Bookmarking page 0 first gives the bookmark tab one row to list.
		reader.findViewById(R.id.buttons_mark_ib).performClick();
		reader.findViewById(R.id.buttons_outline_ib).performClick();
		// The outline button fills OutlineActivityData before starting the screen, so the items
		// can be checked before that screen exists.
		assertEquals(3, OutlineActivityData.get().items.length);
		assertEquals("Chapter Two", OutlineActivityData.get().items[1].title);
		ShadowActivity.IntentForResult started = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals(OutLineLibActivity.class.getName(), started.intent.getComponent().getClassName());
		// Request code 0 is the outline request, and the file name extra is the PDF's last path
		// segment.
		assertEquals(0, started.requestCode);
		assertEquals("walks.pdf", started.intent.getStringExtra("filename"));

		OutLineLibActivity outline = Robolectric.buildActivity(OutLineLibActivity.class, started.intent).setup().get();
		ListView list = outline.getListView();
		assertEquals(3, list.getAdapter().getCount());
		outline.findViewById(R.id.outline_main_mark_bton).performClick();
		// Switching tabs changes what the list shows: one bookmark at page 0, then no notes.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(0, ((BooKMarkItem) list.getAdapter().getItem(0)).getPage());
		outline.findViewById(R.id.outline_main_note_bton).performClick();
		assertEquals(0, list.getAdapter().getCount());

		outline.findViewById(R.id.outline_main_outline_bton).performClick();
		// Tapping row 2 finishes the outline with result code 2, which the reader takes as page
		// index 2 and shows as "3 / 3".
		list.performItemClick(null, 2, 2);
		assertTrue(outline.isFinishing());
		assertEquals(2, shadowOf(outline).getResultCode());
		returnResult(reader, started, 2, null);
		assertEquals("3 / 3", pageNumber(reader));
	}

	@Test
	public void theBookmarkButtonAddsAndRemovesThePageShown() {
		RetechPdfLIbActivity reader = open(pdf);
		assertNull(SqliteDataInfo.getBookmarkPassPage(reader, 0));
		reader.findViewById(R.id.buttons_mark_ib).performClick();
		BooKMarkItem mark = SqliteDataInfo.getBookmarkPassPage(reader, 0);
		// The bookmark content is page 0's first line of text.
		assertEquals("Chapter One", mark.getContent());
		assertEquals(R.drawable.mark_select, shadowOf(reader.findViewById(R.id.buttons_mark_ib).getBackground()).getCreatedFromResId());

		// Page 1 has no bookmark, so the icon switches to the normal drawable; back on page 0, a
		// second click deletes the row.
		swipe(pageView(reader), 280, 40);
		assertNull(SqliteDataInfo.getBookmarkPassPage(reader, 1));
		assertEquals(R.drawable.mark_normal, shadowOf(reader.findViewById(R.id.buttons_mark_ib).getBackground()).getCreatedFromResId());
		swipe(pageView(reader), 40, 280);
		reader.findViewById(R.id.buttons_mark_ib).performClick();
		assertNull(SqliteDataInfo.getBookmarkPassPage(reader, 0));
		assertEquals(R.drawable.mark_normal, shadowOf(reader.findViewById(R.id.buttons_mark_ib).getBackground()).getCreatedFromResId());
	}

	@Test
	public void searchListsEveryHitWithItsChapterAndLineAndATappedHitIsShown() {
		RetechPdfLIbActivity reader = open(pdf);
		((EditText) reader.findViewById(R.id.searchText)).setText("lantern");
		reader.findViewById(R.id.searchButton).performClick();
		ShadowActivity.IntentForResult started = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals("lantern", started.intent.getStringExtra(ConstantInfo.INTENT_SEARCH_KEY));
		assertNotNull(started.intent.getSerializableExtra(ConstantInfo.INTENT_SEARCH_CORE_KEY));

		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started.intent).setup().get();
		ListView list = search.getListView();
		// Hits are listed asynchronously, so the test polls until both are in the adapter.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		SearchInfo second = (SearchInfo) list.getAdapter().getItem(1);
		assertEquals("Chapter Two", second.getChapterName());
		// The words of the hit's line, joined as SearchActivity joins them.
		assertEquals("Rainfallsonthelanternallnight", second.getLineContent());
		// Pages are zero-based, so this hit is on the second page.
		assertEquals(1, second.getPage());

		list.performItemClick(null, 1, 1);
		// The hit's page index is returned as the result code, and the reader then shows "2 / 3".
		assertEquals(1, shadowOf(search).getResultCode());
		returnResult(reader, started, 1, null);
		assertEquals("2 / 3", pageNumber(reader));
	}

	@Test
	public void leavingSearchWithoutPickingAHitStaysOnThePage() {
		RetechPdfLIbActivity reader = open(pdf);
		// Two forward swipes put the reader on the last page before the search starts.
		swipe(pageView(reader), 280, 40);
		waitForPage(reader);
		swipe(pageView(reader), 280, 40);
		waitForPage(reader);
		((EditText) reader.findViewById(R.id.searchText)).setText("lantern");
		reader.findViewById(R.id.searchButton).performClick();
		ShadowActivity.IntentForResult started = shadowOf(reader).getNextStartedActivityForResult();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, started.intent).setup().get();

		search.findViewById(R.id.search_cancel_ib).performClick();
		assertTrue(search.isFinishing());
		// The reader stays on "3 / 3", so the cancel code must either be negative or equal page
		// index 2.
		returnResult(reader, started, shadowOf(search).getResultCode(), null);
		assertEquals("3 / 3", pageNumber(reader));
	}
}
