/*
 * Binds each row of the search-history cursor to a list item, showing the searched word in the app
 * font and how long ago it was searched. Rows are turned into SearchHistoryData through
 * SearchHistoryDBHelper.extractVerse.
 */
package com.altalor.booklibrary.search.history;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.altalor.booklibrary.R;
import com.altalor.booklibrary.utils.Utility;

public class SearchHistoryCursorAdapter extends ResourceCursorAdapter {
	private final Typeface typeFace;
	
	public SearchHistoryCursorAdapter(Context context, int layout, Cursor c) {
		super(context, layout, c);
		typeFace = Utility.getFont(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView header = view.findViewById(R.id.Header);
		TextView timeStamp = view.findViewById(R.id.history_timestamp);
		header.setTypeface(typeFace);
		
		SearchHistoryData searchHistoryData = SearchHistoryDBHelper.extractVerse(cursor);
		String teluguName = searchHistoryData.getWord();
		// A leading space is added to the word before it is converted for display.
		header.setText(Utility.toASCII(context, " "+teluguName));
		
		// The stored time is read as milliseconds and shown relative to now, such as "5 minutes
		// ago".
		timeStamp.setText(DateUtils.getRelativeTimeSpanString(searchHistoryData.getTime()));
	}
}
