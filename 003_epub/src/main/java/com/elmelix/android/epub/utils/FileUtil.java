/*
 * Checks whether a path names an existing file or directory.
 */
package com.elmelix.android.epub.utils;

import java.io.File;

public class FileUtil {

	/**
	 * 判断文件是否存在；路径为null时为false
	 */
	public static boolean fileIsExists(String path) {
		return path != null && new File(path).exists();
	}
}
