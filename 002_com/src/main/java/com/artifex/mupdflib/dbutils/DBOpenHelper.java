/*
 * Stores the app's bookmarks and notes in SQLite behind one shared instance from getInstance, and
 * runs the SQL strings that callers build. Each write method opens the writable database, runs the
 * statement and closes it. Then, when SDCardUtils reports external storage, it passes the same
 * statement text to FileUtils.write, using the PDFReader directory and the database file name.
 * query and queryWhere read the bookmark columns id, page, savetime and content into maps or a
 * BooKMarkItem. queryRectF instead hands its open cursor to the caller.
 */
package com.artifex.mupdflib.dbutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.artifex.mupdflib.BooKMarkItem;
import com.artifex.mupdflib.common.FileUtils;
import com.artifex.mupdflib.common.LogUtils;
import com.artifex.mupdflib.common.SDCardUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBOpenHelper extends SQLiteOpenHelper {

    private static DBOpenHelper dbOpenHelper = null;
    /**
     * The helper is created on the first call only; later calls return that same instance and
     * ignore their context argument.
     */
    public static DBOpenHelper getInstance(Context context) {
        if (dbOpenHelper == null) {
            dbOpenHelper = new DBOpenHelper(context);
        }
        return dbOpenHelper;
    }

    /* 资源变量 */
    private SQLiteDatabase db;
    /**
     * The same name serves as the SQLite database name and as the file name under FILE_ALL_PATH.
     */
    private static final String DB_NAME = "PDFData.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs; its
     * create-if-not-exists statements only add missing tables and leave the columns of existing
     * ones as they were.
     */
    private static final int DB_VERSION = 1;


    /* 建表语句 */
    private static final String CREATE_BOOKMARK_TABLE = "create table if not exists bookmark (id integer primary key autoincrement,page integer not null, content text not null, savetime not null default (datetime('now','localtime')));";
    /**
     * Both tables fill savetime with SQLite's local datetime text when an insert leaves it out;
     * query and queryWhere read that text back as a string.
     */
    private static final String CREATE_NOTE_TABLE = "create table if not exists note (id integer primary key autoincrement,chapter_name text,page integer not null,startX float,startY float,endX float,endY float,choice_text text,annotations text,savetime not null default (datetime('now','localtime')));";

    /**
     * The external storage root plus PDFReader, computed once when the class loads.
     */
    private static final String FILE_ALL_PATH = Environment.getExternalStorageDirectory() + File.separator +
            "PDFReader";
    /**
     * 构造函数，创建或者打开SQLite数据库
     *
     * @param context
     */
    private DBOpenHelper(Context context) {
        // SQLiteOpenHelper opens nothing here; the first getWritableDatabase call creates or opens
        // the file and triggers onCreate or onUpgrade.
        super(context, DB_NAME, null, DB_VERSION);
        if (SDCardUtils.getInstance().isSDCardExist()) {
            // The external file is prepared only when a card is present; every write method checks
            // again before writing.
            FileUtils.createFile(FILE_ALL_PATH,DB_NAME );

        }
    }

    /**
     * 最新版本的笔记表及书签表，如果是首次安装此 app,自动创建数据表
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Keeps the database it was given so that close() can close it later.
        this.db = db;
        /* 创建数据表 */
        db.execSQL(CREATE_BOOKMARK_TABLE);
        db.execSQL(CREATE_NOTE_TABLE);
        if (SDCardUtils.getInstance().isSDCardExist()) {
            //将建表语句写入外部存储文件
            FileUtils.write(FILE_ALL_PATH, DB_NAME, CREATE_BOOKMARK_TABLE + " " + CREATE_NOTE_TABLE);
        }
    }

    /**
     * 数据库升级，如果是首次安装 app，则不会调用此函数
     * @param db the db
     * @param oldVersion 老版本
     * @param newVersion 新版本
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        this.db = db;
        // Re-running the create statements adds any missing table without touching the rows of
        // existing ones.
        if (newVersion != oldVersion) {
            db.execSQL(CREATE_BOOKMARK_TABLE);
            db.execSQL(CREATE_NOTE_TABLE);
        }

    }

    /**
     * 数据库插入操作
     */
    public void insert(String sql) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql);
        // Closing straight after the statement means every call reopens the database through the
        // helper.
        db.close();

        // The statement text reaches the external file only after execSQL returns; if it throws,
        // nothing is written.
        if (SDCardUtils.getInstance().isSDCardExist()) {
            FileUtils.write(FILE_ALL_PATH, DB_NAME, sql);

        }
    }

    /**
     * 数据库删除操作
     */
    public void delete(String sql){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql);
        db.close();
        if (SDCardUtils.getInstance().isSDCardExist()) {
            FileUtils.write(FILE_ALL_PATH, DB_NAME, sql);
        }
    }

    /**
     * 数据库更新操作
     */
    public void update(String sql){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql);
        db.close();
        if (SDCardUtils.getInstance().isSDCardExist()) {
            FileUtils.write(FILE_ALL_PATH, DB_NAME, sql);
        }
    }

    /**
     * 带参数的数据库写操作（插入、更新、删除）：值作为参数传入，不拼入语句
     */
    public void execute(String sql, Object[] bindArgs) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL(sql, bindArgs);
        db.close();
        if (SDCardUtils.getInstance().isSDCardExist()) {
            // Records the SQL followed by the bound values in Arrays.toString form, for example
            // "... [3, note]".
            FileUtils.write(FILE_ALL_PATH, DB_NAME, sql + " " + Arrays.toString(bindArgs));
        }
    }

    /**
     * 查询书签列表，每条记录包含 id、页码、保存时间和内容
     */
    public List<Map<Object, Object>> query(String sql) {
        List<Map<Object, Object>> list = new ArrayList<Map<Object, Object>>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        // On an empty result moveToFirst leaves the cursor past the last row, so the loop never
        // runs and an empty list comes back.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // The query must select all of id, page, savetime and content, because getColumnIndex
            // is looked up for each one.
            Integer id = cursor.getInt(cursor.getColumnIndex("id"));
            Integer page = cursor.getInt(cursor.getColumnIndex("page"));
            String savetime = cursor.getString(cursor.getColumnIndex("savetime"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            Map<Object, Object> map = new HashMap<Object, Object>();
            map.put("id", id);
            map.put("page", page);
            map.put("savetime", savetime);
            map.put("content", content);
            System.out.println(" id " + id + " " + page + savetime);
            list.add(map);
            cursor.moveToNext();
        }
        cursor.close();
        // The cursor and database are closed before returning; the maps hold plain copied values.
        db.close();
        return list;
    }

    /**
     * Unlike query, this leaves the database and the returned cursor open for the caller to read
     * and close. If rawQuery throws, it logs the stack trace and returns null.
     */
    public Cursor queryRectF(String sql) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
        }catch (Exception exception) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            exception.printStackTrace(pw);
            LogUtils.logError("exception ", sw.getBuffer().toString());
            return cursor;
        }

        // Only a query that succeeded is written to the external file.
        if (SDCardUtils.getInstance().isSDCardExist()) {
            FileUtils.write(FILE_ALL_PATH, DB_NAME, sql);
        }
        return  cursor;
    }


    //查询符合条件的书签，有多条时返回最后一条，没有时返回 null
    public BooKMarkItem queryWhere(String sql) {
        BooKMarkItem booKMarkItem = null;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Integer id = cursor.getInt(cursor.getColumnIndex("id"));
            Integer page = cursor.getInt(cursor.getColumnIndex("page"));
            String savetime = cursor.getString(cursor.getColumnIndex("savetime"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            // Each row replaces the previous item, so with rows for ids 4 and then 9 the item for
            // 9 is returned.
            booKMarkItem = new BooKMarkItem(id, page, savetime, content);

            cursor.moveToNext();
        }
        cursor.close();
        db.close();

        return booKMarkItem;
    }

    /**
     * 关闭数据库
     */
    public void close() {
        // db is set only in onCreate and onUpgrade; if neither has run in this process, this does
        // nothing.
        if (db != null) {
            db.close();
        }
    }

}
