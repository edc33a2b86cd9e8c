/*
 * Renders VerseRow items into verse_item rows. Each row gets the app font, colours and size from
 * the default preferences, a coloured verse number and then the verse text converted to the font's
 * ASCII form and split on literal "\n" markers. Bookmark and notes icons show per the row's flags.
 * Tapping the notes icon reads the verse number back from the row text and opens NotesDialog with
 * the chapter and lesson stored in the position preferences, handing it this adapter and the
 * activity's list view.
 */
package com.altalor.booklibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altalor.booklibrary.R;
import com.altalor.booklibrary.notes.NotesDBHelper;
import com.altalor.booklibrary.notes.NotesDialog;

public class TeluguVerseArrayAdapter extends ArrayAdapter<VerseRow> {

	private final Context context;
	private SharedPreferences defaultPreferences;
	private Typeface teluguFont;
	private final SharedPreferences positionPreferences;
	private final NotesDBHelper notesDBHelper;
	/**
	 * Holds this adapter so the anonymous click listener can pass it to NotesDialog; inside the
	 * listener "this" is the listener itself.
	 */
	private final ArrayAdapter verseArray;
	
	public TeluguVerseArrayAdapter(Context context, int textViewResourceId, SharedPreferences positionPreferences, NotesDBHelper notesDBHelper) {
		super(context, textViewResourceId);
		this.context = context;
		// The font is loaded once per adapter and reused for every row.
		teluguFont = Utility.getFont(context);
		defaultPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		this.positionPreferences = positionPreferences;
		this.notesDBHelper = notesDBHelper;
		this.verseArray = this;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		VerseViewHolder viewHolder;
		// Only newly inflated rows get a holder and the notes listener; recycled views reuse both
		// through the tag. The listener is therefore not tied to a position and must read the
		// verse number from the row's current text.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.verse_item, parent, false);			
			viewHolder = new VerseViewHolder();
			viewHolder.verse = v.findViewById(R.id.verseItem);
			viewHolder.bookmarkTag = v.findViewById(R.id.bookmarkTag);
			viewHolder.notesTag = v.findViewById(R.id.notesTag);
			v.setTag(viewHolder);
			// open the notes dialog for the verse when its notes tag is tapped
            viewHolder.notesTag.setOnClickListener(new View.OnClickListener() {
                public synchronized void onClick(View v) {
					// The adapter's context must be an Activity whose layout holds listView1, or
					// this cast fails.
					final ListView lv = ((Activity) context).findViewById(R.id.listView1);
					// The notes icon's parent is the row's RelativeLayout, which also holds the
					// verse TextView.
					RelativeLayout relativeLayout = (RelativeLayout)v.getParent();
					TextView textView = relativeLayout.findViewById(R.id.verseItem);
					String str = textView.getText().toString();
					// Row text always begins with the verse number and a space, as getView builds
					// it, so "12 text" yields vid 12.
					int spaceIndex = str.indexOf(' ');
					if (spaceIndex > 0) {
						String idExtract = str.substring(0, spaceIndex);
						int vid = Integer.parseInt(idExtract);
						// Falls back to chapter 0 and lesson 1 when no position is stored.
						int chapterId = positionPreferences.getInt(
								AppConstants.CHAPTER_ID_KEY, 0);
						int lessonId = positionPreferences.getInt(
								AppConstants.LESSON_ID_KEY, 1);

						NotesDialog notesDialog = new NotesDialog(context, notesDBHelper, chapterId, lessonId, vid, verseArray, lv);
						notesDialog.show();
					}
				}
            });			
		} else {
			viewHolder = (VerseViewHolder) v.getTag();
		}

		// A null item leaves the row view as it is.
		VerseRow verse_item = getItem(position);		
		
		if (verse_item != null) {
			TextView verse = viewHolder.verse;
			ImageView bookmarkTag = viewHolder.bookmarkTag;
			ImageView notesTag =  viewHolder.notesTag;
			if (verse != null) {
				verse.setTypeface(teluguFont);
				verse.setTextColor(defaultPreferences.getInt("textColorPicker", Color.BLACK));
				// Text size preference is in SP; its default value comes from strings.xml.
				verse.setTextSize(TypedValue.COMPLEX_UNIT_SP, Integer.valueOf(defaultPreferences.getString("TextSizePref", context.getString(R.string.defaultTextSize))));				
				// Cleared first because append is used below and a recycled view still holds the
				// previous row's text.
				verse.setText("");				
				
				String number = ""+ verse_item.getVerseId();
                Spannable numberSpan = new SpannableString(number);
                // Only the digits take the verseColorPicker colour, which defaults to magenta; the
                // text after them keeps the view's text colour.
                numberSpan.setSpan(new ForegroundColorSpan(defaultPreferences.getInt("verseColorPicker", Color.MAGENTA)), 0, number.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                verse.append(numberSpan);
                
				// The leading space separates the number from the verse and is what the notes
				// listener splits on.
				String message = " " + Utility.toASCII(context, verse_item.getVerse());
				Utility.setNewLineText(verse, message);
				bookmarkTag.setVisibility(verse_item.isBookmarked() ? View.VISIBLE : View.GONE);
				notesTag.setVisibility(verse_item.isNoted() ? View.VISIBLE : View.GONE);
				// Only the notes-only and both-tags cases change layout rules; rows with just a
				// bookmark or no tags keep their current params.
				if (!verse_item.isBookmarked() && verse_item.isNoted()) {					
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) notesTag.getLayoutParams();
					// Notes tag alone: align it to the right edge
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				} else if (verse_item.isBookmarked() && verse_item.isNoted()) {					
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bookmarkTag.getLayoutParams();
					// Both tags: place the bookmark tag below the verse text
					layoutParams.addRule(RelativeLayout.BELOW, R.id.verseItem);

					layoutParams = (RelativeLayout.LayoutParams) notesTag.getLayoutParams();
					// and release the notes tag from the right edge
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				}
			}
		}
		return v;
	}	
	
	/**
	 * Caches the three child views so findViewById runs once per inflated row.
	 */
	static class VerseViewHolder {
		TextView verse;
		ImageView bookmarkTag;
		ImageView notesTag;		
	}
}
