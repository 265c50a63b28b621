/*
 * Gives the reader access to a local SQLite file that holds reading progress, bookmarks and notes,
 * each row tagged with a book id. The constructor opens a writable handle through SqliteHelper,
 * creating the tables on first use, and every method runs on that handle, so Close must come after
 * the last call. requestNote closes the handle itself, which leaves the instance unusable
 * afterwards. Reads walk a cursor and build a bean from each row. Writes use replace and return
 * the row id, or -1 on error, while deletes return the number of rows removed. The tables declare
 * no unique column, so replace adds a new row every time.
 */
package com.elmelix.android.epub.synchronization.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elmelix.android.epub.bean.Book;
import com.elmelix.android.epub.bean.BookMark;
import com.elmelix.android.epub.bean.Note;
import com.elmelix.android.epub.bean.Readprogress;
import com.elmelix.android.epub.utils.DebugLog;
import com.elmelix.android.epub.utils.ReaderDocument;
import com.elmelix.android.epub.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 自建的数据库类
 */
public class DataHelper {

    private static String DB_NAME = "epub.db";
    /**
     * Raising this makes SqliteHelper.onUpgrade drop and recreate all three tables, which discards
     * the stored data.
     */
    private static int DB_VERSION = 1;

    private SqliteHelper dbHelper;
    private SQLiteDatabase db;

    /***
     * Constructor
     */
    public DataHelper(Context context) {

        dbHelper = new SqliteHelper(context, DB_NAME, null, DB_VERSION);
        // Opening a writable database creates the file and runs SqliteHelper.onCreate the first
        // time.
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Closed Database
     */
    public void Close() {

        // The database is closed before the helper that opened it.
        db.close();
        dbHelper.close();
    }

    /**
     * query Book Readprogress
     */
    public Readprogress requestBook(Book book) {
        String sql = "select * from readprogress where bookid=?";
        Cursor cursor = db.rawQuery(sql, new String[]{book.getBookid()});

        // Stays null when the book has no stored row, which getPagesTypography reads as "no
        // progress".
        Readprogress readprogress = null;
        while (cursor.moveToNext()) {
            String cid = cursor.getString(cursor.getColumnIndex("cid"));
            String progress = cursor.getString(cursor.getColumnIndex("progress"));
            String positions = cursor.getString(cursor.getColumnIndex("positions"));
            String adddate = cursor.getString(cursor.getColumnIndex("adddate"));
            readprogress = new Readprogress(cid, progress, adddate, positions);
            // Each row overwrites the previous one, so both the book and the return value end up
            // with the last row the cursor returns.
            book.setReadprogress(readprogress);
        }
        cursor.close();
        return readprogress;
    }

    /**
     * Save Book Progress
     */
    public long saveReadprogress(Book book) {

        ContentValues values = new ContentValues();
        // The book must already carry a Readprogress, since cid and positions are read from it.
        values.put("bookid", book.getBookid());
        values.put("cid", book.getReadprogress().getCid());
        // The saved page comes from the global CURPAGE, not from the book's own progress object.
        values.put("progress", ReaderDocument.CURPAGE);
        values.put("positions", book.getReadprogress().getPositions());
        values.put("adddate", TimeUtil.getTime());

        Long request = db.replace("readprogress", book.getBookid(), values);
        DebugLog.e("saveReadprogress", request + "");

        return request;
    }

    /**
     * delete Progress
     */
    public int deleteReadprogress(String bookid) {
        // Removes every progress row of the book.
        int id = db.delete("readprogress", "bookid=?", new String[]{bookid});
        DebugLog.e("deleteReadprogress", id + "");
        return id;
    }

    /**
     * query BookMark
     */
    public List<BookMark> requestBookMark(String bookid) {
        String sql = "select * from bookmark where bookid=?";
        Cursor cursor = db.rawQuery(sql, new String[]{bookid});

        // Empty when the book has no bookmarks.
        List<BookMark> bookMarks = new ArrayList<BookMark>();

        while (cursor.moveToNext()) {
            String bookmarkid = cursor.getString(cursor.getColumnIndex("bookmarkid"));
            String adddate = cursor.getString(cursor.getColumnIndex("adddate"));
            String catindex = cursor.getString(cursor.getColumnIndex("catindex"));
            String catname = cursor.getString(cursor.getColumnIndex("catname"));
            String summary = cursor.getString(cursor.getColumnIndex("summary"));
            String positions = cursor.getString(cursor.getColumnIndex("positions"));
            BookMark bookMark = new BookMark(bookmarkid,
                    adddate, catindex, catname, summary,
                    positions);
            bookMarks.add(bookMark);
        }
        cursor.close();
        return bookMarks;
    }

    /**
     * add BookMark
     */
    public long addBookMark(String bookid, BookMark bookMark) {
        ContentValues values = new ContentValues();
        values.put("bookmarkid", bookMark.getBookmarkid());
        values.put("bookid", bookid);
        values.put("adddate", bookMark.getAdddate());
        values.put("catindex", bookMark.getCatindex());
        values.put("catname", bookMark.getCatname());
        values.put("summary", bookMark.getSummary());
        values.put("positions", bookMark.getPositions());

        Long uid = db.replace("bookmark", bookMark.getBookmarkid(), values);
        DebugLog.e("addBookMark", uid + "");

        return uid;
    }

    /**
     * delete BookMark
     */
    public int deleteBookMark(String bookmarkid) {
        int id = db.delete("bookmark", "bookmarkid=?",
                new String[]{bookmarkid});
        DebugLog.e("deleteBookMark", id + "");
        return id;
    }

    /**
     * query Note
     */
    public List<Note> requestNote(String bookid) {
        String sql = "select * from note where bookid=?";
        Cursor cursor = db.rawQuery(sql, new String[]{bookid});

        List<Note> notes = new ArrayList<Note>();

        while (cursor.moveToNext()) {
            String process = cursor.getString(cursor.getColumnIndex("process"));
            String adddate = cursor.getString(cursor.getColumnIndex("adddate"));
            String catindex = cursor.getString(cursor.getColumnIndex("catindex"));
            String catname = cursor.getString(cursor.getColumnIndex("catname"));
            String summary = cursor.getString(cursor.getColumnIndex("summary"));
            String digestnote = cursor.getString(cursor.getColumnIndex("digestnote"));
            String linecolor = cursor.getString(cursor.getColumnIndex("linecolor"));
            String numbers = cursor.getString(cursor.getColumnIndex("numbers"));
            String ranges = cursor.getString(cursor.getColumnIndex("ranges"));
            String noteid = cursor.getString(cursor.getColumnIndex("noteid"));
            Note note = new Note(process, adddate, catindex, catname, summary, digestnote,
                    linecolor, numbers, ranges, noteid);
            notes.add(note);
        }
        cursor.close();
        // Closes the database here, so this DataHelper cannot run further queries.
        Close();
        return notes;
    }

    /**
     * add Note
     */
    public long addNote(String bookid, Note note) {
        ContentValues values = new ContentValues();
        values.put("process", note.getProcess());
        values.put("bookid", bookid);
        values.put("adddate", note.getAdddate());
        values.put("catindex", note.getCatindex());
        values.put("catname", note.getCatname());
        values.put("summary", note.getSummary());
        values.put("digestnote", note.getDigestnote());
        values.put("linecolor", note.getLinecolor());
        values.put("numbers", note.getNumbers());
        values.put("ranges", note.getRanges());
        // The note's id is stored in the noteid column that deleteNote matches on.
        values.put("noteid", note.getId());

        Long uid = db.replace("note", note.getId(), values);
        DebugLog.e("addNote", uid + "");

        return uid;
    }

    /**
     * delete Note
     */
    public int deleteNote(String noteid) {
        // Removes every note row that has this id.
        int request = db.delete("note", "noteid=?", new String[]{noteid});
        DebugLog.e("deleteNote", request + "");
        return request;
    }

}
