/*
 * Shows one lesson of a chapter as a list of verses in a Telugu font, moves between lessons by
 * swipe, menu or a "Go To" dialog, and acts on checked verses through a contextual action bar. The
 * current chapter, lesson and verse live in a per-screen SharedPreferences file, named by the host
 * activity's class or, for a search launch, by a resource string. onCreateView and onResume read
 * that file, and the navigation paths write it back. Before starting a new LoadChapterTask with a
 * {chapter, lesson, verse} triple, initialize, the dialog and the navigation methods cancel the
 * one already running. Display settings in the default preferences reach initialize through a
 * change listener that is registered in onCreateView and removed in onDestroyView.
 */
package com.altalor.booklibrary;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.altalor.booklibrary.bookmark.BookmarkDBHelper;
import com.altalor.booklibrary.bookmark.BookmarkData;
import com.altalor.booklibrary.history.HistoryDBHelper;
import com.altalor.booklibrary.history.HistoryData;
import com.altalor.booklibrary.notes.NotesDBHelper;
import com.altalor.booklibrary.notes.NotesDialog;
import com.altalor.booklibrary.references.ReferencesFragment;
import com.altalor.booklibrary.utils.AppConstants;
import com.altalor.booklibrary.utils.EngVersesOptionsHandler;
import com.altalor.booklibrary.utils.ParseJson;
import com.altalor.booklibrary.utils.TeluguVerseArrayAdapter;
import com.altalor.booklibrary.utils.Utility;
import com.altalor.booklibrary.utils.VerseRow;
import com.sathish.CommonLib.OnSwipeTouchListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The fragment is its own listener for header clicks, verse clicks, Go To spinner selections and
 * default-preference changes, so all of these callbacks share the fields below.
 */
public class TeluguBibleFragment extends Fragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, SharedPreferences.OnSharedPreferenceChangeListener,
        AdapterView.OnItemSelectedListener {
    public static final String SHARED_PREFS_KEY_NAME = "SHARED_PREFS_KEY";
    /**
     * Name of the preferences file that holds sets of reference strings, each under a key of the
     * form "folder:lesson:verse".
     */
    public static final String REFERENCES_KEY = "sharedPreferencesReferencesKey";
    private BookmarkDBHelper bookmarkDBHelper;
    private HistoryDBHelper historyDBHelper;
    private NotesDBHelper notesDBHelper;
    /**
     * Zero-based index into AbstractBookActivity.chapter_names and folder_names.
     */
    private int chapterId;
    /**
     * One-based lesson number, which defaults to 1. The lesson spinner position is lessonId - 1.
     */
    private int lessonId;
    /**
     * onDestroy stores the first visible list position here. The Go To dialog sets it from the
     * verse spinner and hands verseId - 1 to the loader.
     */
    private int verseId;
    //header
    private TextView header;
    /**
     * Decides which preferences file is used and whether the drawer is disabled while this view
     * exists.
     */
    private boolean isLaunchedFromSearchActivity;
    private View rootView;
    //Load the chapter to listview
    private LoadChapterTask ltask;
    //Actionmode
    private ActionMode mMode;
    /**
     * The Go To dialog. onItemSelected looks up its spinners, so it must exist before those
     * callbacks arrive.
     */
    private Dialog dialog;
    private Typeface teluguFont;
    private ListView lv;
    /**
     * Is false only for the first view built from a given set of search arguments. Every other
     * case leaves it true.
     */
    private boolean isLoaded;
    /**
     * Shared with each LoadChapterTask and with NotesDialog, so reloads refill this same adapter.
     */
    private ArrayAdapter verseArray;
    /**
     * Name of the per-screen preferences file chosen in onCreateView.
     */
    private String sharedPreferencesKey;

    /**
     * Builds the view, reads the saved position, opens the database helpers and starts the first
     * load through initialize.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main, container, false);

        // The cast requires an AppCompatActivity host. The custom title holds the heading TextView
        // that opens the Go To dialog.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.main_title);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.show();

        teluguFont = Utility.getFont(getActivity());
        header = actionBar.getCustomView().findViewById(R.id.heading);
        header.setOnClickListener(this);

        Bundle bundle = getArguments();

        // Without arguments the fragment behaves as a normal, non-search screen.
        if(bundle != null)
            isLaunchedFromSearchActivity = bundle.getBoolean("isLaunchedFromSearchActivity", false);
        else
            isLaunchedFromSearchActivity = false;

        isLoaded = true;
        if (isLaunchedFromSearchActivity) {
            sharedPreferencesKey = getResources().getString(R.string.selectedSearchData);
            // The first creation reads false and then marks the arguments as loaded. A later
            // recreation with the same arguments, such as a return from the back stack, reads
            // true.
            isLoaded = getArguments().getBoolean("isLoaded", false);
            if (!isLoaded) {
                getArguments().putBoolean("isLoaded", true);
            }
            ((AbstractBookActivity) getActivity()).enableDisableDrawer(false);
        } else
            sharedPreferencesKey = getActivity().getLocalClassName();

        lv = rootView.findViewById(R.id.listView1);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(sharedPreferencesKey, Context.MODE_PRIVATE);

        // A fresh file yields chapter 0, lesson 1, verse 0, which is the start of the book.
        chapterId = sharedPreferences.getInt(AppConstants.CHAPTER_ID_KEY, 0);
        lessonId = sharedPreferences.getInt(AppConstants.LESSON_ID_KEY, 1);
        verseId = sharedPreferences.getInt(AppConstants.VERSE_ID_KEY, 0);
        setHeader(header, getActivity(), chapterId, lessonId);
        //Initialize database
        bookmarkDBHelper = new BookmarkDBHelper(getActivity());
        historyDBHelper = new HistoryDBHelper(getActivity());
        notesDBHelper = new NotesDBHelper(getActivity());

        verseArray = new TeluguVerseArrayAdapter(getActivity(), R.layout.verse_item, sharedPreferences, notesDBHelper);
        verseArray.setNotifyOnChange(true);
        // Keeps row children from taking focus, so a row tap reaches onItemClick and toggles its
        // checked state.
        lv.setItemsCanFocus(false);
        lv.setAdapter(verseArray);
        lv.setOnItemClickListener(this);

        //Slide next/previous
        lv.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            @Override
            public void onSwipeLeft() {
                if (mMode != null)
                    mMode.finish();

                gotoNext();
            }

            @Override
            public void onSwipeRight() {
                if (mMode != null)
                    mMode.finish();
                gotoPrev();
            }
        });

        // Start out with a null ActionMode.
        mMode = null;

        // Colours and keep-screen-on are kept in the app's default preferences, separate from the
        // per-screen position file.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
        SharedPreferences.Editor editor = sp.edit();
        // Each sentinel equals the colour written below, so a missing key gets its default, and a
        // stored default is written again unchanged.
        if(sp.getInt("bgcolorPicker", Color.WHITE) == Color.WHITE) {
            editor.putInt("bgcolorPicker", Color.WHITE);
        }

        if(sp.getInt("textColorPicker", Color.BLACK) == Color.BLACK) {
            editor.putInt("textColorPicker", Color.BLACK);
        }
        if(sp.getInt("verseColorPicker", Color.MAGENTA) == Color.MAGENTA) {
            editor.putInt("verseColorPicker", Color.MAGENTA);
        }
        // commit() is synchronous, so the defaults are stored before initialize reads
        // bgcolorPicker.
        editor.commit();
        initialize(sharedPreferences, sp);

        // The listener is registered only after the commit and the first initialize, so those
        // writes never reach onSharedPreferenceChanged.
        sp.registerOnSharedPreferenceChangeListener(this);
        return rootView;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }


    /**
     * Re-reads chapter, lesson and verse from the file rather than trusting the fields, so changes
     * written elsewhere are picked up. It then restarts the load and reapplies the screen
     * settings. The method is synchronized with the navigation and preference callbacks, so two
     * loads cannot be set up at once.
     */
    private synchronized void initialize(SharedPreferences sharedPreferences, SharedPreferences sp) {
        chapterId = sharedPreferences.getInt(AppConstants.CHAPTER_ID_KEY, 0);
        lessonId = sharedPreferences.getInt(AppConstants.LESSON_ID_KEY, 1);
        verseId = sharedPreferences.getInt(AppConstants.VERSE_ID_KEY, 0);

        if (ltask != null)
            ltask.cancel(true);
        // Only the first view created for a search launch passes true, because the arguments are
        // marked as loaded in onCreateView.
        ltask = new LoadChapterTask(getActivity(), verseArray, lv, !isLoaded);
        //Set chapter name to header
        setHeader(header, getActivity(), chapterId, lessonId);
        // The verse value is passed through as the third element of the triple, giving the loader
        // the saved position.
        ltask.execute(new int[][]{{chapterId, lessonId, verseId}});

        LinearLayout ll = rootView.findViewById(R.id.mainLayout);
        // set keep screen ON property
        if (sp.getBoolean("keepScreenOn", false)) {
            ll.setKeepScreenOn(true);
        } else
            ll.setKeepScreenOn(false);

        //set background color
        lv.setBackgroundColor(sp.getInt("bgcolorPicker", Color.WHITE));
    }

    /**
     * Renders the lesson name in the Telugu font. Utility chooses between ASCII and Unicode text.
     */
    public void setHeader(TextView header, Context context, int chapterId, int lessonId) {
        Utility.setTextAsciiOrUnicode(context, teluguFont, header, Utility.getLessonName(context, chapterId, lessonId));
    }

    /**
     * Reloads only when the file's chapter or lesson differs from the fields, for example after
     * another screen saved a new position. A change to the verse alone does not trigger a reload.
     */
    @Override
    public void onResume() {
        super.onResume();
        //Initialize from shared preferences
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(sharedPreferencesKey, Context.MODE_PRIVATE);
        if (chapterId != sharedPreferences.getInt(AppConstants.CHAPTER_ID_KEY, 0) || lessonId != sharedPreferences.getInt(AppConstants.LESSON_ID_KEY, 1)) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
            initialize(sharedPreferences, sp);
        }
    }

    /**
     * Undoes what onCreateView set up: it re-enables the drawer, removes the preference listener
     * and closes the three database helpers.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((AbstractBookActivity) getActivity()).enableDisableDrawer(true);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
        sp.unregisterOnSharedPreferenceChangeListener(this);
        if (historyDBHelper != null)
            historyDBHelper.close();
        if (bookmarkDBHelper != null)
            bookmarkDBHelper.close();
        if (notesDBHelper != null)
            notesDBHelper.close();
    }

    /**
     * Saves the zero-based first visible position as the verse id, so the next initialize passes
     * it back to the loader. apply() writes the file in the background.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(sharedPreferencesKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (lv != null) {
            verseId = lv.getFirstVisiblePosition();
            editor.putInt(AppConstants.VERSE_ID_KEY, verseId);
            editor.apply();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Returns 0 before the view exists. Otherwise it returns the zero-based index of the top
     * visible row.
     */
    public int getCurrentVersePosition() {
        return lv != null ? lv.getFirstVisiblePosition() : 0;
    }

    /**
     * Next and previous reuse the swipe paths. The method returns true for whatever item was
     * picked.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int action = item.getItemId();

        if (action == R.id.menu_next) {
            gotoNext();
        } else if (action == R.id.menu_prev) {
            gotoPrev();
        }
        super.onOptionsItemSelected(item);
        return true;
    }

    /**
     * Builds a fresh Go To dialog each time and dismisses any one still showing. Spinner items are
     * String arrays: the chapter entries are {display name, folder name}, and the lesson entries
     * carry the lesson number at index 2, which both the load button and onItemSelected parse.
     */
    private synchronized void showBrowseDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();

        dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Dialog);
        dialog.setTitle("Go To");

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(sharedPreferencesKey, Context.MODE_PRIVATE);
        dialog.setContentView(R.layout.selectchapter);
        TextView chapterName = dialog.findViewById(R.id.chapterName);
        chapterName.setTypeface(teluguFont);
        chapterName.setText(Utility.toASCII(getActivity(), getResources().getString(R.string.chapter_name)));

        TextView verseName = dialog.findViewById(R.id.verseName);
        verseName.setTypeface(teluguFont);
        verseName.setText(Utility.toASCII(getActivity(), getResources().getString(R.string.verse_name)));

        //Chapters 
        Spinner chapters = dialog.findViewById(R.id.chapters);
        TeluguArrayAdapter adapter = new TeluguArrayAdapter(getActivity(), R.layout.list_item);

        chapters.setAdapter(adapter);

        // The initial spinner selections come from the file, not from the fields.
        final int cid = sharedPreferences.getInt(AppConstants.CHAPTER_ID_KEY, 0);
        final int lid = sharedPreferences.getInt(AppConstants.LESSON_ID_KEY, 1);

        for (int i = 0; i < AbstractBookActivity.chapter_names.length; i++) {
            adapter.add(new String[]{AbstractBookActivity.chapter_names[i], AbstractBookActivity.folder_names[i]});
        }
        chapters.setSelection(cid, true);
        chapters.setOnItemSelectedListener(this);

        //Lessons
        Spinner lessons = Utility.getLessonSpinner(getActivity(), dialog, cid);

        // Converts the one-based lesson to a spinner position. For example, lesson 3 selects
        // position 2.
        lessons.setSelection(lid - 1, true);
        lessons.setOnItemSelectedListener(this);
        // The verse spinner is built for the saved chapter and lesson, with the top visible row
        // passed as the current position.
        Utility.loadVerseAdapter(getActivity(), dialog, AbstractBookActivity.folder_names[cid], lid, lv.getFirstVisiblePosition());

        Button loadChapter = dialog.findViewById(R.id.loadChapter);

        loadChapter.setOnClickListener(new View.OnClickListener() {

            // Keeps the old position for history, then loads the chosen chapter, lesson and verse
            // and saves the chapter and lesson.
            public void onClick(View v) {
                dialog.dismiss();
                //Update Values
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences(sharedPreferencesKey, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                Spinner chapters = dialog.findViewById(R.id.chapters);
                Spinner lessons = dialog.findViewById(R.id.lessons);
                Spinner verses = dialog.findViewById(R.id.verses);

                int cid = chapterId;
                int lid = lessonId;
                // Turns the stored zero-based position into a one-based verse number for the
                // history entry. For example, position 4 is recorded as verse 5.
                int vid = verseId + 1;

                chapterId = chapters.getSelectedItemPosition();
                lessonId = Integer.parseInt(((String[]) lessons.getSelectedItem())[2]);
                // With no verse selected, verseId becomes 0 and the loader receives -1.
                verseId = verses.getSelectedItem() != null ? ((Integer) verses.getSelectedItem()) : 0;

                ltask.cancel(true);
                // Unlike the swipe and menu paths, this load passes the search-launch flag as the
                // fourth argument.
                ltask = new LoadChapterTask(getActivity(), verseArray, lv, isLaunchedFromSearchActivity);
                setHeader(header, getActivity(), chapterId, lessonId);
                ltask.execute(new int[][]{{chapterId, lessonId, verseId - 1}});
                lv.setSelection(0);

                // Only chapter and lesson are written here; the verse is saved by onDestroy.
                editor.putInt(AppConstants.CHAPTER_ID_KEY, chapterId);
                editor.putInt(AppConstants.LESSON_ID_KEY, lessonId);
                editor.commit();
                // A history entry is written when the chapter, lesson or verse number differs from
                // the old position. The old one-based verse is compared with the newly chosen
                // verse number.
                if (cid != chapterId || lid != lessonId || vid != verseId) {
                    historyDBHelper.setHistory(new HistoryData(cid, lid, vid));
                }
            }
        });
        dialog.show();
    }


    /**
     * Advances one lesson and rolls over to lesson 1 of the next chapter. For example, with
     * no_of_lessons[0] = 50, chapter 0 lesson 50 becomes chapter 1 lesson 1. At the last lesson of
     * the last chapter the indices stay put, but the lesson is still reloaded from its top.
     */
    private synchronized void gotoNext() {
        //Update latest history
        int prevChapterId = chapterId;
        int prevLessonID = lessonId;

        if (lessonId >= AbstractBookActivity.no_of_lessons[chapterId]) {
            if (chapterId < (AbstractBookActivity.chapter_names.length - 1)) {
                chapterId++;
                lessonId = 1;
            }
        } else
            lessonId++;

        // History records the lesson being left, at its top visible row plus one, and only when
        // the position actually moved.
        if (prevChapterId != chapterId || prevLessonID != lessonId) {
            historyDBHelper.setHistory(new HistoryData(prevChapterId, prevLessonID, lv.getFirstVisiblePosition() + 1));
        }

        ltask.cancel(true);
        ltask = new LoadChapterTask(getActivity(), verseArray, lv, false);


        setHeader(header, getActivity(), chapterId, lessonId);
        //Start Loading ...
        ltask.execute(new int[][]{{chapterId, lessonId, 0}});
        lv.setSelection(0);

        //Save the state to preferences
        updateIndices(chapterId, lessonId);
    }


    /**
     * Steps back one lesson. From lesson 1 it goes to the last lesson of the previous chapter,
     * taken from no_of_lessons. At chapter 0 lesson 1 the indices stay unchanged and the lesson is
     * reloaded.
     */
    private synchronized void gotoPrev() {
        //Update latest history
        int prevChapterId = chapterId;
        int prevLessonID = lessonId;

        if (lessonId <= 1) {
            if (chapterId != 0) {
                chapterId--;
                lessonId = AbstractBookActivity.no_of_lessons[chapterId];
            }
        } else
            lessonId--;

        if (prevChapterId != chapterId || prevLessonID != lessonId) {
            historyDBHelper.setHistory(new HistoryData(prevChapterId, prevLessonID, lv.getFirstVisiblePosition() + 1));
        }

        ltask.cancel(true);
        ltask = new LoadChapterTask(getActivity(), verseArray, lv, false);

        setHeader(header, getActivity(), chapterId, lessonId);
        //Start Loading ...
        ltask.execute(new int[][]{{chapterId, lessonId, 0}});
        lv.setSelection(0);

        //Save the status
        updateIndices(chapterId, lessonId);
    }

    /**
     * VerseMultiActionModeCallback reads these keys in onActionItemClicked.
     */
    private synchronized void updateIndices(int chapterId, int lessonId) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(sharedPreferencesKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(AppConstants.CHAPTER_ID_KEY, chapterId);
        editor.putInt(AppConstants.LESSON_ID_KEY, lessonId);
        editor.commit();
    }

    @Override
    public void onClick(View v) {
        // Only the action-bar heading registers this fragment as a click listener, so a header
        // click opens the Go To dialog.
        if (v.equals(header)) {
            showBrowseDialog();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // getCheckedItemPositions can keep false entries for rows that were unchecked again. The
        // loop therefore looks for at least one true value instead of using the array size, and it
        // stops at the first one.
        boolean enable = false;
        SparseBooleanArray checkedItems = lv.getCheckedItemPositions();
        for (int i = 0; i < checkedItems.size() && !enable; i++) {
            enable = enable | checkedItems.valueAt(i);
        }
        if (enable) {
            // Start the CAB using the VerseMultiActionModeCallback
            if (mMode == null) {
                mMode = getActivity().startActionMode(new VerseMultiActionModeCallback(
                        getActivity(), getActivity().getSharedPreferences(sharedPreferencesKey, Context.MODE_PRIVATE)));
                mMode.invalidate();
            } else {
                mMode.invalidate();
            }
        } else
            // End the CAB when nothing is checked
            if (mMode != null) mMode.finish();

    }

    /**
     * Callback for the contextual bar over checked verses. Chapter and lesson are read from the
     * per-screen preferences passed in at construction, while the list, the database helpers and
     * mMode come from the enclosing fragment.
     */
    public class VerseMultiActionModeCallback implements ActionMode.Callback {
        private final Context context;
        private final SharedPreferences sharedPreferences;

        public VerseMultiActionModeCallback(Context context,
                                            SharedPreferences sharedPreferences) {
            this.context = context;
            this.sharedPreferences = sharedPreferences;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.context, menu);
            return true;
        }

        /**
         * Builds the title from the one-based verse ids of the checked rows. For example, checking
         * verses 3 and 5 gives "3,5 selected". vid ends as the last checked verse, and with a
         * single selection the bookmark item's icon and title show whether that verse is already
         * bookmarked.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            String title = "";
            SparseBooleanArray checkedItems = lv.getCheckedItemPositions();
            int selCount = 0;
            int vid = 1;
            for (int i = 0; i < checkedItems.size(); i++) {
                int position = checkedItems.keyAt(i);
                if (checkedItems.valueAt(i)) {
                    VerseRow verseItem = (VerseRow) lv.getAdapter().getItem(position);
                    title += verseItem.getVerseId() + ",";
                    selCount++;
                    vid = verseItem.getVerseId();
                }
            }
            MenuItem bookmarkItem = menu.findItem(R.id.bookmark);
            MenuItem refItem = menu.findItem(R.id.references);
            MenuItem notesItem = menu.findItem(R.id.notes);
            MenuItem selectAllItem = menu.findItem(R.id.selectall);
            // Hides the English-verse action when no English text is available.
            if (!AbstractBookActivity.isEngVersesExists)
                menu.findItem(R.id.eng_verse).setVisible(false);

            // Select-all is hidden once every row is checked.
            if (selCount == lv.getCount()) {
                selectAllItem.setVisible(false);
            } else {
                selectAllItem.setVisible(true);
            }

            // Bookmark, notes and references act on one verse, so they are hidden whenever more
            // than one verse is checked.
            if (selCount > 1) {
                bookmarkItem.setVisible(false);
                notesItem.setVisible(false);
                setVisibility(refItem, false);
            } else {
                bookmarkItem.setVisible(true);
                notesItem.setVisible(true);
                setVisibility(refItem, true);

                if (bookmarkDBHelper.isExists(chapterId, lessonId, vid)) {
                    bookmarkItem.setIcon(ContextCompat.getDrawable(context, android.R.drawable.star_big_off));
                    bookmarkItem.setTitle("UnBookmark");
                } else {
                    bookmarkItem.setIcon(ContextCompat.getDrawable(context, android.R.drawable.star_big_on));
                    bookmarkItem.setTitle("Bookmark");
                }
            }

            // Drops the trailing comma. With nothing checked, the title stays empty.
            if (title.length() > 0)
                title = title.substring(0, title.length() - 1) + " selected";

            mode.setTitle(title);

            return true;
        }

        /**
         * References stay hidden whenever isReferencesExists is false, whatever the flag says.
         */
        private void setVisibility(MenuItem refItem, boolean flag) {
            if (!AbstractBookActivity.isReferencesExists)
                refItem.setVisible(false);
            else
                refItem.setVisible(flag);
        }

        /**
         * Collects the checked verses into two parallel lists in list order: messages holds the
         * text and selectedLists the one-based ids. It then builds a heading of the form "lesson
         * name:ids". When the chapter has no lesson names, the heading is "folder(name)
         * lesson:ids" instead. For example, folder F, name N, lesson 3 and verses 1 and 4 give
         * "F(N) 3:1,4\n".
         */
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int chapterId = sharedPreferences.getInt(AppConstants.CHAPTER_ID_KEY, 0);
            int lessonId = sharedPreferences.getInt(AppConstants.LESSON_ID_KEY, 1);
            List<Integer> selectedLists = new ArrayList<Integer>();

            String[] folderNames = Utility.getFolderNames(context);
            String[] chapterNames = Utility.getChapterNames(context);

            String eng_chapter_name = folderNames[chapterId];
            String tel_chapter_name = chapterNames[chapterId];

            String header;

            if (Utility.getLessonNameId(getActivity(), chapterId) > 0)
                header = Utility.getLessonName(getActivity(), chapterId, lessonId) + ":";
            else header = eng_chapter_name + "(" + tel_chapter_name + ") " + lessonId + ":";

            List<String> messages = new ArrayList<String>();
            SparseBooleanArray checkedItems = lv.getCheckedItemPositions();
            for (int i = 0; i < checkedItems.size(); i++) {
                if (checkedItems.valueAt(i)) {
                    int position = checkedItems.keyAt(i);
                    VerseRow verseItem = (VerseRow) lv.getAdapter().getItem(position);
                    header += verseItem.getVerseId() + ",";
                    messages.add(verseItem.getVerse());
                    selectedLists.add(verseItem.getVerseId());
                }
            }
            // The substring removes the comma after the last id. With no checked rows it removes
            // the colon instead.
            header = header.substring(0, header.length() - 1) + "\n";
            StringBuilder body = new StringBuilder();

            int selectedMenuId = item.getItemId();
            boolean handled = false;

            // Share and copy both send the heading followed by the numbered verse text built in
            // updateMessageBody.
            if (selectedMenuId == R.id.share) {
            	body.append(header);
                updateMessageBody(messages, body, selectedLists);
            	com.sathish.CommonLib.Utility.launchShareIntent(context, header, body.toString());
                mode.finish(); // Action picked, so close the CAB
                handled = true;
            }
            else if (selectedMenuId == R.id.copy) {
            	body.append(header);
                updateMessageBody(messages, body, selectedLists);
            	com.sathish.CommonLib.Utility.copyToClipBoard(context, header, body.toString());
                // Action picked, so close the CAB
                mode.finish();
                Toast.makeText(getActivity().getApplicationContext(), header + " Copied to Clipboard.",
                        Toast.LENGTH_LONG).show();
                handled = true;
            }
            else if (selectedMenuId == R.id.eng_verse) {
                Dialog dialog = new Dialog(context, android.R.style.Theme_Holo_Dialog);
                // Android requires window features to be requested before setContentView, and the
                // custom title is set only after the content view exists.
                dialog.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
                dialog.setContentView(R.layout.eng_verses_dialog);
                dialog.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.engverses_dialog_title);

                TextView dtitle = dialog.findViewById(R.id.eng_verses_dialog_title);
                List<String> selectedVerses = new ArrayList<String>();
                try {
                    dtitle.setText(AbstractBookActivity.folder_names[chapterId] + ":" + lessonId);

                    ListView engVersesList = dialog.findViewById(R.id.eng_verses_list);
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);

                    // The English file for a lesson is ENG_FOLDER_PREFIX/folder/lesson.json. Entry
                    // i holds verse i + 1.
                    List<String> jsonArray = new ParseJson(context, AppConstants.ENG_FOLDER_PREFIX + File.separator + AbstractBookActivity.folder_names[chapterId] + File.separator + lessonId + ".json").getVerses();

                    // If reading the file throws, a message is shown instead of the dialog.
                    for (int i = 0; i < jsonArray.size(); i++) {
                        // Keeps only the checked verses. For example, selected ids [2, 5] take
                        // entries 1 and 4 and list them as "2) ..." and "5) ...".
                        if (selectedLists.contains(i + 1)) {
                            String verse = jsonArray.get(i);
                            arrayAdapter.add((i + 1) + ") " + verse);
                            selectedVerses.add(verse);
                        }
                    }
                    engVersesList.setAdapter(arrayAdapter);
                    arrayAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    com.sathish.CommonLib.Utility.showMessageDialog(context, "Not Available", "English verses not available for " + dtitle.getText());
                    return true;
                }
                dialog.show();

                // One handler serves the share, copy and close buttons and receives the label and
                // the chosen English verses.
                EngVersesOptionsHandler clickOptionsHandler = new EngVersesOptionsHandler(dialog, getActivity(), AbstractBookActivity.folder_names[chapterId] + ":" + lessonId, selectedVerses);
                // set the custom buttons
                ImageButton shareBtn = dialog.findViewById(R.id.eng_verses_dialog_share);

                shareBtn.setOnClickListener(clickOptionsHandler);

                ImageButton copyBtn = dialog.findViewById(R.id.eng_verses_dialog_copy);

                copyBtn.setOnClickListener(clickOptionsHandler);

                Button closeDialog = dialog.findViewById(R.id.eng_verses_close);

                closeDialog.setOnClickListener(clickOptionsHandler);

                handled = true;

            } else if (selectedMenuId == R.id.bookmark) {
                // Toggles the bookmark for a single checked verse, then reloads the lesson at the
                // top visible row. The bar closes even when no toggle happened.
                if (selectedLists.size() == 1) {
                    int vid = selectedLists.get(0);

                    if (!bookmarkDBHelper.isExists(chapterId, lessonId, vid)) {
                        BookmarkData bookmarkData = new BookmarkData(
                                messages.get(0), chapterId, lessonId, vid);
                        bookmarkDBHelper.setBookmark(bookmarkData);
                    } else {
                        bookmarkDBHelper.unsetBookmark(chapterId, lessonId, vid);
                    }
                    //Reload Verses to refresh star icons
                    new LoadChapterTask(context, verseArray, lv, false).execute(new int[][]{{chapterId, lessonId, lv.getFirstVisiblePosition()}});
                }
                // Action picked, so close the CAB
                mode.finish();
                handled = true;
            } else if (selectedMenuId == R.id.references) {
                // References are looked up under "folder:lesson:verse". If found, the references
                // screen replaces the frame and is added to the back stack, and the bar closes. If
                // not, a message is shown and the bar stays open.
                if (selectedLists.size() == 1) {
                    int vid = selectedLists.get(0);
                    verseId = vid;
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences(REFERENCES_KEY, Context.MODE_PRIVATE);
                    String refKey = AbstractBookActivity.folder_names[chapterId] + ":" + lessonId + ":" + vid;
                    Set<String> references = sharedPreferences.getStringSet(refKey, null);

                    if (references != null) {
                        Bundle params = new Bundle();
                        params.putStringArrayList("references", new ArrayList<String>(references));

                        Fragment fragment = new ReferencesFragment();
                        fragment.setArguments(params);
                        getFragmentManager().beginTransaction().addToBackStack(null)
                                .replace(R.id.frame_container, fragment).commit();
                        mode.finish();
                    } else {
                        com.sathish.CommonLib.Utility.showMessageDialog(context, "Not Available", "References not available for " + refKey);
                    }
                }
                handled = true;
            } else if (selectedMenuId == R.id.selectall) {
                // Checks every row and then calls onPrepareActionMode directly, so the title lists
                // all ids and select-all hides itself.
                int count = lv.getAdapter().getCount();
                for (int i = 0; i < count; i++) {
                    lv.setItemChecked(i, true);
                }
                onPrepareActionMode(mode, mode.getMenu());
                handled = true;
            }
            else if(selectedMenuId == R.id.notes) {
                // Uses the first checked verse; this item is visible only when a single verse is
                // checked.
                int vid = selectedLists.get(0);
                new NotesDialog(context, notesDBHelper, chapterId, lessonId, vid, verseArray, lv).show();
                handled = true;
            }

            return handled;
        }

        /**
         * Appends each verse as "\n<id>." followed by its text. The regex matches a literal
         * backslash followed by n in the verse text, and the pieces are joined with nothing
         * between them. For example, verse 7 stored as "a\nb" with a literal backslash becomes
         * "\n7.ab".
         */
        private void updateMessageBody(List<String> messages, StringBuilder body, List<Integer> selectedLists) {
            for (int i = 0; i < messages.size(); i++) {
                String[] lines = messages.get(i).split("\\\\n");
                body.append("\n").append(selectedLists.get(i)).append('.');
                for (String line : lines) {
                    body.append(line);
                }
            }
        }

        /**
         * Unchecks every row when the bar closes. mMode is cleared only if it still refers to this
         * bar, so a newer bar is never lost.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                lv.setItemChecked(i, false);
            }
            if (mode == mMode) {
                mMode = null;
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // For a chapter change, the chapter index is found by matching the chosen display name.
        // The lesson spinner is then rebuilt for that chapter, and the verses are reloaded for
        // lesson 1 starting at position 0.
        if (parent.getId() == R.id.chapters) {
            for (int i = 0; i < AbstractBookActivity.chapter_names.length; i++) {
                String[] val = (String[]) parent.getItemAtPosition(pos);
                if (AbstractBookActivity.chapter_names[i].equals(val[0])) {
                    Utility.getLessonSpinner(getActivity(), dialog, i);
                    Utility.loadVerseAdapter(getActivity(), dialog, AbstractBookActivity.folder_names[i], 1, 0);
                }
            }
        } else if (parent.getId() == R.id.lessons) {
            // For a lesson change, the folder comes from index 1 of the chapter selection and the
            // lesson number from index 2 of the lesson item.
            String[] lessons = (String[]) parent.getItemAtPosition(pos);

            Spinner chapters = dialog.findViewById(R.id.chapters);
            String[] cval = (String[]) chapters.getSelectedItem();
            Utility.loadVerseAdapter(getActivity(), dialog, cval[1], Integer.parseInt(lessons[2]), 0);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Any change to any key of the default preferences reruns initialize. This reloads the current
     * lesson from the file and reapplies keep-screen-on and the background colour.
     */
    @Override
    public synchronized void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        //Initialize from shared preferences
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(sharedPreferencesKey, Context.MODE_PRIVATE);
        initialize(sharedPreferences, sp);
    }
}
