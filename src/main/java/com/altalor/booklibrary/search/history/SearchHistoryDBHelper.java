/*
 * Keeps search history in a SQLite database that SQLiteAssetHelper opens from the app's bundled
 * asset, with one row per search keyed by its timestamp. setHistory trims the oldest entries once
 * the table reaches its size limit and then inserts the new row. getHistory returns all rows
 * newest first for the cursor adapter, which turns each row back into a SearchHistoryData through
 * extractVerse.
 */
package com.altalor.booklibrary.search.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDBHelper extends SQLiteAssetHelper {

	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "search_history.sqlite";

	private static final String TABLE_NAME = "history";
	/**
	 * The timestamp is stored in the "_id" column, the column name Android cursor adapters
	 * require, so it is both the row key and the sort key.
	 */
	private static final String COL_HISTORY_TIME = "_id";
	private static final String COL_SEARCH_HISTORY = "searched";
	private static final int MAX_HISTORY_SIZE = 200;
		
	public SearchHistoryDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public void setHistory(SearchHistoryData historyData){
		SQLiteDatabase db = getWritableDatabase();
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put(COL_HISTORY_TIME, historyData.getTime());
			contentValues.put(COL_SEARCH_HISTORY, historyData.getWord());
			long totalCount = getTotalCount();
			
			// At 200 rows or more, up to 10 of the smallest timestamps are deleted before the
			// insert. A full table therefore drops to about 191 rows and then grows again.
			if(totalCount >= MAX_HISTORY_SIZE){
				List<Long> idsToDelete = getLastIds();
				for (long id : idsToDelete) {
					db.delete(TABLE_NAME, COL_HISTORY_TIME + " = " +id, null);	
				}
			}
			
			db.insert(TABLE_NAME, null, contentValues);
		} finally {
			db.close();
		}
	}
	
	public Cursor getHistory() {
		SQLiteDatabase db = getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String sqlSelect[] = { COL_HISTORY_TIME, COL_SEARCH_HISTORY };
		String sqlTables = TABLE_NAME;

		qb.setTables(sqlTables);
		// The cursor is returned open, ordered newest first.
		Cursor c = qb.query(db, sqlSelect, null, null, null, null, COL_HISTORY_TIME+" desc");
		return c;
	}
	
	// ids of the oldest entries, at most 10
	public List<Long> getLastIds(){
		List<Long> ids = new ArrayList<Long>();
		SQLiteDatabase db = getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String sqlSelect[] = { COL_HISTORY_TIME };
		String sqlTables = TABLE_NAME;
		qb.setTables(sqlTables);
		Cursor c = null;
		try{
			// Sorted by ascending timestamp, so the oldest entries come first.
			c = qb.query(db, sqlSelect, null, null, null, null, COL_HISTORY_TIME);
			int count = 0;
			c.moveToFirst();
			while(c != null && !c.isLast()){
				long id = c.getLong(c.getColumnIndex(COL_HISTORY_TIME));
				ids.add(id);
				count++;
				c.moveToNext();
				// The loop stops after 10 ids, or once the cursor has moved onto the final row,
				// which is never added. With 3 rows, for example, only the first 2 ids are
				// returned.
				if(c.isLast() || count == 10){
					break;
				}
			}
		}finally{
			if(c != null){
				c.close();
			}
		}
		return ids;
	}

	public long getTotalCount(){
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_NAME);
	}
	
	public void clearHistory() {
		SQLiteDatabase db = getWritableDatabase();
		try{
			// Deletes every row whose timestamp is greater than 0.
			db.delete(TABLE_NAME, COL_HISTORY_TIME+" > "+0, null);
		}finally{
			db.close();
		}
	}

	/**
	 * The cursor must be positioned on a row that holds both columns, as rows from getHistory do.
	 */
	public static SearchHistoryData extractVerse(Cursor cursor) {
		long time = cursor.getLong(cursor.getColumnIndex(COL_HISTORY_TIME));
		String word = cursor.getString(cursor.getColumnIndex(COL_SEARCH_HISTORY));
		return new SearchHistoryData(time, word);
	}

}
