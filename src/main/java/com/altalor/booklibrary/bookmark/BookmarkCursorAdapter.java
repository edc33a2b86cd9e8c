/*
 * Binds each row of a bookmark cursor to a layout with header, verse and timestamp views, decoding
 * the row with BookmarkDBHelper.extractBookmark. The header shows a lesson or chapter name when
 * Utility finds a name resource for the chapter. Otherwise it shows a folder name from
 * R.array.folder_names followed by the raw ids.
 */
package com.altalor.booklibrary.bookmark;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.altalor.booklibrary.R;
import com.altalor.booklibrary.utils.Utility;

public class BookmarkCursorAdapter extends ResourceCursorAdapter {

	protected final Typeface typeFace;
	protected final String[] folder_names;

	public BookmarkCursorAdapter(Context context, int bookmark_item,
			Cursor bookmarkCursor) {
		// The final true asks the adapter to requery automatically when the cursor's content
		// changes.
		super(context, bookmark_item, bookmarkCursor, true);
		typeFace = Utility.getFont(context);
		folder_names = context.getResources().getStringArray(
				R.array.folder_names);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView header = view.findViewById(R.id.Header);
		TextView verseItem = view.findViewById(R.id.filteredVerse);
		TextView timeStamp = view.findViewById(R.id.bookmark_timestamp);

		verseItem.setTypeface(typeFace);
		BookmarkData bookmarkData = BookmarkDBHelper.extractBookmark(cursor);
		verseItem.setText("");
		Utility.setNewLineText(verseItem,
				Utility.toASCII(context, bookmarkData.getVerse()));
		
		// Shows the time relative to now, so a timestamp five minutes old reads as "5 minutes
		// ago".
		timeStamp.setText(DateUtils.getRelativeTimeSpanString(bookmarkData
				.getTimeStamp()));

		int rid = Utility.getLessonNameId(context, bookmarkData.getChapterId());
		if (rid > 0) {
			String headerText = Utility.getLessonNameOrChapterName(context,
					bookmarkData.getChapterId(), bookmarkData.getLessonId());
			Utility.setTextAsciiOrUnicode(context, typeFace, header,
					headerText + ":" + bookmarkData.getVerseId());
		} else {
			// The chapter id indexes folder_names directly, so it must lie within the array;
			// chapter 2, lesson 4, verse 7 gives folder_names[2] + ":4:7".
			header.setText(folder_names[bookmarkData.getChapterId()] + ":"
					+ (bookmarkData.getLessonId()) + ":"
					+ bookmarkData.getVerseId());
		}

	}
}
