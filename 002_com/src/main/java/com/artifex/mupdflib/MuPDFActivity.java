/*
 * Opens the PDF at the intent's data path and shows one page at a time as a bitmap drawn off the
 * UI thread. Users swipe between pages, toggle a bookmark, search, open the outline, and select
 * text to copy, highlight, annotate or search. mPage is the shared state: showPage resets the
 * cached text lines, the selection, the bookmark icon and the highlights for it, then queues the
 * drawing. The outline and search screens report a chosen page as their result code. The note
 * screen returns text that updates menuNote's row or saves the current selection. PageView turns
 * touches into page coordinates by dividing by scale, which showPage sets from the screen width.
 */
package com.artifex.mupdflib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdflib.activity.NoteActivity;
import com.artifex.mupdflib.activity.SearchActivity;
import com.artifex.mupdflib.beans.NoteInfo;
import com.artifex.mupdflib.beans.SqliteDataInfo;
import com.artifex.mupdflib.common.ConstantInfo;
import com.artifex.mupdflib.common.DialogUtils;
import com.artifex.mupdflib.common.LogUtils;
import com.artifex.mupdflib.common.TextOperationDialog;
import com.artifex.mupdflib.common.UIHelper;
import com.artifex.mupdflib.dbutils.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读界面：打开 intent 中的 PDF，逐页显示（左右滑动翻页），工具栏有目录、书签、亮度与搜索；
 * 长按拖动选择文字，弹出复制、书摘、笔记、搜索菜单；点击书摘打开它的菜单。
 */
public class MuPDFActivity extends Activity {
	/** Request codes: the outline returns 0 and notes 5 (see startOutlineActivity, startNoteActivity). */
	protected static final int OUTLINE_REQUEST = 0;
	/**
	 * Search also returns the chosen page as its result code, so onActivityResult handles it
	 * together with the outline.
	 */
	private static final int SEARCH_REQUEST = 1;
	/**
	 * The note screen must answer with this same value as its result code, or the returned text is
	 * not saved.
	 */
	protected static final int NOTE_REQUEST = 5;

	protected String mFileName;
	/**
	 * Null only when onCreate fails to open the file; the activity then finishes before anything
	 * else uses it.
	 */
	protected MuPDFCore core;
	/**
	 * Zero-based index of the page shown; every bookmark, note and selection operation works on
	 * it.
	 */
	private int mPage;
	/** The text lines of the page shown, read once per page when first needed. */
	private TextWord[][] pageLines;
	private PageView pageView;
	private TextView pageNumberView;
	private View markButton;
	/**
	 * The drawing job started by the latest showPage and its task, kept so that a newer page or
	 * onDestroy can cancel it; both are set together, so drawTask is non-null whenever
	 * drawDefinition is.
	 */
	private MuPDFCancellableTaskDefinition<Void, Bitmap> drawDefinition;
	private AsyncTask<Void, Void, Bitmap> drawTask;

	/** The saved highlights of the page shown. */
	private List<NoteInfo> pageHighlights = new ArrayList<NoteInfo>();
	/** The words selected on the page shown, their text and the box around them (page coordinates). */
	private final List<TextWord> selectedWords = new ArrayList<TextWord>();
	/**
	 * The selected words joined by single spaces; empty when nothing is selected.
	 */
	private String selectedText = "";
	/**
	 * Null when nothing is selected; onActivityResult checks it to decide whether a returned note
	 * is saved as a new row.
	 */
	private RectF selectedBox;
	private TextOperationDialog textMenu;
	/** The highlight that the text menu acts on; null for a new selection. */
	private NoteInfo menuNote;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		try {
			// A failure to open is logged and then handled like an empty document just below.
			core = new MuPDFCore(uri.getPath());
		} catch (Exception e) {
			LogUtils.logError("MuPDFActivity", "cannot open " + uri + ": " + e);
			core = null;
		}
		// A document with no pages is refused too, because showPage(0) would return at once and
		// draw nothing.
		if (core == null || core.countPages() == 0) {
			Toast.makeText(this, getString(R.string.cannot_open_document), Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// The last path segment names the document for the outline screen and is also the bookmark
		// content on a page without text.
		mFileName = uri.getLastPathSegment();
		setContentView(R.layout.buttons);
		pageView = new PageView(this);
		((FrameLayout) findViewById(R.id.switcher)).addView(pageView);
		pageNumberView = (TextView) findViewById(R.id.pageNumber);
		markButton = findViewById(R.id.buttons_mark_ib);

		findViewById(R.id.buttons_outline_ib).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The outline goes to the outline screen through the shared OutlineActivityData,
				// because the intent carries only the file name.
				OutlineActivityData.get().items = core.getOutline();
				startOutlineActivity();
			}
		});
		markButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleBookmark();
			}
		});
		findViewById(R.id.buttons_light_ib).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.lightAdjustPopup(MuPDFActivity.this, findViewById(R.id.topBarMain))
						.showAtLocation(pageView, Gravity.NO_GRAVITY, 0, 0);
			}
		});
		findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty or whitespace-only input starts no search.
				String text = ((EditText) findViewById(R.id.searchText)).getText().toString().trim();
				if (text.length() > 0) {
					startSearch(text);
				}
			}
		});
		showPage(0);
	}

	/**
	 * 显示某一页：页码、书签状态、书摘，并在后台绘制页面；未完成的上一页绘制被取消
	 */
	protected void showPage(final int page) {
		// Pages out of range are ignored, so a swipe before the first or past the last page does
		// nothing.
		if (page < 0 || page >= core.countPages()) {
			return;
		}
		// The previous draw is cancelled through its definition and as a task. cancel(false) does
		// not interrupt a running doInBackground, and the platform then calls onCancelled instead
		// of onPostExecute, which only cleans up.
		if (drawDefinition != null) {
			drawDefinition.doCancel();
			drawTask.cancel(false);
		}
		mPage = page;
		// Set to null so that lines() reads the text of the new page the next time it is needed.
		pageLines = null;
		clearSelection();
		pageNumberView.setText(String.format(getString(R.string.one_page_of_count), page + 1, core.countPages()));
		showBookmarkState(SqliteDataInfo.getBookmarkPassPage(this, page) != null);
		reloadHighlights();
		// The old image is removed at once, so a blank white page shows until the new draw
		// finishes.
		pageView.setImageBitmap(null);

		final Bitmap bitmap;
		try {
			PointF size = core.getPageSize(page);
			int width = UIHelper.getScreenWidth(this);
			// The page fits the screen width. For example, a 612×792 page on a 1080-pixel screen
			// gives scale 1080/612 ≈ 1.765 and a 1080×1397 bitmap.
			pageView.scale = width / size.x;
			bitmap = Bitmap.createBitmap(width, (int) (width * size.y / size.x), Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			LogUtils.logError("MuPDFActivity", "page " + page + ": " + e);
			return;
		}
		// The bitmap is created here on the UI thread and filled in the background; a failed draw
		// returns null, so onPostExecute clears the image.
		final MuPDFCancellableTaskDefinition<Void, Bitmap> definition = new MuPDFCancellableTaskDefinition<Void, Bitmap>(core) {
			@Override
			public Bitmap doInBackground(MuPDFCore.Cookie cookie, Void... params) {
				try {
					core.drawPage(bitmap, page, cookie);
					return bitmap;
				} catch (Exception e) {
					LogUtils.logError("MuPDFActivity", "draw page " + page + ": " + e);
					return null;
				}
			}
		};
		// Stored before the task starts, so the next showPage or onDestroy can cancel this job.
		drawDefinition = definition;
		drawTask = new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return definition.doInBackground();
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				pageView.setImageBitmap(result);
				definition.doCleanup();
			}

			@Override
			protected void onCancelled(Bitmap result) {
				definition.doCleanup();
			}
		};
		drawTask.executeOnExecutor(new ThreadPerTaskExecutor());
	}

	@Override
	protected void onDestroy() {
		// Cancelling here keeps a pending draw from posting its bitmap after the activity is gone,
		// because onPostExecute is not called for a cancelled task.
		if (drawDefinition != null) {
			drawDefinition.doCancel();
			drawTask.cancel(false);
		}
		super.onDestroy();
	}

	public void startOutlineActivity() {
		Intent intent = new Intent(this, OutlineActivity.class);
		intent.putExtra(ConstantInfo.INTENT_FILENAME, mFileName);
		startActivityForResult(intent, OUTLINE_REQUEST);
	}

	public void startNoteActivity() {
		startActivityForResult(new Intent(this, NoteActivity.class), NOTE_REQUEST);
	}

	private void startSearch(String text) {
		Intent intent = new Intent(this, SearchActivity.class);
		intent.putExtra(ConstantInfo.INTENT_SEARCH_KEY, text);
		// The core itself travels as an extra, so it must be serializable for the search screen to
		// read it back.
		intent.putExtra(ConstantInfo.INTENT_SEARCH_CORE_KEY, core);
		startActivityForResult(intent, SEARCH_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == OUTLINE_REQUEST || requestCode == SEARCH_REQUEST) {
			// The outline and search screens return the chosen page as the result code.
			if (resultCode >= 0) {
				showPage(resultCode);
			}
		} else if (requestCode == NOTE_REQUEST) {
			// Any other result, or missing data, saves nothing, but the selection and menu state
			// are still cleared below.
			if (resultCode == NOTE_REQUEST && data != null) {
				String annotations = data.getStringExtra("note_content");
				// A note on an existing highlight updates its row; otherwise a live selection is
				// saved as a new note row.
				if (menuNote != null) {
					DBOpenHelper.getInstance(this).execute("update note set annotations = ? where id = ?",
							new Object[] {annotations, menuNote.getId()});
				} else if (selectedBox != null) {
					saveNote(annotations);
				}
			}
			// menuNote and the selection stayed in place while the note screen was open; they are
			// cleared here whatever the result.
			menuNote = null;
			clearSelection();
			reloadHighlights();
		}
	}

	/**
	 * 书签：本页已有书签时删除，否则添加
	 */
	private void toggleBookmark() {
		// Whether the page is marked is read from the database, not from the icon.
		DBOpenHelper helper = DBOpenHelper.getInstance(this);
		boolean marked = SqliteDataInfo.getBookmarkPassPage(this, mPage) != null;
		if (marked) {
			// The delete removes every row for this page, not just one.
			helper.execute("delete from bookmark where page = ?", new Object[] {mPage});
		} else {
			helper.execute("insert into bookmark (page, content) values (?, ?)", new Object[] {mPage, bookmarkContent()});
		}
		showBookmarkState(!marked);
	}

	/** The page's first line of text, or the file name on a page without text. */
	private String bookmarkContent() {
		// The first line's words are joined by single spaces; for example, the words Chapter and
		// One are stored as "Chapter One".
		TextWord[][] lines = lines();
		if (lines.length == 0) {
			return mFileName;
		}
		StringBuilder content = new StringBuilder();
		for (TextWord word : lines[0]) {
			content.append(content.length() > 0 ? " " : "").append(word.get());
		}
		return content.toString();
	}

	private void showBookmarkState(boolean marked) {
		markButton.setBackgroundResource(marked ? R.drawable.mark_select : R.drawable.mark_normal);
	}

	private TextWord[][] lines() {
		if (pageLines == null) {
			pageLines = core.textLines(mPage);
		}
		return pageLines;
	}

	private void reloadHighlights() {
		pageHighlights = new ArrayList<NoteInfo>();
		// Every stored note is read and then filtered by page; a null list leaves the page without
		// highlights.
		List<NoteInfo> all = SqliteDataInfo.getAllNoteinfo(this);
		if (all != null) {
			for (NoteInfo info : all) {
				if (info.getPage() == mPage) {
					pageHighlights.add(info);
				}
			}
		}
		// Redraws so that onDraw paints the reloaded highlights.
		pageView.invalidate();
	}

	/** Saves the selection as a note row (a highlight; with annotations, a note). */
	private void saveNote(String annotations) {
		// Needs a selection, since selectedBox must be non-null. Its left, top, right and bottom
		// go into startX, startY, endX and endY, and the chapter name comes from the core for this
		// page.
		DBOpenHelper.getInstance(this).execute("insert into note (chapter_name, page, startX, startY, endX, endY, choice_text, annotations)"
				+ " values (?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {core.getOutlineName(mPage), mPage, selectedBox.left,
				selectedBox.top, selectedBox.right, selectedBox.bottom, selectedText, annotations});
	}

	/**
	 * 选中区域内的文字：从按下点到当前点，首行取其右侧的词，末行取其左侧的词，中间行全取
	 */
	private void processSelectedText(PointF from, PointF to, TextProcessor processor) {
		// The point higher on the page comes first, whichever was pressed first. For example,
		// after a drag from (50,120) up to (200,40), a line spanning y 30–50 keeps only the words
		// ending right of x 200. A line spanning y 110–130 keeps only the words starting at or
		// left of x 50, and the lines between are kept whole.
		PointF first = from.y <= to.y ? from : to;
		PointF last = first == from ? to : from;
		for (TextWord[] line : lines()) {
			// Lines wholly above or below the range are skipped, judged by the line's first word
			// only; empty lines are skipped too.
			if (line.length == 0 || line[0].bottom < first.y || line[0].top > last.y) {
				continue;
			}
			boolean firstLine = line[0].top <= first.y;
			boolean lastLine = line[0].bottom >= last.y;
			// When one line is both first and last, the x range is put in order, so a drag from
			// right to left selects the same words as one from left to right.
			float left = firstLine && lastLine ? Math.min(first.x, last.x) : first.x;
			float right = firstLine && lastLine ? Math.max(first.x, last.x) : last.x;
			processor.onStartLine();
			for (TextWord word : line) {
				if ((firstLine && word.right < left) || (lastLine && word.left > right)) {
					continue;
				}
				processor.onWord(word);
			}
			processor.onEndLine();
		}
	}

	/**
	 * Rebuilds the selection from scratch on every drag step: the words, their joined text and the
	 * union of their boxes. If no word is hit, selectedBox stays null.
	 */
	private void select(PointF from, PointF to) {
		final StringBuilder text = new StringBuilder();
		selectedWords.clear();
		selectedBox = null;
		processSelectedText(from, to, new TextProcessor() {
			@Override
			public void onStartLine() {
			}

			@Override
			public void onWord(TextWord word) {
				selectedWords.add(word);
				text.append(text.length() > 0 ? " " : "").append(word.get());
				if (selectedBox == null) {
					// new RectF(word) copies the box, so the union below does not enlarge the word
					// itself.
					selectedBox = new RectF(word);
				} else {
					selectedBox.union(word);
				}
			}

			@Override
			public void onEndLine() {
			}
		});
		selectedText = text.toString();
		pageView.invalidate();
	}

	private void clearSelection() {
		selectedWords.clear();
		selectedText = "";
		selectedBox = null;
		pageView.invalidate();
	}

	/**
	 * isAdd is true for a new selection and false for a tapped highlight; the dialog reports the
	 * user's choice through textAction.
	 */
	private void showTextMenu(NoteInfo noteInfo, boolean isAdd) {
		menuNote = noteInfo;
		textMenu = new TextOperationDialog(this, R.style.dialog_style, textAction, noteInfo, isAdd);
		textMenu.show();
	}

	/**
	 * Besides dismissing, this drops the selection and rereads the highlights, so a digest or
	 * deletion just made is drawn at once.
	 */
	private void closeTextMenu() {
		textMenu.dismiss();
		clearSelection();
		reloadHighlights();
	}

	private String menuText(NoteInfo noteInfo) {
		// A tapped highlight's stored text takes precedence over the live selection.
		return noteInfo != null ? noteInfo.getChoice_text() : selectedText;
	}

	/** The box that the menu belongs to, in page coordinates. */
	private RectF menuBox() {
		return menuNote != null
				? new RectF(menuNote.getStartX(), menuNote.getStartY(), menuNote.getEndX(), menuNote.getEndY())
				: selectedBox;
	}

	private final TextOperationDialog.Action textAction = new TextOperationDialog.Action() {
		@Override
		public void background() {
			// menuNote is cleared first, so a later note result cannot update that row.
			menuNote = null;
			closeTextMenu();
		}

		@Override
		public void position(LinearLayout ll) {
			// Just below the selection, but never lower than two thirds of the screen.
			int[] at = new int[2];
			pageView.getLocationInWindow(at);
			// For example, a view at window y 200, a box bottom of 300 page points and a scale of
			// 2 give 800; on a 1920-pixel screen the cap is 1280, so the menu sits at 800.
			float below = at[1] + menuBox().bottom * pageView.scale;
			ll.setTranslationY(Math.min(below, getResources().getDisplayMetrics().heightPixels * 2 / 3f));
		}

		@Override
		public void copy(NoteInfo noteInfo) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText("text", menuText(noteInfo)));
			RectF box = menuBox();
			// Below the selection, in the window as position(ll) places the menu.
			int[] at = new int[2];
			pageView.getLocationInWindow(at);
			DialogUtils.toast(MuPDFActivity.this, at[0] + (int) (box.left * pageView.scale), at[1] + (int) (box.bottom * pageView.scale),
					getString(R.string.copied_to_clipboard));
			closeTextMenu();
		}

		@Override
		public void digest(TextView digest) {
			// A digest is a note row with null annotations, taken from the current selection.
			saveNote(null);
			closeTextMenu();
		}

		@Override
		public void deleteDigest(NoteInfo noteInfo) {
			DBOpenHelper.getInstance(MuPDFActivity.this).execute("delete from note where id = ?", new Object[] {noteInfo.getId()});
			closeTextMenu();
		}

		@Override
		public void note(NoteInfo noteInfo) {
			// The selection (or menuNote) stays until the note screen returns.
			textMenu.dismiss();
			startNoteActivity();
		}

		@Override
		public void deleteNote(NoteInfo noteInfo) {
			// Only the annotations are cleared; the row stays as a plain highlight.
			DBOpenHelper.getInstance(MuPDFActivity.this).execute("update note set annotations = NULL where id = ?",
					new Object[] {noteInfo.getId()});
			closeTextMenu();
		}

		@Override
		public void search(NoteInfo noteInfo) {
			// The text is read before closeTextMenu clears the selection it may come from.
			String text = menuText(noteInfo);
			closeTextMenu();
			startSearch(text);
		}
	};

	/**
	 * 页面视图：页面图片、书摘与选中文字；长按拖动选择，点击书摘打开菜单，左右滑动翻页
	 */
	private class PageView extends OpaqueImageView {
		/** View pixels per page point. */
		float scale = 1;
		private final Paint highlightPaint = new Paint();
		private final Paint selectionPaint = new Paint();
		/**
		 * Where the current touch went down, in view pixels.
		 */
		private float downX;
		private float downY;
		/**
		 * True from the long press until the finger lifts; while it is set, moves extend the
		 * selection instead of counting toward a swipe.
		 */
		private boolean selecting;
		/**
		 * Page-coordinate anchor of the selection in progress.
		 */
		private PointF selectionStart;
		/**
		 * Runs after the long-press timeout unless the finger lifted or moved past the touch slop.
		 * It stops the parent from taking the gesture and selects the words at the press point.
		 */
		private final Runnable longPress = new Runnable() {
			@Override
			public void run() {
				selecting = true;
				getParent().requestDisallowInterceptTouchEvent(true);
				selectionStart = toPage(downX, downY);
				select(selectionStart, selectionStart);
			}
		};

		PageView(Context context) {
			super(context);
			setScaleType(ImageView.ScaleType.MATRIX);
			setBackgroundColor(Color.WHITE);
			// Both fills are translucent, at alpha 96 of 255, so text stays readable beneath them.
			highlightPaint.setColor(Color.argb(96, 255, 200, 0));
			selectionPaint.setColor(Color.argb(96, 0, 120, 255));
		}

		private PointF toPage(float x, float y) {
			// Converts view pixels to page points; with scale 2, (300, 100) becomes (150, 50).
			return new PointF(x / scale, y / scale);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Highlights are painted first and the selection on top, both scaled from page points
			// to view pixels.
			super.onDraw(canvas);
			for (NoteInfo info : pageHighlights) {
				canvas.drawRect(info.getStartX() * scale, info.getStartY() * scale, info.getEndX() * scale,
						info.getEndY() * scale, highlightPaint);
			}
			for (TextWord word : selectedWords) {
				canvas.drawRect(word.left * scale, word.top * scale, word.right * scale, word.bottom * scale, selectionPaint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				selecting = false;
				// The long press is only scheduled here; a move or a lift can still cancel it.
				postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
				break;
			case MotionEvent.ACTION_MOVE:
				if (selecting) {
					select(selectionStart, toPage(event.getX(), event.getY()));
				} else if (Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
					removeCallbacks(longPress);
				}
				break;
			case MotionEvent.ACTION_UP:
				removeCallbacks(longPress);
				// Only horizontal travel counts: on a 320-pixel view, lifting more than 80 pixels
				// left or right of the press turns the page.
				float dx = event.getX() - downX;
				// A selection gesture ends by opening the menu for a new selection, unless no
				// words were hit.
				if (selecting) {
					selecting = false;
					if (!selectedWords.isEmpty()) {
						showTextMenu(null, true);
					}
				} else if (Math.abs(dx) > getWidth() / 4f) {
					// A swipe to the left shows the next page, to the right the previous one.
					showPage(dx < 0 ? mPage + 1 : mPage - 1);
				} else {
					// Any other lift is a tap, and the first saved highlight that contains the
					// point opens its menu.
					PointF at = toPage(event.getX(), event.getY());
					for (NoteInfo info : pageHighlights) {
						if (new RectF(info.getStartX(), info.getStartY(), info.getEndX(), info.getEndY()).contains(at.x, at.y)) {
							showTextMenu(info, false);
							break;
						}
					}
				}
				break;
			// Cancel and other actions drop the pending long press and end the selection gesture,
			// but the selected words stay.
			default:
				removeCallbacks(longPress);
				selecting = false;
			}
			// Every event is consumed, so the view receives the whole gesture.
			return true;
		}
	}
}
