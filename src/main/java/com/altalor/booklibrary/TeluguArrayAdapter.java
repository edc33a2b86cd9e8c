/*
 * Renders each String[] item as one TextView row: element 0 is the word, shown in the font from
 * Utility.getFont, and element 1 is an optional description appended in a smaller monospace span.
 * getView inflates R.layout.list_item only when no recycled view is passed in. getDropDownView
 * sends dropdown rows through the same code, so both kinds of row look alike.
 */
package com.altalor.booklibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TypefaceSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.altalor.booklibrary.utils.Utility;

public class TeluguArrayAdapter extends ArrayAdapter<String[]> {

	Context context;
	private Typeface teluguFont;

	public TeluguArrayAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context;
		// Loaded once here and shared by every row, rather than fetched on each getView call.
		this.teluguFont = Utility.getFont(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.list_item, parent, false);
		}
		String[] word = getItem(position);
		if (word != null) {
			TextView wordname = v.findViewById(R.id.Chapter);

			// The text colour is forced to black only on API level 7 (Eclair) and older.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR) {
				wordname.setTextColor(Color.BLACK);
			}
			// Each item needs at least two elements; a null or empty element 1 selects the
			// word-only layout.
			String eng_desc = word[1];
			if (eng_desc == null || eng_desc.isEmpty()) {
				wordname.setTypeface(teluguFont);
				wordname.setText(Utility.toASCII(context, " " + word[0]));
			} else {
				if (word[0].length() > 0) {
					Utility.setTextAsciiOrUnicode(context, teluguFont,
							wordname, word[0] + " - ");
				} else {
					wordname.setTypeface(teluguFont);
					// When the word is empty, the row starts with a single space at 34sp, and the
					// description is appended after it.
					wordname.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
					wordname.setText(" ");
				}
				Spannable desc = new SpannableString(eng_desc);
				desc.setSpan(new TypefaceSpan("monospace"), 0,
						eng_desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				// The true flag makes 15 a dip value, so the description stays 15dp whatever text
				// size the TextView was given above.
				desc.setSpan(new AbsoluteSizeSpan(15, true), 0,

				eng_desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				wordname.append(desc);
			}
		}
		return v;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}

}
