/*
 * Reads bookmarks and notes from the local database through DBOpenHelper. Both readers are static,
 * so callers need no instance; getInstance creates a single object lazily on its first call.
 */
package com.artifex.mupdflib.beans;

import android.content.Context;
import android.database.Cursor;

import com.artifex.mupdflib.BooKMarkItem;
import com.artifex.mupdflib.dbutils.DBOpenHelper;

import java.util.ArrayList;

/**
 * 获得本地的数据库信息
 *
 */
public class SqliteDataInfo {
	
	private static SqliteDataInfo sqliteDataInfo;
	
	public static SqliteDataInfo getInstance(){
		if(sqliteDataInfo==null){
			sqliteDataInfo=new SqliteDataInfo();
		}
		return sqliteDataInfo;
	}
	
	private SqliteDataInfo(){
	
	}
	
	/**
	 * 获得 本地书签 中的信息
	 * @param context 上下文
	 * @param page 页码
	 * @return 书签 对象
	 */
	public static BooKMarkItem getBookmarkPassPage(Context context, int page) {
		// Looks up the bookmark row for the given page through queryWhere and closes the helper
		// before returning the item it built.
		DBOpenHelper dbHelper = DBOpenHelper.getInstance(context);
		BooKMarkItem booKMarkItem = dbHelper
				.queryWhere("select * from bookmark where page=" + page);
		dbHelper.close();
		return booKMarkItem;
	}
	
	/**
	 * 获得 本地标注 的所有的信息
	 * @param context 上下文
	 * @return NoteInfo
	 */
	public static ArrayList<NoteInfo> getAllNoteinfo(Context context) {
		ArrayList<NoteInfo> infos = new ArrayList<NoteInfo>();
		DBOpenHelper dbHelper = DBOpenHelper.getInstance(context);
		Cursor cursor = dbHelper
				.queryRectF("select * from note");
		// A null cursor gives null, while an empty table gives an empty list: on an empty cursor
		// isAfterLast is true at once, so the loop never runs.
		if (cursor == null) {
			return null;
		} else {
			NoteInfo noteInfo = null;
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Each row maps by column name into a fresh NoteInfo, covering id, chapter, page,
				// start and end coordinates, selected text, annotation and save time.
				noteInfo = new NoteInfo();
				noteInfo.setId(cursor.getInt(cursor
						.getColumnIndex("id")));
				noteInfo.setChapter_name(cursor.getString(cursor
						.getColumnIndex("chapter_name")));
				noteInfo.setPage(cursor.getInt(cursor
						.getColumnIndex("page")));
				noteInfo.setStartX(cursor.getFloat(cursor.getColumnIndex("startX")));
				noteInfo.setStartY(cursor.getFloat(cursor
						.getColumnIndex("startY")));
				noteInfo.setEndX(cursor.getFloat(cursor.getColumnIndex("endX")));
				noteInfo.setEndY(cursor.getFloat(cursor.getColumnIndex("endY")));
				noteInfo.setChoice_text(cursor.getString(cursor
						.getColumnIndex("choice_text")));
				noteInfo.setAnnotations(cursor.getString(cursor
						.getColumnIndex("annotations")));
				noteInfo.setSavetime(cursor.getString(cursor
						.getColumnIndex("savetime")));
				infos.add(noteInfo);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return infos;
	}
	
}
