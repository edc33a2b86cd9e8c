/*
 * Supplies list rows for search results. Each row shows an underlined "folder:lesson:verse" header
 * and the verse text, with the first match of the search string in bold. Like the references
 * adapter, it reads a fixed list, treats a null list as empty and recycles row views. It takes
 * folder names straight from the folder_names string array resource.
 */
package com.altalor.booklibrary.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altalor.booklibrary.R;
import com.altalor.booklibrary.utils.Utility;
import com.altalor.booklibrary.utils.VerseData;

import java.util.List;

public class SearchArrayAdapter extends BaseAdapter {
	private final List<VerseData> verseDataList;
	private Context context;
	private final String[] folder_names;
	/**
	 * The searched text, matched case-sensitively against the stored verse text through indexOf.
	 */
	private final String searchStr;
	private Typeface teluguFont;

	public SearchArrayAdapter(Context context, List<VerseData> verseDataList, String searchStr) {
		this.context = context;
		teluguFont = Utility.getFont(context);
		this.verseDataList = verseDataList;
		this.searchStr = searchStr;
		this.folder_names = context.getResources().getStringArray(R.array.folder_names);
	}

	public int getCount() {
		return verseDataList != null ? verseDataList.size() : 0;
	}

	public VerseData getItem(int i) {
		return verseDataList != null ? verseDataList.get(i) : null;
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.search_list_item, parent, false);
		}

		VerseData verseData = getItem(position);

		if (verseData != null) {

			TextView header = v.findViewById(R.id.Header);
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR)
				header.setTextColor(Color.BLACK);

			if (header != null) {
				// The verse id is 0-based and displayed 1-based, so verse id 9 in lesson 4 shows
				// as ":4:10" after the folder name.
				String headerStr = folder_names[verseData.getChapterId()] + ":" + verseData.getLessonId() + ":"
						+ (verseData.getVerseId() + 1);
				SpannableString spanString = new SpannableString(headerStr);
				spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
				header.setText(spanString);

				String desc = verseData.getVerseContent();

				TextView content = v.findViewById(R.id.filteredVerse);
				content.setTypeface(teluguFont);

				SpannableString verseSpanString = new SpannableString(desc);

				// highlight the first occurrence of the searched text
				int index = desc.indexOf(searchStr);
				if (index >= 0) {
					// The span runs from index to index plus the search length. For verse "abcabc"
					// and search "bc", indexOf gives 1, so characters 1 to 3 become bold and the
					// later match at 4 stays plain.
					verseSpanString.setSpan(new StyleSpan(Typeface.BOLD), index, searchStr.length() + index, 0);
				}
				// Unlike the references list, the verse text here is shown as stored, without
				// Utility.toASCII.
				content.setText(verseSpanString);
			}
		}

		return v;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}

}
