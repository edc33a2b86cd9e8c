/*
 * Shows saved notes in a list by reusing the bookmark adapter's font, folder names and row layout,
 * changing only how each row is bound. The note text, read through the bookmark data's verse
 * field, fills the body. The header uses a lesson or chapter name when one exists, otherwise the
 * numeric folder path.
 */
package com.altalor.booklibrary.notes;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.altalor.booklibrary.R;
import com.altalor.booklibrary.bookmark.BookmarkCursorAdapter;
import com.altalor.booklibrary.bookmark.BookmarkDBHelper;
import com.altalor.booklibrary.bookmark.BookmarkData;
import com.altalor.booklibrary.utils.Utility;

public class NotesCursorAdapter extends BookmarkCursorAdapter {
    public NotesCursorAdapter(Context context, int bookmark_item, Cursor bookmarkCursor) {
        super(context, bookmark_item, bookmarkCursor);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final TextView header = view.findViewById(R.id.Header);
        final TextView verseItem = view.findViewById(R.id.filteredVerse);
        final TextView timeStamp = view.findViewById(R.id.bookmark_timestamp);

        BookmarkData bookmarkData = BookmarkDBHelper.extractBookmark(cursor);
        verseItem.setText(bookmarkData.getVerse());
        // Fixed at 20sp whatever size the layout sets.
        verseItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        timeStamp.setText(DateUtils.getRelativeTimeSpanString(bookmarkData.getTimeStamp()));

        int rid = Utility.getLessonNameId(context, bookmarkData.getChapterId());
        // A positive resource id means the chapter has a named lesson, giving a header of that
        // name followed by ":45" for verse 45; zero falls back to folder_names[cid]:lid:vid.
        if(rid > 0){
            String headerText = Utility.getLessonNameOrChapterName(context, bookmarkData.getChapterId(),
                    bookmarkData.getLessonId());
            Utility.setTextAsciiOrUnicode(context, typeFace, header, headerText +":"+
                    bookmarkData.getVerseId());
        }
        else {
            header.setText(folder_names[bookmarkData.getChapterId()] + ":" +
                    bookmarkData.getLessonId() + ":" +
                    bookmarkData.getVerseId());
        }
    }
}
