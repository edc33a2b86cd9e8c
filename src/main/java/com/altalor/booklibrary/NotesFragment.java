/*
 * Notes screen built on the shared marker fragment, supplying a notes database helper and a notes
 * cursor adapter in place of bookmark ones.
 */
package com.altalor.booklibrary;

import android.database.Cursor;
import android.widget.CursorAdapter;

import com.altalor.booklibrary.bookmark.BookmarkDBHelper;
import com.altalor.booklibrary.notes.NotesCursorAdapter;
import com.altalor.booklibrary.notes.NotesDBHelper;

public class NotesFragment extends AbstractMarkerFragment {

    @Override
    public CursorAdapter getCursorAdapter() {
        // Assigns the inherited helper field, which is typed as BookmarkDBHelper, with a notes
        // helper; its getBookmarks cursor feeds the adapter, which reuses the bookmark row layout.
        bookmarkDBHelper = getDBHelper();
        Cursor bookmarkCursor = bookmarkDBHelper.getBookmarks();
        return new NotesCursorAdapter(getActivity(), R.layout.bookmark_list_item, bookmarkCursor);
    }

    @Override
    public String getTitle() {
        return "Notes";
    }

    @Override
    public BookmarkDBHelper getDBHelper() {
        return new NotesDBHelper(getActivity());
    }
}
