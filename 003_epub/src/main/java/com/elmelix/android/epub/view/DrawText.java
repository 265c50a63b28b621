/*
 * Lays out one chapter's XHTML through SAX callbacks and renders only the page numbered curPage.
 * Layout always starts at the chapter's first page number. A virtual page counter advances
 * whenever text or media would pass drawHeight. Text is drawn and per-character TextWord positions
 * are recorded only while that counter equals curPage. A running character index numbers every
 * character across the chapter, so recorded words carry chapter-wide offsets. Text in p and span
 * elements is drawn; img, audio and video elements with a src become ImageViews collected in
 * curView.childViews at the current line height. The cursor state carries over between callbacks,
 * so one instance serves one pass over one chapter.
 */
package com.elmelix.android.epub.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elmelix.android.epub.bean.Directory;
import com.elmelix.android.epub.bean.EachPage;
import com.elmelix.android.epub.bean.TextWord;
import com.elmelix.android.epub.reader.UIHelper;
import com.elmelix.android.epub.utils.DebugLog;
import com.elmelix.android.epub.utils.ImageUtil;
import com.elmelix.android.epub.utils.ReaderDocument;

import java.net.URLDecoder;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DrawText extends DefaultHandler {
	/**
	 * Page number to render; everything laid out on other pages only moves the cursor.
	 */
	private int curPage;

	/**
	 * Page the layout cursor is on now, starting at the first entry of the chapter's page list.
	 */
	private int directoryPages;

	/**
	 * Chapter-wide index of the character being laid out; it is stored in each recorded TextWord.
	 */
	private int directoryCharNums;

	private List<TextWord> textWordList;

	private Paint myCurTextPaint;

	private Canvas myCanvas;

	/**
	 * Horizontal cursor: the x of the right edge of the last character placed on the line.
	 */
	private int charWidth;

	/**
	 * Right limit for the cursor: the screen width minus one text size.
	 */
	private int drawWidth;

	/**
	 * Bottom limit for lines: 90% of the screen height.
	 */
	private int drawHeight;

	private int startX;

	/**
	 * Baseline of the current line. Each page starts at 10% of the screen height.
	 */
	private int startY;

	/**
	 * Cursor x at the end of the last character, so a following span continues on the same line.
	 */
	private int spanStartIndex;

	private Context myContext;

	private Directory myDirectory;

	/**
	 * Local name of the last opened element. Any end tag clears it, so text after a nested element
	 * closes is skipped until the next start tag.
	 */
	private String tagName;

	private EpubView curView;

	private boolean isEnd;

	/**
	 * Last entry in the chapter's page list whose page equals curPage; it stays null if none
	 * matches.
	 */
	private EachPage eachPage;

	public DrawText(Directory myDirectory, Context myContext, int curPage,
			Canvas myCanvas, List<TextWord> textWordList, EpubView curView) {
		this.myDirectory = myDirectory;
		this.myContext = myContext;
		this.curPage = curPage;
		this.myCanvas = myCanvas;
		this.textWordList = textWordList;
		this.curView = curView;
		initData();
		isEnd = false;
	}

	/**
	 * 初始化数据
	 * 
	 */
	private void initData() {
		// For example, a 1080-pixel-wide screen and TEXTSIZE 40 give a drawWidth of 1040.
		drawWidth = UIHelper.getScreenWidth(myContext) - ReaderDocument.TEXTSIZE;
		drawHeight = (int) (UIHelper.getScreenHeight(myContext) * 0.9);
		myCurTextPaint = new Paint();
		myCurTextPaint.setTextSize(ReaderDocument.TEXTSIZE);
		myCurTextPaint.setColor(ReaderDocument.PAINTCOLOR);
		myCurTextPaint.setTypeface(Typeface.MONOSPACE);
		charWidth = ReaderDocument.TEXTSIZE;
		startY = (int) (UIHelper.getScreenHeight(myContext) * 0.1);

		// This lookup and the get(0) below need the chapter to have at least one page entry.
		for (int i = 0; i < myDirectory.getEachPageList().size(); i++) {
			if (myDirectory.getEachPageList().get(i).getPage() == curPage) {
				eachPage = myDirectory.getEachPageList().get(i);
			}
		}
		directoryCharNums = 0;
		directoryPages = myDirectory.getEachPageList().get(0).getPage();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		if (isEnd == false) {
			// Media without a src (audio or video with source children) takes no space, as in
			// SaxParser.
			if (attributes != null && attributes.getValue("src") != null) {
				if (tagName.equals("img") || tagName.equals("audio")
						|| tagName.equals("video")) {
					addBookResources(attributes.getValue("src"),
							myDirectory.getDirectoryName(), tagName);
				}
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text outside any open element, such as whitespace after an end tag, is ignored.
		if (tagName == null) {
			return;
		}
		if (isEnd == false) {
			if (tagName.equals("span")) {
				drawText(new String(ch, start, length), true);
			} else if (tagName.equals("p")) {
				drawText(new String(ch, start, length), false);
			}
		}
	}

	private void drawText(String textString, boolean isSpan) {
		int drawStartX = ReaderDocument.TEXTSIZE;
		if (isSpan) {
			// A span moves back up the two text sizes that the previous drawText added at its end,
			// and it resumes at spanStartIndex. For example, with TEXTSIZE 40, a line at y=200
			// leaves startY at 280, and the span returns it to 200.
			startY = startY - ReaderDocument.TEXTSIZE * 2;
			drawStartX = spanStartIndex;
			charWidth = spanStartIndex;
		}
		// Substrings below are taken from this text, whatever the last text left.
		startX = 0;
		for (int i = 0; i < textString.length(); i++) {
			char tempChar = textString.charAt(i);
			float[] widths = new float[1];
			myCurTextPaint.getTextWidths(String.valueOf(tempChar), widths);
			// The first character of a paragraph is indented three text sizes, for example to
			// x=120 when TEXTSIZE is 40.
			if (i == 0 && !isSpan) {
				charWidth = ReaderDocument.TEXTSIZE * 3;
				drawStartX = ReaderDocument.TEXTSIZE * 3;
			}
			if (tempChar == '\n') {
				// The text before the newline ends its line, and the next drawn substring starts
				// after the newline on the next line, as SaxParser counts it.
				if (directoryPages == curPage) {
					myCanvas.drawText(textString.substring(startX, i),
							drawStartX, startY, myCurTextPaint);
				}
				startX = i + 1;
				charWidth = ReaderDocument.TEXTSIZE;
				drawStartX = ReaderDocument.TEXTSIZE;
				// The line advance is 1.5 text sizes, for example 60 for TEXTSIZE 40.
				startY = startY + ReaderDocument.TEXTSIZE / 2
						+ ReaderDocument.TEXTSIZE;
			} else {
				// The cursor advances by the rounded-up measured width of the character.
				charWidth += (int) Math.ceil(widths[0]);
				spanStartIndex = charWidth;
				// Outside spans, a line below drawHeight starts a new page. i-- and
				// directoryCharNums-- cancel the loop's increments, so the same character is laid
				// out again on the new page with the same index.
				if (startY > drawHeight && !isSpan) {
					directoryPages++;
					startY = (int) (UIHelper.getScreenHeight(myContext) * 0.1);
					charWidth = ReaderDocument.TEXTSIZE;
					i--;
					directoryCharNums--;
				} else {
					// A character past the right edge is recorded where the wrap below places it.
					if (directoryPages == curPage && charWidth <= drawWidth) {
						TextWord textWord = new TextWord();
						textWord.setText(String.valueOf(tempChar));
						textWord.setTextX(charWidth);
						textWord.setTextY(startY);
						textWord.setCharNum(directoryCharNums);
						textWordList.add(textWord);
					}
					// On overflow, the text before character i is drawn as a finished line.
					// Character i is then processed again at the start of the next line, so it
					// begins the next substring.
					if (charWidth > drawWidth) {
						if (directoryPages == curPage) {
							myCanvas.drawText(textString.substring(startX, i),
									drawStartX, startY, myCurTextPaint);
						}
						startX = i;
						i--;
						directoryCharNums--;
						charWidth = ReaderDocument.TEXTSIZE;
						startY = startY + ReaderDocument.TEXTSIZE / 2
								+ ReaderDocument.TEXTSIZE;
						drawStartX = ReaderDocument.TEXTSIZE;
					} else if (i == textString.length() - 1) {
						if (directoryPages == curPage) {
							myCanvas.drawText(textString.substring(startX),
									drawStartX, startY, myCurTextPaint);
						}
						startX = 0;
						charWidth = ReaderDocument.TEXTSIZE;
						drawStartX = ReaderDocument.TEXTSIZE;
					}
				}
			}
			directoryCharNums++;
		}
		// Each text run ends with a gap of two text sizes. A following span undoes this gap.
		startY = startY + ReaderDocument.TEXTSIZE * 2;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName = null;
	}

	/**
	 * 添加图片，音频，视频
	 * 
	 * @param url
	 *            本地文件路径
	 */
	private void addBookResources(String url, String directoryName,
			String resourceType) {
		// The path is the part of src after the first '/' of its "../", percent-decoded as UTF-8
		// and appended to FILEWORKPATH. A src without "../" is used whole. A decode failure is
		// only logged.
		String resourceURL = "";
		try {
			resourceURL = ReaderDocument.FILEWORKPATH
					+ URLDecoder.decode(url.substring(url.indexOf("../") + 1), "UTF-8");
		} catch (Exception e) {
			DebugLog.i("异常", "路径异常");

		}
		Bitmap resourceBitmap = null;
		// Audio gets a generated image cut to a circle whose size is the image height; video gets
		// an image from ImageUtil.getVideoImage.
		if (resourceType.equals("img")) {
			resourceBitmap = BitmapFactory.decodeFile(resourceURL);
		} else if (resourceType.equals("audio")) {
			resourceBitmap = ImageUtil.getAudioImage(resourceURL);
			resourceBitmap = ImageUtil.createCircleImage(resourceBitmap,
					resourceBitmap.getHeight());
		} else if (resourceType.equals("video")) {
			resourceBitmap = ImageUtil.getVideoImage(resourceURL);
		}

		// A media element with no bitmap takes no vertical space.
		if (resourceBitmap != null) {
			// The bitmap plus 1.5 text sizes must fit above drawHeight, or it moves to the top of
			// the next page. For example, startY 900, height 300 and TEXTSIZE 40 give 1260, which
			// exceeds 1080 and forces a new page.
			if (startY + resourceBitmap.getHeight() + ReaderDocument.TEXTSIZE
					/ 2 + ReaderDocument.TEXTSIZE > drawHeight) {
				directoryPages++;
				startY = (int) (UIHelper.getScreenHeight(myContext) * 0.1);
				if (directoryPages == curPage) {
					addView(resourceBitmap, resourceType, resourceURL, directoryName);
				}
				startY = startY + resourceBitmap.getHeight()
						+ ReaderDocument.TEXTSIZE / 2;
			} else {
				if (directoryPages == curPage) {
					addView(resourceBitmap, resourceType, resourceURL, directoryName);
				}
				// Both branches advance the cursor by the bitmap height plus half a text size
				// after placing it.
				startY = startY + resourceBitmap.getHeight()
						+ ReaderDocument.TEXTSIZE / 2;
			}
		}
	}

	private void addView(Bitmap resourceBitmap, String resourceType,
			String resourceURL, String directoryName) {
		ImageView button = new ImageView(myContext);
		button.setBackgroundColor(Color.TRANSPARENT); // 设置按钮透明
		button.setImageBitmap(resourceBitmap);
		// The tag joins the resource type and its file path with "--".
		button.setTag(resourceType + "--" + resourceURL);

		// In the directory named 封面 the image fills its parent, scaled to fit. Elsewhere it is
		// centered horizontally, with its top one text size above startY. For example, a 1080
		// screen and a 400-wide bitmap give a leftMargin of 340.
		if (directoryName.equals("封面")) {
			button.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			button.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lParams.leftMargin = UIHelper.getScreenWidth(myContext) / 2
					- resourceBitmap.getWidth() / 2;
			lParams.topMargin = startY - ReaderDocument.TEXTSIZE;
			button.setLayoutParams(lParams);
		}
		// Views are only collected here, in curView.childViews.
		curView.childViews.add(button);
	}
}
