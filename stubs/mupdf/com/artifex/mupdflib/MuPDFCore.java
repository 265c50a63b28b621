/*
 * Stand-in for MuPDFCore, the Java face of the native MuPDF library, which no registry serves for
 * this build. It hands the PDF work on to Apache PDFBox: opening, page count and size, rendering a
 * page into a Bitmap, text lines and search hits in page coordinates, and the outline. Only the
 * members that the reader calls are here.
 */
package com.artifex.mupdflib;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

public class MuPDFCore implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String path;
	/** Reopened from the path after the core has been passed on serialized. */
	private transient PDDocument document;

	/** Asks a drawing in progress to stop. */
	public class Cookie {
		private volatile boolean aborted;

		public void abort() {
			aborted = true;
		}

		/** Nothing native is held, so there is nothing to free. */
		public void destroy() {
		}
	}

	public MuPDFCore(String path) throws IOException {
		this.path = path;
		document();
	}

	private synchronized PDDocument document() throws IOException {
		if (document == null) {
			document = Loader.loadPDF(new File(path));
		}
		return document;
	}

	public synchronized int countPages() {
		try {
			return document().getNumberOfPages();
		} catch (IOException e) {
			return 0;
		}
	}

	/** The page's size in page coordinates (points). */
	public synchronized PointF getPageSize(int page) throws IOException {
		PDRectangle box = document().getPage(page).getCropBox();
		return new PointF(box.getWidth(), box.getHeight());
	}

	/** Renders the page scaled to the bitmap's width; an aborted cookie leaves the bitmap as it was. */
	public synchronized void drawPage(Bitmap bitmap, int page, Cookie cookie) throws IOException {
		// Aborting here only sets a flag, checked before and after PDFBox renders, so a render
		// already under way runs to its end; MuPDF's native cookie can stop drawing part-way
		// through.
		if (cookie.aborted) {
			return;
		}
		float scale = bitmap.getWidth() / getPageSize(page).x;
		BufferedImage image = new PDFRenderer(document()).renderImage(page, scale);
		if (cookie.aborted) {
			return;
		}
		int width = Math.min(image.getWidth(), bitmap.getWidth());
		int height = Math.min(image.getHeight(), bitmap.getHeight());
		int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
	}

	/** The page's lines of words in page coordinates; the words of a line share its top and bottom. */
	public synchronized TextWord[][] textLines(int page) {
		List<Line> lines = lines(page);
		TextWord[][] result = new TextWord[lines.size()][];
		for (int i = 0; i < lines.size(); i++) {
			result[i] = lines.get(i).words.toArray(new TextWord[0]);
		}
		return result;
	}

	/** The boxes of every hit of text on the page (ignoring case), each on its line's top and bottom. */
	public synchronized RectF[] searchPage(int page, String text) {
		List<RectF> hits = new ArrayList<RectF>();
		if (text == null || text.isEmpty()) {
			return new RectF[0];
		}
		String needle = text.toLowerCase(Locale.ROOT);
		for (Line line : lines(page)) {
			String haystack = line.text.toString().toLowerCase(Locale.ROOT);
			for (int at = haystack.indexOf(needle); at >= 0; at = haystack.indexOf(needle, at + needle.length())) {
				hits.add(new RectF(line.lefts.get(at), line.top, line.rights.get(at + needle.length() - 1), line.bottom));
			}
		}
		return hits.toArray(new RectF[0]);
	}

	/** The outline as a flat list in document order, or null when the PDF has none. */
	public synchronized OutlineItem[] getOutline() {
		try {
			PDDocumentOutline outline = document().getDocumentCatalog().getDocumentOutline();
			if (outline == null || outline.getFirstChild() == null) {
				return null;
			}
			List<OutlineItem> items = new ArrayList<OutlineItem>();
			addOutline(outline, 0, items);
			return items.toArray(new OutlineItem[0]);
		} catch (IOException e) {
			return null;
		}
	}

	/** The title of the last outline entry at or before the page, or "" when there is none. */
	public synchronized String getOutlineName(int page) {
		String name = "";
		OutlineItem[] items = getOutline();
		if (items != null) {
			for (OutlineItem item : items) {
				if (item.page <= page) {
					name = item.title;
				}
			}
		}
		return name;
	}

	private void addOutline(PDOutlineNode node, int level, List<OutlineItem> items) throws IOException {
		for (PDOutlineItem item : node.children()) {
			PDPage target = item.findDestinationPage(document());
			int page = target == null ? -1 : document().getPages().indexOf(target);
			items.add(new OutlineItem(level, item.getTitle(), page));
			addOutline(item, level + 1, items);
		}
	}

	/** One line of text: its words, and its characters with their left and right edges. */
	private static class Line {
		final List<TextWord> words = new ArrayList<TextWord>();
		final StringBuilder text = new StringBuilder();
		final List<Float> lefts = new ArrayList<Float>();
		final List<Float> rights = new ArrayList<Float>();
		float top = Float.MAX_VALUE;
		float bottom = -Float.MAX_VALUE;
		private StringBuilder word;
		private float wordLeft;
		private float wordRight;

		void character(String unicode, float left, float right) {
			for (int c = 0; c < unicode.length(); c++) {
				lefts.add(left);
				rights.add(right);
			}
			text.append(unicode);
		}

		void glyph(TextPosition glyph) {
			float left = glyph.getXDirAdj();
			float right = left + glyph.getWidthDirAdj();
			if (glyph.getUnicode().trim().isEmpty()) {
				space(left, right);
				return;
			}
			if (word == null) {
				word = new StringBuilder();
				wordLeft = left;
			}
			word.append(glyph.getUnicode());
			wordRight = right;
			character(glyph.getUnicode(), left, right);
			top = Math.min(top, glyph.getYDirAdj() - glyph.getHeightDir());
			bottom = Math.max(bottom, glyph.getYDirAdj());
		}

		void space(float left, float right) {
			if (word != null) {
				words.add(new TextWord(word.toString(), wordLeft, 0, wordRight, 0));
				word = null;
			}
			if (text.length() > 0 && text.charAt(text.length() - 1) != ' ') {
				character(" ", left, right);
			}
		}

		/** Ends the line: every word takes the line's top and bottom. */
		void close() {
			space(0, 0);
			for (TextWord each : words) {
				each.top = top;
				each.bottom = bottom;
			}
		}
	}

	private List<Line> lines(int page) {
		final List<Line> lines = new ArrayList<Line>();
		try {
			PDFTextStripper stripper = new PDFTextStripper() {
				private Line line;

				@Override
				protected void writeString(String text, List<TextPosition> positions) {
					if (line == null) {
						line = new Line();
					} else if (!positions.isEmpty()) {
						line.space(line.rights.isEmpty() ? 0 : line.rights.get(line.rights.size() - 1),
								positions.get(0).getXDirAdj());
					}
					for (TextPosition glyph : positions) {
						line.glyph(glyph);
					}
				}

				@Override
				protected void writeLineSeparator() {
					endLine();
				}

				@Override
				protected void writeParagraphEnd() {
					endLine();
				}

				@Override
				protected void writePageEnd() {
					endLine();
				}

				private void endLine() {
					if (line != null) {
						line.close();
						if (!line.words.isEmpty()) {
							lines.add(line);
						}
					}
					line = null;
				}
			};
			stripper.setSortByPosition(true);
			stripper.setStartPage(page + 1);
			stripper.setEndPage(page + 1);
			stripper.getText(document());
		} catch (IOException e) {
			return lines;
		}
		return lines;
	}
}
