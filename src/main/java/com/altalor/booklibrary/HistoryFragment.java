/*
 * Lists saved history entries from a database cursor, and on a tap stores the chosen entry's
 * chapter, lesson and verse in the hosting activity's preferences, then navigates back. The helper
 * and cursor are opened in onCreateView and released in onDestroyView, so both fields hold live
 * resources only while the view exists.
 */
package com.altalor.booklibrary;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.altalor.booklibrary.history.HistoryCursorAdapter;
import com.altalor.booklibrary.history.HistoryDBHelper;
import com.altalor.booklibrary.history.HistoryData;
import com.altalor.booklibrary.utils.AppConstants;

public class HistoryFragment extends Fragment implements AdapterView.OnItemClickListener {

    private View rootView;
    private HistoryDBHelper historyDBHelper;
    private CursorAdapter cursorAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.history_layout, container, false);
        ListView listView = rootView.findViewById(R.id.listView1);
        // The empty view is shown by the ListView itself whenever the adapter has no rows.
        listView.setEmptyView(rootView.findViewById(R.id.empty_list_view));
        historyDBHelper = new HistoryDBHelper(getActivity());
        Cursor historyCursor = historyDBHelper.getHistory();
        cursorAdapter = new HistoryCursorAdapter(getActivity(), R.layout.history_list_item,
                historyCursor);
        listView.setAdapter(cursorAdapter);
        listView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the cursor lets CursorAdapter close it before the helper closes the database
        // beneath it.
        cursorAdapter.changeCursor(null);
        historyDBHelper.close();
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int pos, long id) {
        //Get database cursor
        Cursor c = (Cursor) adapter.getItemAtPosition(pos);
        // The preferences file is named after the activity's local class name, so the values land
        // in that activity's own store.
        SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getLocalClassName(),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = sp.edit();
        HistoryData historyData = HistoryDBHelper.extractVerse(c);
        prefEditor.putInt(AppConstants.CHAPTER_ID_KEY, historyData.getChapterId());
        prefEditor.putInt(AppConstants.LESSON_ID_KEY, historyData.getLessonId());
        // The stored verse is one less than the history entry's verse id; for example, a saved
        // verse id of 5 is written as 4.
        prefEditor.putInt(AppConstants.VERSE_ID_KEY, historyData.getVerseId() - 1);
        // commit writes synchronously, so the values are on disk before back navigation starts.
        prefEditor.commit();
        getActivity().onBackPressed();
    }

}
