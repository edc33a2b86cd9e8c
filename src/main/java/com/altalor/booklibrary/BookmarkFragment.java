/*
 * Supplies the bookmark table to the marker list. getCursorAdapter stores a new helper in the
 * inherited field, which the base class closes later, and wraps that helper's bookmarks cursor.
 * getDBHelper returns a new helper on every call.
 */
package com.altalor.booklibrary;

import android.database.Cursor;
import android.widget.CursorAdapter;

import com.altalor.booklibrary.bookmark.BookmarkCursorAdapter;
import com.altalor.booklibrary.bookmark.BookmarkDBHelper;

public class BookmarkFragment extends AbstractMarkerFragment {
    public BookmarkFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public CursorAdapter getCursorAdapter() {
        // The base class closes this helper in onDestroyView.
        bookmarkDBHelper = getDBHelper();
        Cursor bookmarkCursor = bookmarkDBHelper.getBookmarks();
        return new BookmarkCursorAdapter(getActivity(), R.layout.bookmark_list_item, bookmarkCursor);
    }

    @Override
    public BookmarkDBHelper getDBHelper() {
        // Each call creates a new helper, so the delete action's helper is separate from the
        // list's.
        return new BookmarkDBHelper(getActivity());
    }

    @Override
    public String getTitle() {
        return "Bookmarks";
    }
}
