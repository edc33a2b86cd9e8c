/*
 * Base list screen for saved markers, filled by a cursor adapter that a subclass supplies. Tapping
 * a row writes its chapter, lesson and verse into shared preferences and goes back through the
 * activity. A long press starts a contextual action mode in which taps toggle row checks, and the
 * delete action removes every checked row by id. Subclasses provide the database helper, the
 * adapter and the title. getCursorAdapter must also assign bookmarkDBHelper, which onDestroyView
 * closes.
 */
package com.altalor.booklibrary;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altalor.booklibrary.bookmark.BookmarkDBHelper;
import com.altalor.booklibrary.bookmark.BookmarkData;
import com.altalor.booklibrary.utils.AppConstants;

public abstract class AbstractMarkerFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ActionMode.Callback {

    private ListView listView;
    private CursorAdapter bookmarkListAdapter;
    private String sharedPreferencesKey;
    private ActionMode cabMode;
    private View rootView;
    /**
     * Assigned by the subclass's getCursorAdapter during onCreateView and closed in onDestroyView,
     * so it must be non-null by then.
     */
    protected BookmarkDBHelper bookmarkDBHelper;

    public AbstractMarkerFragment() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bookmarks_layout, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            sharedPreferencesKey = (String) bundle.get(TeluguBibleFragment.SHARED_PREFS_KEY_NAME);
        }
        // Falls back to the activity's local class name, the same preferences name
        // AbstractBookActivity uses, when the argument is absent or empty.
        if (sharedPreferencesKey == null || sharedPreferencesKey.length() <= 0) {
            sharedPreferencesKey = getActivity().getLocalClassName();
        }

        TextView emptyMsg = rootView.findViewById(R.id.list_view_no_bookmarks);
        // Uses the subclass title, for example "No Bookmarks available".
        emptyMsg.setText("No " + getTitle() + " available");
        listView = rootView.findViewById(R.id.listView1);
        listView.setEmptyView(rootView.findViewById(R.id.empty_list_view));

        //for deleting
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemLongClickListener(this);

        bookmarkListAdapter = getCursorAdapter();
        listView.setAdapter(bookmarkListAdapter);
        listView.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the list's cursor and the helper that getCursorAdapter opened for it.
        bookmarkListAdapter.changeCursor(null);
        bookmarkDBHelper.close();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // The adapter returns the cursor moved to the tapped row.
        Cursor cursor = (Cursor) adapterView.getItemAtPosition(pos);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(sharedPreferencesKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor pref = sharedPreferences.edit();
        BookmarkData bookmarkData = BookmarkDBHelper.extractBookmark(cursor);
        pref.putInt(AppConstants.CHAPTER_ID_KEY, bookmarkData.getChapterId());
        pref.putInt(AppConstants.LESSON_ID_KEY, bookmarkData.getLessonId());
        // The verse is stored one lower, as GotoSelectedListener does: verse 10 is saved as 9.
        pref.putInt(AppConstants.VERSE_ID_KEY, bookmarkData.getVerseId() - 1);
        // commit writes synchronously, so the new position is saved before the activity handles
        // Back.
        pref.commit();
        getActivity().onBackPressed();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
        boolean handled = true;

        // While action mode is already active, the press is not consumed.
        if (cabMode != null) {
            handled = false;
        } else {
            listView.setItemChecked(pos, true);
            // Removing the click listener means taps only toggle checks in multiple-choice mode
            // instead of opening a row.
            listView.setOnItemClickListener(null);
            cabMode = getActivity().startActionMode(this);
        }
        return handled;
    }


    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        MenuInflater inflater = actionMode.getMenuInflater();
        inflater.inflate(R.menu.bookmark_context_menu, menu);
        actionMode.setTitle(getTitle());
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returns false because the menu is not changed after creation.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        boolean handled = true;

        SparseBooleanArray checked = listView.getCheckedItemPositions();
        if (menuItem.getItemId() == R.id.bookmark_delete_menu) {
            BookmarkDBHelper bookmarkDBHelper = null;
            try {
                // Uses a separate helper from getDBHelper, closed in finally independently of the
                // field.
                bookmarkDBHelper = getDBHelper();
                for (int i = 0; i < checked.size(); i++) {
                    if (checked.valueAt(i)) {
                        int pos = checked.keyAt(i);
                        // Rows still come from the old cursor, which is swapped only after the
                        // loop, so checked positions stay aligned with ids.
                        Cursor cursor = (Cursor) listView.getAdapter().getItem(pos);
                        long bookMarkId = BookmarkDBHelper.getBookMarkId(cursor);
                        bookmarkDBHelper.deleteBookmark(bookMarkId);
                    }
                }
                Cursor bookmarkCursor = bookmarkDBHelper.getBookmarks();
                // changeCursor closes the old cursor and shows the re-queried list.
                bookmarkListAdapter.changeCursor(bookmarkCursor);
                bookmarkListAdapter.notifyDataSetChanged();
            } finally {
                if (bookmarkDBHelper != null)
                    bookmarkDBHelper.close();
            }
            // Finishing triggers onDestroyActionMode, which clears the checks and restores row
            // clicks.
            actionMode.finish();
        } else {
            handled = false;
        }
        return handled;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        cabMode = null;
        // Unchecks every row so that the next action mode starts empty.
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            listView.setItemChecked(i, false);
        }
        listView.setOnItemClickListener(this);
    }

    abstract public BookmarkDBHelper getDBHelper();

    /**
     * Implementations must assign bookmarkDBHelper, which onDestroyView closes.
     */
    abstract public CursorAdapter getCursorAdapter();

    abstract public String getTitle();
}
