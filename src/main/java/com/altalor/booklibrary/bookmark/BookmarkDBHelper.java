/*
 * Stores bookmarks in one table of a SQLite database shipped as an asset and opened through
 * SQLiteAssetHelper. Each row packs chapter, lesson and verse into its integer _id, which
 * extractBookmark decodes as chapter = id / 100000, lesson = (id % 100000) / 1000 and verse = id %
 * 1000; getBookmarkVerseIds repeats that arithmetic in SQL. Every write and lookup opens the
 * database and closes it in a finally block, except getBookmarks, which hands its open cursor to
 * the caller. Rows also keep the verse text and the time of the last write in milliseconds.
 */
package com.altalor.booklibrary.bookmark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.altalor.booklibrary.utils.Utility;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.List;

public class BookmarkDBHelper extends SQLiteAssetHelper {
	
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "favourites.sqlite";
	private static final String TABLE_NAME = "fav_table";
	
	public static final String COL_BOOKMARK_ID = "_id";
	public static final String COL_BOOKMARK_NAME = "name";
	public static final String COL_BOOKMARK_TIME = "time";
	
	
	/**
	 * The table used by every query; the four-argument constructor lets another database name,
	 * version and table share this code.
	 */
	protected String tableName;

	public BookmarkDBHelper(Context context) {
		this(context, DATABASE_NAME, DATABASE_VERSION, TABLE_NAME);
	}
	
	public BookmarkDBHelper(Context context, String databaseName, int databaseVersion, String tableName) {
		super(context, databaseName, null, databaseVersion);
		this.tableName = tableName;
	}

	public void setBookmark(BookmarkData bookmark) {
		setOrUpdateBookmark(bookmark, false);
	}

	
	/**
	 * The id comes from Utility.calculateId, and the time column is set to the current time on
	 * both insert and update, so a written bookmark moves to the top of getBookmarks. An update
	 * matches rows on that id. An insert with an id that already exists is left to
	 * SQLiteDatabase.insert, which reports failure by returning -1 rather than throwing.
	 */
	public void setOrUpdateBookmark(BookmarkData bookmark, boolean isUpdate) {

		SQLiteDatabase db = this.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			int id = Utility.calculateId(bookmark.getChapterId(),
					bookmark.getLessonId(), bookmark.getVerseId());
			values.put(COL_BOOKMARK_ID, id);
			values.put(COL_BOOKMARK_NAME, bookmark.getVerse());
			values.put(COL_BOOKMARK_TIME, System.currentTimeMillis());

			if (isUpdate) {
				db.update(tableName, values, COL_BOOKMARK_ID + "=" + id, null);
			} else {
				db.insert(tableName, null, values);
			}
		} finally {
			db.close();
		}
	}

	/**
	 * Rows come back newest first. The caller owns the returned cursor and must close it, so the
	 * database is left open here.
	 */
	public Cursor getBookmarks() {
		SQLiteDatabase db = getReadableDatabase();

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String[] sqlSelect = { COL_BOOKMARK_ID, COL_BOOKMARK_NAME,
				COL_BOOKMARK_TIME };
		String sqlTables = tableName;

		qb.setTables(sqlTables);
		Cursor c = qb.query(db, sqlSelect, null, null, null, null,
				COL_BOOKMARK_TIME + " desc");
		return c;
	}

	public void unsetBookmark(int chapterId, int lessonId, int verseId) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.delete(tableName,
					COL_BOOKMARK_ID
							+ " = "
							+ Utility.calculateId(chapterId, lessonId,
									verseId), null);
		} finally {
			db.close();
		}
	}

	public void deleteBookmark(long bookmarkId) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.delete(tableName, COL_BOOKMARK_ID + " = " + bookmarkId, null);
		} finally {
			db.close();
		}
	}

	public void clearBookmarks() {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
				// Removes every row whose id is positive.
				db.delete(tableName, COL_BOOKMARK_ID + " > " + 0, null);
		} finally {
			db.close();
		}
	}

	public boolean isExists(int chapterId, int lessonId, int verseId) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			String[] sqlSelect = { COL_BOOKMARK_ID, COL_BOOKMARK_NAME,
					COL_BOOKMARK_TIME };
			String sqlTables = tableName;

			qb.setTables(sqlTables);
			c = qb.query(
					db,
					sqlSelect,
					COL_BOOKMARK_ID
							+ " = "
							+ Utility.calculateId(chapterId, lessonId,
									verseId), null, null, null, null);
			if (c.getCount() > 0)
				return true;
			return false;
		} catch (Exception e) {
			return false;
		}
		finally{
			if (c != null)
				c.close();
			db.close();
		}

	}

	public BookmarkData getData(int chapterId, int lessonId, int verseId) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = null;
		try{
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			String[] sqlSelect = { COL_BOOKMARK_ID, COL_BOOKMARK_NAME,
					COL_BOOKMARK_TIME };
			String sqlTables = tableName;
	
			qb.setTables(sqlTables);
			c = qb.query(
					db,
					sqlSelect,
					COL_BOOKMARK_ID
							+ " = "
							+ Utility.calculateId(chapterId, lessonId,
									verseId), null, null, null, null);
			// When no row matches, moveToFirst returns false and reading the empty cursor throws,
			// so the catch below returns null.
			c.moveToFirst();
			return extractBookmark(c);
		} catch (Exception e) {
			return null;
		} finally {
			if (c != null)
				c.close();
			db.close();
		}
	}
	
	public List<Integer> getBookmarkVerseIds(int chapterId, int lessonId) {
		SQLiteDatabase db = this.getReadableDatabase();
		List<Integer> bookmarkIdList = new ArrayList<Integer>();
		Cursor cursor = null;
		try{
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			String[] sqlSelect = { COL_BOOKMARK_ID, COL_BOOKMARK_NAME,
					COL_BOOKMARK_TIME };
			String sqlTables = tableName;

			qb.setTables(sqlTables);
			// The filter mirrors extractBookmark: for id 302005, 302005/100000 = 3 is the chapter
			// and (302005%100000)/1000 = 2 is the lesson, since SQLite divides integers without a
			// fraction.
			cursor = qb.query(
					db,
					sqlSelect,
					(COL_BOOKMARK_ID + "/" + 100000 +" = "+ chapterId + " and " +
							(COL_BOOKMARK_ID+"%"+100000) + "/"+1000+ " = "+lessonId), 
							null, null, null, null);
			if(cursor != null){
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					// The verse part is what remains after both modulo steps, so 302005 gives 5.
					int vid = (int)((cursor.getLong(cursor.getColumnIndex(COL_BOOKMARK_ID))%100000)%1000);
					bookmarkIdList.add(vid);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			// On an exception, the ids read before the failure are returned.
			return bookmarkIdList;
		} finally {
			if (cursor != null)
				cursor.close();
			db.close();
		}
		return bookmarkIdList;
	}

	public static BookmarkData extractBookmark(Cursor cursor) {
		String bookmarkVerse = cursor.getString(cursor
				.getColumnIndex(COL_BOOKMARK_NAME));
		long id = cursor.getLong(cursor
				.getColumnIndex(COL_BOOKMARK_ID));
		// The decoded lesson ranges from 0 to 99 and the verse from 0 to 999; for example, id
		// 1205999 gives chapter 12, lesson 5, verse 999.
		int cid = (int) (id / 100000);
		int lid = (int) ((id % 100000) / 1000);
		int vid = (int) ((id % 100000) % 1000);
		long time = cursor.getLong(cursor.
				getColumnIndex(COL_BOOKMARK_TIME));
		return new BookmarkData(bookmarkVerse, cid, lid, vid, time);
	}

	/**
	 * Returns the raw packed id, the same value deleteBookmark expects.
	 */
	public static long getBookMarkId(Cursor cursor) {
		return cursor.getLong(cursor
				.getColumnIndex(COL_BOOKMARK_ID));
	}
}
