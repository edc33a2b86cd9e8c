/*
 * Stores reading history in a bundled SQLite table where each row holds a packed verse id and the
 * time it was read. setHistory inserts a row, and once the table holds 200 or more rows it first
 * prunes the verses of the oldest rows. getHistory returns rows newest first for the adapter, and
 * extractVerse unpacks one row into HistoryData.
 */
package com.altalor.booklibrary.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

import com.altalor.booklibrary.utils.Utility;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.List;

public class HistoryDBHelper extends SQLiteAssetHelper {
    private static final String DATABASE_NAME = "history.sqlite";
    private static final String TABLE_NAME = "history_table";
    private static final String COL_HISTORY_ID = "hid"; //chapterId, lessonId, verseId
    /**
     * The read time is stored in the _id column, which cursor adapters require, so each timestamp
     * also serves as the row key.
     */
    private static final String COL_HISTORY_TIME = BaseColumns._ID; //long time
    private static final int DATABASE_VERSION = 1;
    private static final int MAX_HISTORY_SIZE = 200;

    public HistoryDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    public void setHistory(HistoryData historyData) {
        final SQLiteDatabase db = getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_HISTORY_ID,
                Utility.calculateId(historyData.getChapterId(), historyData.getLessonId(), historyData.getVerseId()));
        contentValues.put(COL_HISTORY_TIME, System.currentTimeMillis());

        // Deletion is by verse id, so every entry of each picked verse goes, which may remove more
        // than ten rows.
        if (getTotalCount() >= MAX_HISTORY_SIZE) {
            List<Integer> idsToDelete = getLastIds();
            for (int id : idsToDelete) {
                db.delete(TABLE_NAME, COL_HISTORY_ID + " = " + id, null);
            }
        }

        // Inserting after pruning means the new row is never among those removed, even if its
        // verse was one of the oldest.
        db.insert(TABLE_NAME, null, contentValues);

    }

    public Cursor getHistory(){
        final SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String sqlSelect[] = {COL_HISTORY_ID, COL_HISTORY_TIME};
        String sqlTables = TABLE_NAME;
        qb.setTables(sqlTables);

        // Newest first; the caller owns the returned cursor and must close it.
        Cursor c = qb.query(db, sqlSelect, null, null, null, null, COL_HISTORY_TIME + " desc");

        return c;
    }

    public List<Integer> getLastIds() {
        List<Integer> ids = new ArrayList<>();
        Cursor c = null;

        final SQLiteDatabase db = getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String sqlSelect[] = {COL_HISTORY_ID};
        String sqlTables = TABLE_NAME;
        qb.setTables(sqlTables);

        try {
            // Ascending time puts the oldest reads first; the loop stops at ten ids or on reaching
            // the last row.
            c = qb.query(db, sqlSelect, null, null, null, null, COL_HISTORY_TIME);

            int count = 0;
            c.moveToFirst();
            while (c != null && !c.isLast() && count != 10) {
                int id = c.getInt(c.getColumnIndex(COL_HISTORY_ID));
                ids.add(id);
                count++;
                c.moveToNext();
            }
        } finally {
            if (c != null)
                c.close();
        }
        return ids;
    }

    public long getTotalCount() {
	    return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_NAME);
    }

    public void clearHistory() {
        final SQLiteDatabase db = getWritableDatabase();
        // Timestamps are positive milliseconds, so this condition matches every stored row.
        db.delete(TABLE_NAME, BaseColumns._ID + " > 0", null);
    }

    /** Extract Verse info from Cursor. Cursor should be built with COL_HISTORY_ID
     * (e.g. via getHistory)
     * The cursor position represents the history being fetched from DB
     * @param cursor
     * @return new HistoryData object with chapterId (cid), lessonId (lid), verseId (vid)
     */
    public static HistoryData extractVerse(Cursor cursor){
        long id = cursor.getLong(cursor.getColumnIndex(COL_HISTORY_ID));
        // Unpacks the id as cid*100000 + lid*1000 + vid: 301045 gives cid 3, lid 1 (1045/1000) and
        // vid 45 (1045%1000).
        int cid = (int) (id / 100000);
        int lid = (int) ((id % 100000) / 1000);
        int vid = (int) ((id % 100000) % 1000);

        long time = cursor.getLong(cursor.getColumnIndex(COL_HISTORY_TIME));
        return new HistoryData(cid, lid, vid, time);
    }
}
