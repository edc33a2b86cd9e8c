/*
 * Binds each history row to a list item by unpacking the row's stored id into chapter, lesson and
 * verse, then filling a numeric header, a name line and a relative time. The font and folder names
 * are loaded once in the constructor and reused for every row.
 */
package com.altalor.booklibrary.history;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.altalor.booklibrary.R;
import com.altalor.booklibrary.utils.Utility;

public class HistoryCursorAdapter extends ResourceCursorAdapter {

    private final Typeface typeFace;
    private final String[] folder_names;
    public HistoryCursorAdapter(Context context, int layout, Cursor c) {
        super(context, layout, c);
        typeFace = Utility.getFont(context);
        folder_names = Utility.getFolderNames(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final TextView header = view.findViewById(R.id.Header);
        final TextView timeStamp = view.findViewById(R.id.history_timestamp);
        final TextView telHeader = view.findViewById(R.id.tel_header);

        HistoryData verseData = HistoryDBHelper.extractVerse(cursor);
        String teluguName = Utility.getLessonNameOrChapterName(context, verseData.getChapterId(),
                verseData.getLessonId());

        // Indexes folder_names by chapter id, so chapter 3, lesson 1, verse 45 shows
        // folder_names[3] followed by ":1:45".
        header.setText(folder_names[verseData.getChapterId()] + ":" +
                verseData.getLessonId() + ":" +
                verseData.getVerseId());
        Utility.setTextAsciiOrUnicode(context, typeFace, telHeader, teluguName);

        // Stored times are epoch milliseconds, shown relative to the current time, such as a few
        // minutes ago.
        timeStamp.setText(DateUtils.getRelativeTimeSpanString(verseData.getTimeStamp()));
    }
}
