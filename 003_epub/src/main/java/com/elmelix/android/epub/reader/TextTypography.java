/*
 * Paginates a book by parsing each chapter's XHTML file with a fresh SaxParser. The page count
 * reached so far is passed to each parser, so page numbers continue from one chapter to the next,
 * and the sizes of the resulting page lists are summed into the book's page total.
 * getPagesTypography first restores saved reading progress into ReaderDocument.CURPAGE.
 * calculateEachPage repaginates a single chapter and maps a character position back to its page.
 * changeFont only clears the page lists, so one of the pagination methods must run after it.
 */
package com.elmelix.android.epub.reader;

import android.content.Context;

import com.elmelix.android.epub.activity.EpubReaderActivity;
import com.elmelix.android.epub.bean.Book;
import com.elmelix.android.epub.bean.Directory;
import com.elmelix.android.epub.bean.EachPage;
import com.elmelix.android.epub.synchronization.database.DataHelper;
import com.elmelix.android.epub.utils.DebugLog;
import com.elmelix.android.epub.utils.ReaderDocument;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * 加载图书和设置换章功能的类
 */
public class TextTypography {
    private Context myContext;
    private Book myBook;
    /**
     * Running total that calculatePages rebuilds from zero.
     */
    private int pages;

    public TextTypography(Context myContext, Book myBook) throws IOException,
            SAXException, ParserConfigurationException {
        // Only stores its arguments; no parsing happens until a pagination method is called.
        this.myContext = myContext;
        this.myBook = myBook;
    }

    /**
     * 读取阅读进度并计算图书页数
     */
    public Book getPagesTypography() throws Exception {
        DataHelper dh = new DataHelper(EpubReaderActivity.activity);
        if (dh.requestBook(myBook) != null) {
            myBook.setReadprogress(dh.requestBook(myBook));
            // A stored progress that is not numeric makes parseInt throw out of this method before
            // any pages are computed.
            ReaderDocument.CURPAGE = Integer.parseInt(myBook.getReadprogress()
                    .getProgress());
            calculatePages();
        } else {
            calculatePages();
        }
        // Closed only after pagination; any exception thrown earlier leaves the database open.
        dh.Close();
        return myBook;
    }

    /**
     * 改变字体时清空每一章的分页数据
     */
    public Book changeFont() throws Exception {
        // Book.getPages is left unchanged here until pages are recomputed.
        for (int i = 0; i < myBook.getDirectoryList().size(); i++) {
            myBook.getDirectoryList().get(i).getEachPageList().clear();
        }
        return myBook;
    }

    /**
     * 自定义SaxParser类解析
     *
     * @param fileWorkPath xhtml文件路径
     */
    private void parseXml(String fileWorkPath, Directory directory, int pages) {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Local names (p, span, img) are reported only by a namespace-aware parser.
            factory.setNamespaceAware(true);
            try {
                // 禁止解析外部实体，不加载XHTML的DTD
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (Exception e) {
                // 解析器不支持时按默认配置解析
            }
            SAXParser parser = factory.newSAXParser();
            SaxParser handler = new SaxParser(directory, myContext, pages);
            parser.parse(new File(fileWorkPath), handler);
        } catch (Exception e) {
            // A failed parse is only printed, so the chapter keeps whatever page entries were
            // recorded before the failure.
            e.printStackTrace();
        }
    }

    /**
     * 重新计算每一章的页数
     */
    public void calculateEachPage(Directory directory, int fontPosition) throws Exception {
        directory.getEachPageList().clear();
        // The chapter's pages are numbered on from the pages of the chapters before it.
        int start = 0;
        // Example: if earlier chapters hold 12 and 8 page entries, this chapter starts at page 20;
        // a directory not found in the list starts at 0.
        for (int i = 0; i < myBook.getDirectoryList().indexOf(directory); i++) {
            start += myBook.getDirectoryList().get(i).getEachPageList().size();
        }
        parseXml(ReaderDocument.FILEWORKPATH + directory.getDirectoryPath(), directory, start);
        // A negative position leaves CURPAGE unchanged, and so does a position that comes before
        // every recorded page start.
        if (fontPosition >= 0) {
            // The current page is the last page that starts at or before the position.
            for (int i = directory.getEachPageList().size() - 1; i >= 0; i--) {
                if (fontPosition >= directory
                        .getEachPageList().get(i).getPageStartIndex()) {
                    ReaderDocument.CURPAGE = directory
                            .getEachPageList().get(i).getPage();
                    break;
                }
            }
        }
        DebugLog.i("计算单章页数：", "一共有：" + directory.getEachPageList().size() + "页");
    }

    /**
     * 计算总页数
     */
    private void calculatePages() throws Exception {

        pages = 0;
        for (int i = 0; i < myBook.getDirectoryList().size(); i++) {
            //计算每一章页数，并计数
            Directory directory = myBook.getDirectoryList().get(i);
            directory.getEachPageList().clear(); //每章节重清集合

            parseXml(ReaderDocument.FILEWORKPATH + directory.getDirectoryPath(), directory, pages);
            // Each recorded page start counts as one page.
            this.pages += directory.getEachPageList().size();
        }
        DebugLog.i("计算总页数：", "一共有：" + pages + "页");

        myBook.setPages(pages);
    }

}
