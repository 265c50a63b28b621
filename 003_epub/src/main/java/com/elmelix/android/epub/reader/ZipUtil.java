/*
 * Extracts every entry of an EPUB archive into a work directory, keeping each entry's relative
 * path.
 */
package com.elmelix.android.epub.reader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 描述：解压epub文件到工作目录
 */
public class ZipUtil {

	public static void unzipEpub(String epubFilePath, String epubWorkDirectory) throws IOException {
		ZipInputStream zip = new ZipInputStream(new FileInputStream(epubFilePath));
		try {
			byte[] buffer = new byte[8192];
			ZipEntry entry;
			// Directory entries only create the folder. File entries first create any missing
			// parents, since an archive need not list its folders.
			while ((entry = zip.getNextEntry()) != null) {
				File target = new File(epubWorkDirectory, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(target);
				try {
					int read;
					// zip.read returns only the current entry's bytes, so the loop stops at the
					// entry's end.
					while ((read = zip.read(buffer)) > 0) {
						out.write(buffer, 0, read);
					}
				} finally {
					// Closed in finally so a failed write still releases the file.
					out.close();
				}
			}
		} finally {
			zip.close();
		}
	}
}
