/*
 * Drives the PDF reader in Robolectric the way a user would: a long press and drag over words on
 * page 0, then the menu that opens. The tests check the clipboard, saved notes, started
 * activities, window brightness and the page's drawn pixels. Each test starts from a fresh
 * database and a newly written PDF. Words are located by scaling the word boxes that MuPDFCore
 * reports into the page view's pixels, and the helpers share the reader, that word line and the
 * scale set up before each test.
 */
package com.elmelix.android.pdf.mylib;

import static com.elmelix.android.pdf.mylib.PdfTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.artifex.mupdflib.MuPDFCore;
import com.artifex.mupdflib.R;
import com.artifex.mupdflib.TextWord;
import com.artifex.mupdflib.activity.SearchActivity;
import com.artifex.mupdflib.beans.NoteInfo;
import com.artifex.mupdflib.beans.SqliteDataInfo;
import com.artifex.mupdflib.common.ConstantInfo;
import com.artifex.mupdflib.common.TextOperationDialog;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PdfSelectionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private RetechPdfLIbActivity reader;
	/** The words of the first page's second line: The quick brown fox jumps over the lazy dog. */
	private TextWord[] line;
	private float scale;

	@Before
	public void setUp() throws Exception {
		// Must run before open, so the reader's notes come from this test's database and not from
		// a helper left by an earlier test.
		newProcess();
		File pdf = writePdf(folder.getRoot());
		reader = open(pdf);
		// A second core on the same file is opened only to read word boxes; index 1 skips the
		// title line, so words 2, 3 and 4 are brown, fox and jumps.
		MuPDFCore core = new MuPDFCore(pdf.getPath());
		line = core.textLines(0)[1];
		// Assumes the page is drawn 320 pixels wide; for the default PDFBox page, 612 points
		// across, scale is about 0.523, so a word centre at x 150 lands near pixel 78.
		scale = 320 / core.getPageSize(0).x;
	}

	/**
	 * A word centre in page units times scale gives the view coordinates the touch helpers expect.
	 */
	private float x(TextWord word) {
		return word.centerX() * scale;
	}

	private float y(TextWord word) {
		return word.centerY() * scale;
	}

	/** Selects from the middle of brown to the middle of jumps; the menu opens. */
	private Dialog selectBrownToJumps() {
		// Starts on brown and ends on jumps, so fox lies wholly inside the selection and its
		// pixels are the ones expected to change.
		select(pageView(reader), x(line[2]), y(line[2]), x(line[4]), y(line[4]));
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu instanceof TextOperationDialog);
		assertTrue(menu.isShowing());
		return menu;
	}

	/**
	 * Draws the whole page view into a new bitmap and samples at fox's centre x, one pixel above
	 * its scaled bottom, so a highlighted word can be compared with the plain one.
	 */
	private int pixelAt(TextWord word) {
		View page = pageView(reader);
		Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
		page.draw(new Canvas(bitmap));
		return bitmap.getPixel((int) x(word), (int) (word.bottom * scale) - 1);
	}

	/**
	 * Reads every stored note back from the reader's database, so each check sees what was
	 * actually saved.
	 */
	private List<NoteInfo> notes() {
		return SqliteDataInfo.getAllNoteinfo(reader);
	}

	private Dialog tapHighlight() {
		// Taps fox, which lies inside a saved highlight from brown to jumps, and so opens that
		// highlight's menu.
		tap(pageView(reader), x(line[3]), y(line[3]));
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		return menu;
	}

	/** The copy message, closed now: its own timer closes it 2 s later, when another test may run. */
	private static Dialog copyMessage() {
		Dialog message = ShadowDialog.getLatestDialog();
		message.dismiss();
		return message;
	}

	private void writeNote(String text) {
		// Takes and consumes the pending start, so a test that only peeked at it earlier still
		// finds it here.
		ShadowActivity.IntentForResult started = shadowOf(reader).getNextStartedActivityForResult();
		assertEquals(NoteLibActivity.class.getName(), started.intent.getComponent().getClassName());
		NoteLibActivity note = Robolectric.buildActivity(NoteLibActivity.class, started.intent).setup().get();
		((EditText) note.findViewById(R.id.note_content)).setText(text);
		note.findViewById(R.id.note_complete).performClick();
		assertTrue(note.isFinishing());
		// Hands the note screen's result back to the reader as Android would on return; only after
		// this does the note appear in the database.
		shadowOf(reader).receiveResult(started.intent, shadowOf(note).getResultCode(), shadowOf(note).getResultIntent());
	}

	@Test
	public void aLongPressAndDragSelectsOnlyTheWordsCoveredAndShowsTheMenuNearThem() {
		// Colour of fox before any selection, the baseline for both the highlighted and the
		// cleared states.
		int plain = pixelAt(line[3]);
		Dialog menu = selectBrownToJumps();
		assertNotEquals(plain, pixelAt(line[3]));
		// The menu panel's translationY must lie below fox's bottom in view pixels, so the menu
		// does not cover the selected words.
		float menuTop = menu.findViewById(R.id.text_menu_ll).getTranslationY();
		assertTrue(menuTop > line[3].bottom * scale);

		menu.findViewById(R.id.text_menu_copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
		// Words are joined by single spaces: brown, fox and jumps give "brown fox jumps".
		assertEquals("brown fox jumps", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已复制到剪贴板", ((TextView) copyMessage().findViewById(R.id.toast_tv)).getText().toString());
		assertFalse(menu.isShowing());

		// A fresh selection is needed because copying closed the first menu; tapping outside the
		// panel must dismiss it and clear the highlight.
		Dialog again = selectBrownToJumps();
		again.findViewById(R.id.text_menu_bg).performClick();
		assertFalse(again.isShowing());
		assertEquals(plain, pixelAt(line[3]));
	}

	@Test
	public void backOnTheMenuClearsTheSelection() {
		int plain = pixelAt(line[3]);
		Dialog menu = selectBrownToJumps();
		// idle lets work posted by the back press run before the pixel is sampled.
		menu.onBackPressed();
		idle();
		assertFalse(menu.isShowing());
		assertEquals(plain, pixelAt(line[3]));
	}

	@Test
	public void theCopyMessageShowsBelowTheSelectionOnScreen() {
		selectBrownToJumps().findViewById(R.id.text_menu_copy).performClick();
		int[] at = new int[2];
		// The message's y is in window coordinates, so the page's own window offset is added to
		// fox's scaled top before comparing.
		pageView(reader).getLocationInWindow(at);
		int messageY = copyMessage().getWindow().getAttributes().y;
		assertTrue(messageY > at[1] + line[3].top * scale);
	}

	@Test
	public void aDigestIsSavedAndDrawnOnItsOwnPageOnly() {
		int plain = pixelAt(line[3]);
		selectBrownToJumps().findViewById(R.id.text_menu_digest).performClick();
		NoteInfo digest = notes().get(0);
		assertEquals("Chapter One", digest.getChapter_name());
		assertEquals(0, digest.getPage());
		assertEquals("brown fox jumps", digest.getChoice_text());
		assertNull(digest.getAnnotations());
		// The stored box is in page units, not view pixels: from brown's left and top to jumps'
		// right and bottom.
		assertEquals(new RectF(line[2].left, line[2].top, line[4].right, line[4].bottom),
				new RectF(digest.getStartX(), digest.getStartY(), digest.getEndX(), digest.getEndY()));
		assertNotEquals(plain, pixelAt(line[3]));

		// A swipe from x 280 to 40 moves the reader off page 0. After the new page is drawn, a tap
		// where fox was must open no dialog, because the digest belongs to page 0 alone.
		swipe(pageView(reader), 280, 40);
		waitForPage(reader);
		int before = ShadowDialog.getShownDialogs().size();
		tap(pageView(reader), x(line[3]), y(line[3]));
		assertEquals(before, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void theNoteItemSavesTheSelectionWithTheNoteAndAnEmptyNoteIsRefused() {
		selectBrownToJumps().findViewById(R.id.text_menu_note).performClick();
		// Peek rather than take, so writeNote below can still consume the same start.
		ShadowActivity.IntentForResult started = shadowOf(reader).peekNextStartedActivityForResult();
		assertEquals(5, started.requestCode);
		// A first note screen built from the same intent and completed with no text must stay open
		// and show the refusal toast.
		NoteLibActivity empty = Robolectric.buildActivity(NoteLibActivity.class, started.intent).setup().get();
		empty.findViewById(R.id.note_complete).performClick();
		assertFalse(empty.isFinishing());
		assertEquals("请写入文本或直接取消", ShadowToast.getTextOfLatestToast());

		writeNote("Foxes jump");
		NoteInfo note = notes().get(0);
		assertEquals("brown fox jumps", note.getChoice_text());
		assertEquals("Foxes jump", note.getAnnotations());
		assertEquals(0, note.getPage());
	}

	@Test
	public void theSearchItemSearchesTheSelectedText() {
		selectBrownToJumps().findViewById(R.id.text_menu_search).performClick();
		Intent started = shadowOf(reader).getNextStartedActivityForResult().intent;
		assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("brown fox jumps", started.getStringExtra(ConstantInfo.INTENT_SEARCH_KEY));
		// The search screen also receives the document core itself, serialised in the intent.
		assertTrue(started.getSerializableExtra(ConstantInfo.INTENT_SEARCH_CORE_KEY) instanceof MuPDFCore);
	}

	@Test
	public void aTappedHighlightOffersToNoteUnnoteAndDeleteIt() {
		selectBrownToJumps().findViewById(R.id.text_menu_digest).performClick();
		Dialog menu = tapHighlight();
		// On a saved highlight, the digest item offers deletion and the note item offers a note.
		assertEquals("删除书摘", ((TextView) menu.findViewById(R.id.text_menu_digest)).getText().toString());
		assertEquals("笔记", ((TextView) menu.findViewById(R.id.text_menu_note)).getText().toString());

		menu.findViewById(R.id.text_menu_note).performClick();
		writeNote("Quick note");
		// Adding a note to the highlight updates the same record, so there is still exactly one
		// note.
		assertEquals(1, notes().size());
		assertEquals("Quick note", notes().get(0).getAnnotations());
		// The outline screen's note tab must list that record with its text.
		reader.findViewById(R.id.buttons_outline_ib).performClick();
		OutLineLibActivity outline = Robolectric.buildActivity(OutLineLibActivity.class,
				shadowOf(reader).getNextStartedActivityForResult().intent).setup().get();
		outline.findViewById(R.id.outline_main_note_bton).performClick();
		ListView list = outline.getListView();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Quick note", ((NoteInfo) list.getAdapter().getItem(0)).getAnnotations());

		menu = tapHighlight();
		assertEquals("删除笔记", ((TextView) menu.findViewById(R.id.text_menu_note)).getText().toString());
		menu.findViewById(R.id.text_menu_note).performClick();
		// Deleting the note clears only its text; the digest record stays.
		assertNull(notes().get(0).getAnnotations());

		tapHighlight().findViewById(R.id.text_menu_digest).performClick();
		// The digest item then removes the record itself.
		assertTrue(notes().isEmpty());
	}

	@Test
	public void theLightButtonAdjustsThisWindowsBrightness() {
		reader.findViewById(R.id.buttons_light_ib).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View panel = popup.getContentView();
		// The starting level is on a 0 to 255 scale, and screenBrightness is level over 255. Each
		// button moves the level by 10, so starting from 100 the values are 90/255, 80/255 and
		// back to 90/255.
		int level = ((android.widget.SeekBar) panel.findViewById(R.id.light_menu_light_adjust_sb)).getProgress();

		panel.findViewById(R.id.light_menu_light_adjust_decrease_ib).performClick();
		assertEquals((level - 10) / 255f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
		panel.findViewById(R.id.light_menu_light_adjust_decrease_ib).performClick();
		assertEquals((level - 20) / 255f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
		panel.findViewById(R.id.light_menu_light_adjust_increase_ib).performClick();
		assertEquals((level - 10) / 255f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
	}
}
