/*
 * Background task that reads one or more chapter JSON assets, collects their opening text and
 * verses as strings, and fills the given adapter with numbered VerseRow items marked by bookmark
 * and note ids. A modal progress dialog runs from onPreExecute until onPostExecute or onCancelled
 * dismisses it. While reading, it may also parse a tab-separated references asset into a separate
 * preferences store once per chapter. Fields written in doInBackground (error, bookmark and note
 * lists, verseNo) are read afterwards on the UI thread in onPostExecute.
 */
package com.altalor.booklibrary;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.altalor.booklibrary.bookmark.BookmarkDBHelper;
import com.altalor.booklibrary.notes.NotesDBHelper;
import com.altalor.booklibrary.utils.AppConstants;
import com.altalor.booklibrary.utils.ParseJson;
import com.altalor.booklibrary.utils.Utility;
import com.altalor.booklibrary.utils.VerseRow;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

public class LoadChapterTask extends AsyncTask<int[], Void, List<String>> {

    private final Context context;
    private final ArrayAdapter verseArray;
    private final ListView lv;
    private final String[] folderNames;
    private final boolean toHighLightVerse;
    private int verseNo = 1;
    private ProgressDialog pd;
    private Exception error;
    private List<Integer> bookmarkList;
    private List<Integer> notesIdList;

    public LoadChapterTask(final Context context, final ArrayAdapter verseArray, final ListView lv,
            final boolean toHighLightVerse) {
        this.context = context;
        this.verseArray = verseArray;
        this.lv = lv;
        this.toHighLightVerse = toHighLightVerse;
        // Resolved once here; each input's first element is an index into this array.
        this.folderNames = context.getResources().getStringArray(R.array.folder_names);
    }

    @Override
    protected void onPreExecute() {
        pd = new ProgressDialog(context);
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.setMessage("Loading..");
        pd.show();
    }

    @Override
    protected List<String> doInBackground(final int[]... values) {
        error = null;
        List<String> verseRows = new ArrayList<>();
        // Each int array is {folder index, file number, verse position}; for example {2, 5, 3}
        // reads FOLDER_PREFIX/folderNames[2]/5.json and later selects position 3. Each array
        // replaces bookmarkList, notesIdList and verseNo, so with several arrays the last one's
        // values apply to all rows.
        for (int[] value : values) {
            try {
                ParseJson parseJson = new ParseJson(context, AppConstants.FOLDER_PREFIX + File.separator + folderNames[value[0]]
                        + File.separator + value[1] + ".json");
                String pallavi = parseJson.getPallavi();
                // The optional opening text goes first, so it becomes row 1 and shifts every verse
                // down one index.
                if (pallavi != null && pallavi.length() > 0) {
                    verseRows.add(pallavi);
                }
                List<String> jsonArray = parseJson.getVerses();
                if (jsonArray != null) {
                    verseRows.addAll(jsonArray);
                }

                BookmarkDBHelper bookmarkDBHelper = new BookmarkDBHelper(context);
                bookmarkList = bookmarkDBHelper.getBookmarkVerseIds(value[0], value[1]);
                NotesDBHelper notesDBHelper = new NotesDBHelper(context);
                notesIdList = notesDBHelper.getBookmarkVerseIds(value[0], value[1]);
                verseNo = value[2];
                if (AbstractBookActivity.isReferencesExists) {
                    buildReferences(context, folderNames[value[0]]);
                }
            } catch (Exception e) {
                // The loop continues after a failure; a recorded exception makes onPostExecute
                // show a toast instead of loading any of the collected rows.
                error = e;
            }
        }
        return verseRows;
    }

    @Override
    protected void onCancelled() {
        try {
            if (pd != null) {
                pd.dismiss();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPostExecute(List<String> verseRows) {
        try {
            if (error == null) {
                // An empty result leaves the adapter's current rows untouched.
                if (verseRows != null && verseRows.size() > 0) {
                    loadChapterNodes(verseRows, verseNo);
                }
            } else {
                Toast toast = Toast.makeText(context, "Error Loading:" + error.getMessage(), Toast.LENGTH_LONG);
                toast.show();
            }
        } catch (Exception e) {
            Toast toast = Toast.makeText(context, "Error Loading:" + e.getMessage(), Toast.LENGTH_LONG);
            toast.show();
        }
        // The dialog is dismissed in its own try, so it closes even when loading or the toast
        // throws.
        try {
            if (pd != null) {
                pd.dismiss();
            }
        } catch (Exception e) {
        }
    }

    private void loadChapterNodes(final List<String> verseRows, final int verseNo) throws JSONException {
        // Rows are numbered from 1, so bookmark and note ids are compared against this 1-based
        // index, while list positions remain 0-based.
        int index = 1;
        // Clearing first makes the adapter hold only this chapter's rows.
        verseArray.clear();
        for (int i = 0; i < verseRows.size(); i++) {
            VerseRow verseRow = new VerseRow(index, Utility.fromHtml(verseRows.get(i)));
            if (bookmarkList != null && bookmarkList.contains(index)) {
                verseRow.setBookmarked(true);
            }
            if (notesIdList != null && notesIdList.contains(index)) {
                verseRow.setNoted(true);
            }
            verseArray.add(verseRow);
            index++;
        }
        lv.setSelection(verseNo);
        if (toHighLightVerse) {
            // Simulates a tap on the selected position, passing the adapter's item id for it, so
            // the list's click handling runs as if the user chose it.
            lv.performItemClick(lv, verseNo, lv.getAdapter().getItemId(verseNo));
        }
    }

    /**
     * Generate the Reference data and cache it
     */
    private void buildReferences( Context context, String chapterName) {
        SharedPreferences sp = context.getSharedPreferences(TeluguBibleFragment.REFERENCES_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = sp.edit();
        // A per-chapter flag in the references store skips the parse once it has succeeded.
        if (!sp.getBoolean(AppConstants.REF_TO_CACHE + chapterName, false)) {
            Log.v("Building references", chapterName);
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(
                        new InputStreamReader(context.getAssets().open(AppConstants.REFERENCES + File.separator + chapterName + ".txt")));
                String mLine;
                while ((mLine = reader.readLine()) != null) {
                    // Each line must split into exactly two parts around the literal marker: a
                    // key, and a comma-separated list of references stored as a string set under
                    // that key; lines of any other shape are skipped and duplicate references
                    // collapse in the set.
                    String[] line = mLine.split("<TAB>");
                    if (line.length == 2) {
                        String[] refs = line[1].split(",");
                        Set<String> verseIds = null;
                        if (refs.length >= 0) {
                            verseIds = new HashSet<String>();
                            for (String s : refs) {
                                verseIds.add(s);
                            }
                        }
                        if (verseIds != null) {
                            prefEditor.putStringSet(line[0], verseIds);
                        }
                    }
                }
                // The done flag is written only after the whole file is read, so a failed read
                // leaves it unset and the next load tries again.
                prefEditor.putBoolean(AppConstants.REF_TO_CACHE + chapterName, true);
                prefEditor.commit();
            } catch (IOException e) {
                Log.w("Reference error", chapterName + " " + e.getMessage());
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

}
