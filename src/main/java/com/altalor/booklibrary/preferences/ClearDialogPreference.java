/*
 * One preference type that wipes bookmarks, history or notes after the user confirms, choosing the
 * store by comparing its own title with three string resources. Each branch opens a fresh database
 * helper, clears it and closes the helper in a finally block, so the database is released even if
 * clearing throws.
 */
package com.altalor.booklibrary.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.altalor.booklibrary.R;
import com.altalor.booklibrary.bookmark.BookmarkDBHelper;
import com.altalor.booklibrary.history.HistoryDBHelper;
import com.altalor.booklibrary.notes.NotesDBHelper;

public class ClearDialogPreference extends DialogPreference {
    public ClearDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        super.onClick(dialogInterface, which);
        Resources resources = getContext().getResources();
        // Only the positive button clears; any other button leaves all data in place.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // A title matching none of the three strings makes the confirmation a no-op.
            if(getTitle().equals(resources.getString(R.string.clearBookmarks))) {
                BookmarkDBHelper bookmarkDBHelper = null;
                try {
                    bookmarkDBHelper = new BookmarkDBHelper(getContext());
                    bookmarkDBHelper.clearBookmarks();
                } finally {
                    if (bookmarkDBHelper != null)
                        bookmarkDBHelper.close();
                }
            }
            else if(getTitle().equals(resources.getString(R.string.clearHistory))) {
                HistoryDBHelper historyDBHelper = null;
                try {
                    historyDBHelper = new HistoryDBHelper(getContext());
                    historyDBHelper.clearHistory();
                } finally {
                    if(historyDBHelper != null)
                        historyDBHelper.close();
                }
            }
            else if(getTitle().equals(resources.getString(R.string.clearNotes))){
                NotesDBHelper notesDBHelper = null;
                try {
                    notesDBHelper = new NotesDBHelper(getContext());
                    // Notes live in a helper with the bookmark API, so clearing notes calls
                    // clearBookmarks on it.
                    notesDBHelper.clearBookmarks();
                } finally {
                    if (notesDBHelper != null)
                        notesDBHelper.close();
                }
            }
        }
    }
}
