/*
 * Supplies list rows for a fixed list of verses. Each row shows an underlined
 * "folder:lesson:verse" header above the verse text in the app's font. getCount and getItem treat
 * a null list as empty, and getView recycles row views and refills them from the VerseData at each
 * position.
 */
package com.altalor.booklibrary.references;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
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

public class ReferencesArrayAdapter extends BaseAdapter {
	private final List<VerseData> verseDataList;
	private final Context context;
	/**
	 * Folder names indexed by a verse's chapter id, used to turn that id back into the name shown
	 * in the header.
	 */
	private String[] folder_names;
	private final Typeface teluguFont;

	public ReferencesArrayAdapter(Context context, List<VerseData> verseDataList) {
		this.context = context;
		teluguFont = Utility.getFont(context);
		this.verseDataList = verseDataList;
		this.folder_names = Utility.getFolderNames(context);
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

		// A new row is inflated only when no recycled view is offered; a recycled view keeps its
		// children and is refilled below.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.reference_list_item, parent, false);
		}

		VerseData verseData = getItem(position);

		if (verseData != null) {

			TextView header = v.findViewById(R.id.Header);
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR)
				header.setTextColor(Color.BLACK);

			if (header != null) {
				// The stored verse id is 0-based and shown 1-based: chapter id 2, lesson 5, verse
				// id 0 gives folder_names[2] + ":5:1".
				String headerStr = folder_names[verseData.getChapterId()] + ":" + verseData.getLessonId() + ":"
						+ (verseData.getVerseId() + 1);
				SpannableString spanString = new SpannableString(headerStr);
				spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
				header.setText(spanString);

				String desc = verseData.getVerseContent();

				TextView content = v.findViewById(R.id.filteredVerse);
				content.setTypeface(teluguFont);
				// The verse text passes through Utility.toASCII before display, so the row shows
				// the converted form in the font set above.
				content.setText(Utility.toASCII(context, desc));
			}
		}

		return v;
	}

	/**
	 * The drop-down row is built exactly like the normal row.
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}

}
