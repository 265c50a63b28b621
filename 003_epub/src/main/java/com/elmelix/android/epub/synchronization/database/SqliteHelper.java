/*
 * Creates the reader's three tables (reading progress, bookmarks and notes) when the database file
 * is first made, and on a version upgrade drops all three and creates them again from empty.
 */
package com.elmelix.android.epub.synchronization.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elmelix.android.epub.utils.DebugLog;

/**
 * 自定义的数据库SQLiteOpenHelper继承类
 */
public class SqliteHelper extends SQLiteOpenHelper {

    public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                        int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DebugLog.i("SqliteHelper.onCreate", "同时创建3张表");
        // None of the tables declares a primary key or unique column, so any replace on them
        // inserts a new row.
        db.execSQL("CREATE TABLE IF NOT EXISTS readprogress(cid integer,progress integer,adddate varchar(20),bookid integer,positions integer)");
        db.execSQL("CREATE TABLE IF NOT EXISTS bookmark(bookmarkid integer,bookid integer,adddate varchar(20),catindex integer,catname varchar(20),summary varchar(20),positions integer)");
        db.execSQL("CREATE TABLE IF NOT EXISTS note(process integer,bookid integer,adddate varchar(20),catindex integer,catname varchar(20),summary varchar(20),digestnote varchar(50),linecolor varchar(20),numbers integer,ranges integer,noteid integer)");
        DebugLog.i("Database", "onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All rows are lost whatever the old and new versions are; nothing is migrated.
        db.execSQL("DROP TABLE IF EXISTS readprogress");
        db.execSQL("DROP TABLE IF EXISTS bookmark");
        db.execSQL("DROP TABLE IF EXISTS note");
        onCreate(db);
        DebugLog.i("Database", "onUpgrade");
    }

}
