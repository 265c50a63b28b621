/*
 * Lays out one chapter's XHTML as it is parsed, without drawing anything, to find the character
 * offset at which each page begins. SAX callbacks arrive in document order. startElement measures
 * media that has a src attribute, and characters passes the text of p and span elements to
 * calculationText. calculationText measures each character with a monospace Paint, wraps lines at
 * drawWidth and starts a new page when the pen passes drawHeight. The pen position, character
 * count and page number are fields shared by all callbacks and are never reset. When a line
 * finishes at the top of a page, an EachPage holding its offset and page number is appended to the
 * Directory.
 */
package com.elmelix.android.epub.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.elmelix.android.epub.bean.Directory;
import com.elmelix.android.epub.bean.EachPage;
import com.elmelix.android.epub.utils.DebugLog;
import com.elmelix.android.epub.utils.ImageUtil;
import com.elmelix.android.epub.utils.ReaderDocument;

import java.net.URLDecoder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 自定义SaxParser解析
 */
public class SaxParser extends DefaultHandler {

    private Context myContext;
    private Directory myDirectory;
    /**
     * Has text size TEXTSIZE and is used only to measure one character at a time.
     */
    private Paint myCurTextPaint;

    /**
     * Running page number, starting at the value passed in; TextTypography passes the number of
     * pages in earlier chapters, so recorded pages are numbered across the whole book.
     */
    private int directoryPages;
    /**
     * Vertical pen position; the page top is 10% of screen height, and every "line at page top"
     * test compares against that value.
     */
    private int startY;
    private int drawWidth;
    private int drawHeight;
    /**
     * Counts each measured character of p and span text, newlines included, so recorded page
     * starts are offsets in this count.
     */
    private int directoryCharNums;  //每章的字符个数
    private int startX;
    /**
     * Horizontal position after the last measured character, where a following span resumes.
     */
    private int spanStartIndex;
    /**
     * Acts as the horizontal pen position on the current line; a fresh line starts at one
     * TEXTSIZE.
     */
    private int charWidth;    //字符总宽度
    private int textLineIndex;
    private String tagName;

    public SaxParser(Directory directory, Context context, int pages) {
        this.myDirectory = directory;
        this.myContext = context;
        this.directoryPages = pages;

        //减去1个字符宽度，用于展示最后一个字符
        this.drawWidth = UIHelper.getScreenWidth(myContext) - ReaderDocument.TEXTSIZE;
        // A character placed while startY is past this bottom limit moves to a new page.
        this.drawHeight = (int) (UIHelper.getScreenHeight(myContext) * 0.9);

        myCurTextPaint = new Paint();
        myCurTextPaint.setTextSize(ReaderDocument.TEXTSIZE);
        myCurTextPaint.setTypeface(Typeface.MONOSPACE);

        this.charWidth = ReaderDocument.TEXTSIZE;
        this.startY = (int) (UIHelper.getScreenHeight(myContext) * 0.1);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        textLineIndex++;
        // The local name is cleared at every end tag, so text that follows a closing child tag
        // inside its parent is not measured.
        this.tagName = localName;

        // Media takes vertical space equal to the height of its decoded image. The image is
        // located through its src attribute; media without one (audio or video given by source
        // children) takes no space, as in DrawText.
        if (attributes != null && attributes.getValue("src") != null && (this.tagName.equals("img") || this.tagName.equals("audio") || this.tagName.equals("video"))) {
            String src = attributes.getValue("src");
            calculationImageHeight(src);
        }
    }

    @Override
    public void characters(char ch[], int start, int length) throws SAXException {
        String value;
        if (this.tagName == null) return;
        if (this.tagName.equals("span")) {
            value = new String(ch, start, length);
            calculationText(value, true);
        } else if (this.tagName.equals("p")) {
            value = new String(ch, start, length);
            calculationText(value, false);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        this.tagName = null;
    }

    private void calculationText(String text, boolean isSpan) {
        int i;
        if (isSpan) {
            // Takes back the paragraph gap that the previous text added at its end and resumes at
            // that text's horizontal end, so the span continues the same line; with TEXTSIZE 40,
            // startY goes back by 80.
            startY -= ReaderDocument.TEXTSIZE * 2;
            charWidth = spanStartIndex;
        }
        // Substrings below are taken from this text, whatever the last text left.
        startX = 0;
        for (i = 0; i < text.length(); i++) {
            char currentChar = text.charAt(i);
            float[] widths = new float[1];
            myCurTextPaint.getTextWidths(String.valueOf(currentChar), widths);
            if (i == 0) {
                if (!isSpan) {
                    // A paragraph's first line starts at three TEXTSIZE instead of one, an indent
                    // of two character widths.
                    charWidth = ReaderDocument.TEXTSIZE * 3;
                }
            }
            if (currentChar == '\n') {  //换行
                // The line ends at the newline; a line at the top of the page records where the
                // page starts, as the wrap does, and the next line starts after the newline.
                if (startY == (int) (UIHelper.getScreenHeight(myContext) * 0.1)) {
                    // directoryCharNums counts the characters before i, so subtracting the i -
                    // startX characters of this line gives the chapter offset of the line's first
                    // character.
                    saveFirstLine(directoryCharNums - text.substring(startX, i).length(), this.directoryPages);
                }
                startX = i + 1;
                charWidth = ReaderDocument.TEXTSIZE;    //每行起始坐标为1个字符位置
                startY += ReaderDocument.TEXTSIZE / 2 + ReaderDocument.TEXTSIZE;//换行
            } else {
                charWidth += (int) Math.ceil(widths[0]);//所占的宽度
                spanStartIndex = charWidth;
                // Span text never starts a page.
                if (startY > drawHeight && !isSpan) {
                    // Together with i-- and directoryCharNums--, this cancels the increments at
                    // the end of the loop, so the same character is measured again at the top of
                    // the new page and is not counted twice.
                    this.directoryPages++;
                    startY = (int) (UIHelper.getScreenHeight(myContext) * 0.1);
                    charWidth = ReaderDocument.TEXTSIZE;
                    i--;    //并立刻将倒退一个字符
                    directoryCharNums--;//当前章节页的偏移数量-1
                } else if (charWidth > drawWidth) {
                    // 在这里能判断（当前页的page是否==0）来保存当前页的第一个字符位置
                    if (startY == (int) (UIHelper.getScreenHeight(myContext) * 0.1)) {
                        // Example: with directoryCharNums 500, startX 0 and i 25, the page starts
                        // at offset 475.
                        int pageStartIndex = directoryCharNums - text.substring(startX,
                                i).length();
                        saveFirstLine(pageStartIndex, this.directoryPages);
                    }
                    //换行，从I处在这一行为新行
                    startX = i;
                    i--;    //并立刻将倒退一个字符
                    directoryCharNums--;    //当前章节页的偏移数量-1
                    // Each new line advances startY by one and a half TEXTSIZE, which is 60 for a
                    // TEXTSIZE of 40.
                    charWidth = ReaderDocument.TEXTSIZE;
                    startY += ReaderDocument.TEXTSIZE / 2 + ReaderDocument.TEXTSIZE;//换行
                } else if (i == text.length() - 1) {//当前段落已加载完毕
                    // 在这里能判断（当前页的page是否==0）来保存当前页的第一个字符位置
                    if (startY == (int) (UIHelper.getScreenHeight(myContext) * 0.1)) {
                        int pageStartIndex = directoryCharNums
                                - text.substring(startX, i).length();
                        saveFirstLine(pageStartIndex, this.directoryPages);
                    }
                    startX = 0;
                    charWidth = ReaderDocument.TEXTSIZE;
                }
            }
            directoryCharNums++;    //当前章节页的偏移数量+1
        }
        // Adds a paragraph gap of two TEXTSIZE after every text; a following span removes it
        // again.
        startY += ReaderDocument.TEXTSIZE * 2;    //在这里为段落换行
    }


    /**
     * 计算图片高度
     */
    private void calculationImageHeight(String imageUrl) {
        try {
            // Keeps the part of src after the first dot of "../", or the whole src when that is
            // absent, URL-decodes it as UTF-8 and prefixes the work path.
            imageUrl = ReaderDocument.FILEWORKPATH
                    + URLDecoder.decode(imageUrl.substring(imageUrl.indexOf("../") + 1),
                    "UTF-8");// 中文路径
        } catch (Exception e) {
            // On failure, imageUrl keeps the raw src without the work path.
            DebugLog.i("编码转换异常", e.getMessage() + "");
        }
        //暂时只考虑图片高度，不考虑图片宽度
        // 暂不适应div中图片
        Bitmap img = null;
        // Media is measured as DrawText draws it, by its tag: the image file, the audio's picture,
        // the video's frame. Media that gives no image takes no space.
        if (this.tagName.equals("img")) {
            img = BitmapFactory.decodeFile(imageUrl);
        } else if (this.tagName.equals("audio")) {
            Bitmap bitmap = ImageUtil.getAudioImage(imageUrl);
            // Audio counts as a circular image as tall as its picture.
            img = ImageUtil.createCircleImage(bitmap, bitmap.getHeight());
        } else if (this.tagName.equals("video")) {
            img = ImageUtil.getVideoImage(imageUrl);
        }
        if (img != null) {
            // Media that does not fit together with a gap of one and a half TEXTSIZE goes to a new
            // page. That page is recorded as starting at directoryCharNums, the offset of the next
            // character to be measured.
            if (startY + img.getHeight() + ReaderDocument.TEXTSIZE / 2 + ReaderDocument.TEXTSIZE > drawHeight) {
                this.directoryPages++;
                startY = (int) (UIHelper.getScreenHeight(myContext) * 0.1);
                if (startY == (int) (UIHelper.getScreenHeight(myContext) * 0.1)) {
                    saveFirstLine(directoryCharNums, this.directoryPages);// 保存当前页的第一个字符在当前文件(即：当前章)中的位置
                }
                startY += img.getHeight() + ReaderDocument.TEXTSIZE / 2;
            } else {
                if (startY == (int) (UIHelper.getScreenHeight(myContext) * 0.1)) {
                    saveFirstLine(directoryCharNums, this.directoryPages);// 保存当前页的第一个字符在当前文件(即：当前章)中的位置
                }
                startY += img.getHeight() + ReaderDocument.TEXTSIZE / 2;
            }
        }
    }

    /**
     * 存贮每页的第一个起始字符在xml文件中的位置
     */
    private void saveFirstLine(int pageStartIndex, int page) {
        // Entries are appended in the order found; this list is cleared by the caller before
        // parsing.
        EachPage eachPage = new EachPage();
        eachPage.setPageStartIndex(pageStartIndex);
        eachPage.setPage(page);
        myDirectory.getEachPageList().add(eachPage);
    }
}
