/*
 * Creates a file in a directory, making any missing parent directories, and appends lines to it;
 * failures are logged, not thrown.
 */
package com.artifex.mupdflib.common;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 外部存储文件操作类：数据库的语句同时记录到此文件
 */
public class FileUtils {

    /**
     * 创建目录与文件（已存在时不变）
     */
    public static File createFile(String dir, String name) {
        File file = new File(dir, name);
        try {
            // mkdirs and createNewFile both return false when the path already exists, so repeated
            // calls keep the existing content.
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            LogUtils.logError("FileUtils", "createFile " + file + ": " + e.getMessage());
        }
        return file;
    }

    /**
     * 在文件末尾追加一行文字
     */
    public static void write(String dir, String name, String text) {
        File file = createFile(dir, name);
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(text + "\n");
        } catch (IOException e) {
            LogUtils.logError("FileUtils", "write " + file + ": " + e.getMessage());
        }
    }
}
