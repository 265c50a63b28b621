package com.elmelix.android.epub;

import android.graphics.Bitmap;
import android.view.View;

import com.elmelix.android.epub.activity.EpubReaderActivity;
import com.elmelix.android.epub.bean.Directory;
import com.elmelix.android.epub.synchronization.server.UrlHtmlUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import readingserver.ReadingServer;

/** The README's run command: starts the reading server's stand-in, then the calling app opens a
 *  sample EPUB in the reader; this prints what the first page shows and writes it to
 *  target/screenshot.png. */
@RunWith(RobolectricTestRunner.class)
public class RunReader {

	@Test
	public void run() throws Exception {
		File dir = new File("target/sample");
		dir.mkdirs();
		File epub = EpubTestSupport.writeBook(dir, "river");
		ReadingServer server = new ReadingServer();
		UrlHtmlUtil.BASE_URL = server.url();
		System.out.println("Reading server stand-in: " + server.url());
		EpubReaderActivity reader = EpubTestSupport.open(EpubTestSupport.readerIntent(epub, "1"));

		System.out.println("Book: " + reader.myBook.getMetadataMap().get("title") + ", " + reader.myBook.getPages() + " pages");
		for (Directory directory : reader.myBook.getDirectoryMap()) {
			System.out.println("  " + directory.getDirectoryName() + " (" + directory.getEachPageList().size() + " pages)");
		}
		StringBuilder text = new StringBuilder();
		EpubTestSupport.pageView(reader).textWordList.forEach(word -> text.append(word.getText()));
		System.out.println("First page shows: " + text);

		View screen = reader.getWindow().getDecorView();
		Bitmap bitmap = EpubTestSupport.render(screen);
		File png = new File("target/screenshot.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
		server.stop();
	}
}
