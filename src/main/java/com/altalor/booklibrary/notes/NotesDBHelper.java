package com.altalor.booklibrary.notes;

import android.content.Context;

import com.altalor.booklibrary.bookmark.BookmarkDBHelper;

/**
 * Notes are kept like bookmarks, in their own asset database: the row _id packs chapter, lesson
 * and verse, and the name column holds the note's text.
 */
public class NotesDBHelper extends BookmarkDBHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "notes.sqlite";
    private static final String TABLE_NAME = "notes_table";

    public NotesDBHelper(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION, TABLE_NAME);
    }
}
