/*
 * Finds the chapter and the page within it that hold the shared page number ReaderDocument.CURPAGE
 * and stores that position on the book as a Readprogress. It then saves the position through
 * DataHelper and, with a network, sends it to the server through Upload. The chapter is matched
 * against the Directory that epubKernel.getHtmlUrlByIndex returns for the same page.
 */
package com.elmelix.android.epub.async;

import android.os.Looper;

import com.elmelix.android.epub.activity.EpubReaderActivity;
import com.elmelix.android.epub.bean.Book;
import com.elmelix.android.epub.bean.Directory;
import com.elmelix.android.epub.bean.EachPage;
import com.elmelix.android.epub.bean.Readprogress;
import com.elmelix.android.epub.reader.EpubKernel;
import com.elmelix.android.epub.synchronization.database.DataHelper;
import com.elmelix.android.epub.synchronization.server.Upload;
import com.elmelix.android.epub.utils.DebugLog;
import com.elmelix.android.epub.utils.Network;
import com.elmelix.android.epub.utils.ReaderDocument;
import com.elmelix.android.epub.utils.TimeUtil;

/**
 * Works out the reading progress from the page currently shown, then saves it locally and, with a
 * network, on the server.
 */
public class UploadProgressThread extends Thread {
	private Book book;
	private EpubKernel epubKernel;

	public UploadProgressThread(Book book, EpubKernel epubKernel) {
		super();
		this.book = book;
		this.epubKernel = epubKernel;
	}

	public void run() {
		// Gives this worker thread a Looper, which Android requires before a Handler can be made
		// on it.
		Looper.prepare();

		try {
			Thread.sleep(0);
			boolean isEnd = false;
			for (int i = 0; i < book.getDirectoryList().size(); i++) {
				// Chapters are matched by name, so the first chapter with that name is taken; a
				// page in no chapter makes getHtmlUrlByIndex return null, and this throws.
				if (book.getDirectoryList().get(i).getDirectoryName().equals(epubKernel.getHtmlUrlByIndex(ReaderDocument.CURPAGE).getDirectoryName())) {
					for (int j = 0; j < book.getDirectoryList().get(i).getEachPageList().size(); j++) {
						if (book.getDirectoryList().get(i).getEachPageList().get(j).getPage() == ReaderDocument.CURPAGE) {
							// Example: chapter 0 holds pages 1–5 and chapter 1 pages 6–10; CURPAGE
							// 7 stores cid "1" and progress "1", the page's index inside the
							// chapter. An empty word list throws here.
							Readprogress readprogress = new Readprogress(
									i + "",
									j + "",
									TimeUtil.getTime(),
									EpubReaderActivity.activity.curView.textWordList.get(0)
											.getCharNum() + "");
							book.setReadprogress(readprogress);
							isEnd = true;
							break;
						}
					}
					if (isEnd) {
						break;
					}
				}
			}
			// If no page matched, the book's earlier Readprogress is what gets saved.
			DataHelper dh = new DataHelper(EpubReaderActivity.activity);
			// This saves the progress just worked out for the page shown.
			if (dh.saveReadprogress(book) > 0) {
				DebugLog.i("\u6dfb\u52a0\u9605\u8bfb\u8fdb\u5ea6", "\u6dfb\u52a0\u6210\u529f");
			} else {
				DebugLog.i("\u6dfb\u52a0\u9605\u8bfb\u8fdb\u5ea6", "\u6dfb\u52a0\u5931\u8d25");
			}
			// With a network, the server gets the same progress: the page shown.
			if (new Network().isNetworkConnected(EpubReaderActivity.activity)) {
				Readprogress readprogress = book.getReadprogress();
				// The server receives the global page CURPAGE (7 in the example) as progress,
				// while the local record keeps the in-chapter index.
				Upload.saveMyReadProgress(ReaderDocument.USERID, ReaderDocument.AUTHTOKEN, readprogress.getCid(),
						ReaderDocument.CURPAGE + "", readprogress.getAdddate(), book.getBookid(), readprogress.getPositions());
			}
		} catch (Exception e) {
			// An exception during the search skips both saves.
			e.printStackTrace();
			DebugLog.i("\u6570\u636e\u52a0\u8f7d\u5f02\u5e38", "" + e.getMessage());
		}

		super.run();
	}
}
