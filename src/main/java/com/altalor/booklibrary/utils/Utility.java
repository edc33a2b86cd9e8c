/*
 * Static helpers shared by the reading screens. They combine ids, load the font, convert unicode
 * text to the font's ASCII form according to the language string resource, look up chapter, lesson
 * and verse-count arrays by resource name, fill the lesson and verse spinners of dialogs, and
 * check for asset folders. Lesson arrays are found by the name lesson_names_N, where N is the
 * 1-based chapter index, and an entry may hold a "name||id" pair.
 */
package com.altalor.booklibrary.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.util.TypedValue;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.altalor.booklibrary.AbstractBookActivity;
import com.altalor.booklibrary.R;
import com.altalor.booklibrary.TeluguArrayAdapter;
import com.sathish.CommonLib.Encoder;
import com.sathish.CommonLib.KnEncoder;

public class Utility {

	private Utility()
	{
	}
	
	/**
	 * Packs the three ids in decimal, e.g. chapter 2, lesson 3, verse 4 gives 203004. Results stay
	 * distinct only while verseId is below 1000 and lessonId below 100.
	 */
	public static int calculateId(int chapterId, int lessonId, int verseId)
	{
		return 100000 * chapterId + 1000 * lessonId + verseId;
	}
	
	public static Typeface getFont(Context context)
	{
		// Builds a new Typeface from the asset named by R.string.fontFile on every call.
		return Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.fontFile));
	}
	
	/**
	 * Converts unicode text to the ASCII form used by the font of the app's language.
	 * @param context
	 * @param unicodeStr
	 * @return
	 */
	public static String toASCII(Context context, String unicodeStr)
	{
		String language = context.getResources().getString(R.string.language);
		
		// The comparison ignores case; only "kannada" uses KnEncoder, and "telugu" and every other
		// value use Encoder.
		return language.equalsIgnoreCase("telugu") ? Encoder.ConvertToASCII(unicodeStr) :language.equalsIgnoreCase("kannada") ? KnEncoder.ConvertToASCII(unicodeStr) : Encoder.ConvertToASCII(unicodeStr); 
	}
		
	public static String[] getFolderNames(Context context)
	{
		return context.getResources().getStringArray(R.array.folder_names);		
	}
	
	public static String[] getChapterNames(Context context)
	{
		String[] chapterNames = context.getResources().getStringArray(R.array.chapter_names);

		// Empty only when the chapter_names array has no entries.
		if (chapterNames.length <= 0) {
			// fall back to the folder names when no chapter names are defined
			chapterNames = getFolderNames(context);
		}
		return chapterNames;
	}
	
    /**
     * Fills the verses spinner of the dialog for the given chapter and lesson,
     * or hides the verses layout when the chapter has no verse counts.
     * @param context
     * @param dialog
     * @param chapterName
     * @param lessonId
     * @param verseSelection
     */
    public static void loadVerseAdapter(Context context, Dialog dialog, String chapterName, int lessonId, int verseSelection) {
        // Now load the verses based on the lesson
        ArrayAdapter<Integer> verse_adapter = new ArrayAdapter<>(
                context, android.R.layout.simple_spinner_item);
        Spinner verses = dialog.findViewById(R.id.verses);
        // The array name comes from the chapter name with spaces turned to underscores, e.g. "Book
        // One" gives "no_verses_Book_One"; getIdentifier returns 0 when no such array exists.
        int rid = context.getResources().getIdentifier("no_verses_" + chapterName.replaceAll(" ", "_"), "array", context.getPackageName());
        if (rid > 0) {
	        int[] verses_list = context.getResources().getIntArray(rid);        
	        // lessonId is 1-based, so entry lessonId - 1 holds that lesson's verse count; a count
	        // of 5 fills the spinner with 1 to 5. A lessonId past the array's end throws.
	        for (int j = 0; j < verses_list[lessonId - 1]; j++) {
	            verse_adapter.add(j + 1);
	        }

	        verse_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        verses.setAdapter(verse_adapter);
	        // verseSelection is a 0-based spinner position, so 0 leaves the default first item
	        // selected.
	        if (verseSelection > 0) {
	        	verses.setSelection(verseSelection);
	        }                
        } else {
        	// Without a verse-count array the verses row is hidden and the spinner never gets this
        	// adapter.
        	dialog.findViewById(R.id.verses_layout).setVisibility(android.view.View.GONE);
        	verses.setSelection(verseSelection);
        }
    }

    public static int getLessonNameId(Context context, int selectedChapterIndex)
    {
    	// selectedChapterIndex is 0-based, so index 0 looks up lesson_names_1.
    	return context.getResources().getIdentifier(
                "lesson_names_" + (selectedChapterIndex + 1), "array", context.getPackageName());
    }


    public static String getLessonName(Context context, int chapterID, int lessonID) {
        int rid = getLessonNameId(context, chapterID);
        String[] lessonNames;
        if (rid > 0) {
            lessonNames = context.getResources().getStringArray(rid);
            // lessonID is 1-based. A blank entry or too short an array falls back to the chapter
            // name plus the number, e.g. lesson 3 of a chapter gives "<chapter name> 3"; otherwise
            // "||" in the entry becomes a space.
            if (lessonNames.length >= lessonID && !lessonNames[lessonID - 1].isEmpty()) {
                return lessonNames[lessonID - 1].replaceAll("\\|\\|", " ");
            }
        }

        // chapter_names is indexed by the 0-based chapterID.
        return AbstractBookActivity.chapter_names[chapterID] + " " + lessonID;

    }

	public static String getLessonNameOrChapterName(Context context, int chapterID, int lessonID) {
		int rid = getLessonNameId(context, chapterID);
		String[] lessonNames;
		if (rid > 0) {
			lessonNames = context.getResources().getStringArray(rid);
			if (lessonNames.length >= lessonID && !lessonNames[lessonID - 1].isEmpty()) {
				// Unlike getLessonName, "||" becomes ":" here and the fallback is the bare chapter
				// name without a lesson number.
				return lessonNames[lessonID - 1].replaceAll("\\|\\|", ":");
			}
		}

		return AbstractBookActivity.chapter_names[chapterID];

	}

    public static Spinner getLessonSpinner(Context context, Dialog dialog, int cid) {

        Spinner lessons = dialog.findViewById(R.id.lessons);
        int rid = getLessonNameId(context, cid);
        TeluguArrayAdapter lesson_adapter = new TeluguArrayAdapter(context, R.layout.list_item);
        if (rid > 0) {
            String[] lessonNames = context.getResources().getStringArray(rid);
            for (int i = 0; i < lessonNames.length; i++) {
                // Each item is {display name, id, 1-based position}; the third entry "Name||7"
                // gives {"Name", "7", "3"}, while an entry without the "||" separator uses its
                // position as the id.
                String[] vals = lessonNames[i].split("\\|\\|");
                String id = Integer.toString(i + 1);
                if (vals.length == 2) {
                    id = vals[1];
                }

                lesson_adapter.add(new String[]{vals[0], id, Integer.toString(i + 1)});
            }
        } else {
            // With no lesson array, no_of_lessons[cid] items with blank names are added, numbered
            // from 1.
            for (int i = 0; i < AbstractBookActivity.no_of_lessons[cid]; i++) {
                lesson_adapter.add(new String[]{"", Integer.toString(i + 1), Integer.toString(i + 1)});
            }

        }
        lesson_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lessons.setAdapter(lesson_adapter);
        return lessons;
    }

	public static boolean checkIfReferencesExist(Context context)
	{
		return checkIfAssetExists(context, AppConstants.REFERENCES);
	}

	/**
	 * Splits the message on literal "\n" markers and appends each part on its own line.
	 * @param verse
	 * @param message
     */
	public static void setNewLineText(TextView verse, String message) {
		// As a regex this constant matches a backslash followed by n, so the split is on the
		// two-character marker, not on real newline characters.
		String[] lines = message.split(AppConstants.NEW_LINE_CHARACTER);
		for (int i = 0; i < lines.length; i++) {
			// A newline goes only between parts, so "a\nb" with a literal marker appends "a", a
			// line break and "b"; text without a marker is appended unchanged.
			if (i == lines.length - 1) {
				verse.append(lines[i]);
			} else {
				verse.append(lines[i] + "\n");
			}
		}
	}

	private static boolean checkIfAssetExists(Context context, String dir) {
		boolean assetsExists = false;
	    try {
			final AssetManager assets = context.getAssets();
			// An absent folder yields an empty listing, and any exception also counts as absent.
			String[] entries = assets.list(dir);
			if (entries != null && entries.length > 0) {
				assetsExists = true;
			}
		} catch (Exception e) {

		}

		return assetsExists;
	}

	public static void setTextAsciiOrUnicode(Context context, Typeface typeFace, TextView textView, String unicodeStr) {
		if (unicodeStr.length() > 0) {
			// Decides by the first non-blank char. 'A' to 'z' (letters, plus [ \ ] ^ _ ` between
			// them) are shown as-is in the default font at 20sp. Anything else is converted and
			// shown in the given font at 34sp. Empty input leaves the view unchanged.
			int firstChar = unicodeStr.trim().charAt(0);
			if (firstChar >= 'A' && firstChar <= 'z') {
				textView.setText(unicodeStr);
				textView.setTypeface(null);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			} else {
				textView.setTypeface(typeFace);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
				textView.setText(Utility.toASCII(context, unicodeStr));
			}
		}
	}

	public static boolean checkIfEngVersesExist(Context context)
	{
		return checkIfAssetExists(context, AppConstants.ENG_FOLDER_PREFIX);
	}

	@SuppressWarnings("deprecation")
	public static String fromHtml(String source) {
		String result;
		// From Android N on the legacy mode flag is passed; earlier versions use the one-argument
		// form. Both return only the text with markup removed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			result = Html.fromHtml(source,Html.FROM_HTML_MODE_LEGACY).toString();
		} else {
			result = Html.fromHtml(source).toString();
		}
		return result;
	}

}
