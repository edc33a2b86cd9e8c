/*
 * Base activity for a book reader with a navigation drawer. onCreate loads the chapter, folder and
 * lesson tables into static fields and reads a stored remove-ads flag; when the flag is not set,
 * it starts in-app billing setup. displayView maps each drawer title to a screen fragment, keeping
 * at most one non-home screen on the back stack, or opens the Go To dialog or the purchase flow.
 * The Go To dialog's spinners report to onItemSelected, and its button saves chapter, lesson and
 * verse before recommitting the first drawer screen. One preferences file, named by
 * getLocalClassName, holds both the remove-ads flag and the reading position.
 */
package com.altalor.booklibrary;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.altalor.booklibrary.billing.IabException;
import com.altalor.booklibrary.billing.IabHelper;
import com.altalor.booklibrary.billing.IabResult;
import com.altalor.booklibrary.billing.Inventory;
import com.altalor.booklibrary.billing.Purchase;
import com.altalor.booklibrary.history.HistoryDBHelper;
import com.altalor.booklibrary.history.HistoryData;
import com.altalor.booklibrary.utils.AppConstants;
import com.altalor.booklibrary.utils.Utility;
import com.sathish.CommonLib.AbstractTabCompatActivity;

import java.util.Collections;

/**
 * navMenuTitles, mDrawerList, mDrawerLayout and enableAds used below are inherited from
 * AbstractTabCompatActivity.
 */
public abstract class AbstractBookActivity extends AbstractTabCompatActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Public static and refilled on every onCreate; index i of folder_names and chapter_names
     * describes the same chapter, as showBrowseDialog pairs them into one spinner item.
     */
    public static String[] folder_names;
    public static String[] chapter_names;
    public static int[] no_of_lessons;
    public static boolean isReferencesExists;
    public static boolean isEngVersesExists;
    /**
     * PRODUCT_ID is the single in-app product queried and bought; REMOVE_ADS is the preference key
     * recording that it is owned.
     */
    private static final String PRODUCT_ID = "remove_ads";
    private static final String REMOVE_ADS = "RemoveAds";
    /**
     * Stays null when the flag was already stored or the helper constructor threw, and is reset to
     * null in onDestroy; displayView and onActivityResult check for null before using it.
     */
    private IabHelper mHelper;

    /**
     * The screen last chosen by displayView; comparing it with the previous value decides whether
     * a transaction is committed.
     */
    private Fragment fragment;
    private Typeface teluguFont;
    /**
     * The current Go To dialog; onItemSelected and GotoSelectedListener find the spinners through
     * this field, so it must be set before either runs.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        teluguFont = Utility.getFont(this);
        folder_names = Utility.getFolderNames(this);
        chapter_names = Utility.getChapterNames(this);
        no_of_lessons = getResources().getIntArray(R.array.no_of_lessons);
        isReferencesExists = Utility.checkIfReferencesExist(this);
        isEngVersesExists = Utility.checkIfEngVersesExist(this);

        // enable ads only if remove_ads is not purchased
        SharedPreferences sharedPreferences = getSharedPreferences(this.getLocalClassName(), Context.MODE_PRIVATE);
        // Once true, the flag is never set back to false in this class, so later launches skip
        // billing setup entirely.
        boolean removeAds = sharedPreferences.getBoolean(REMOVE_ADS, false);
        if (removeAds)
            enableAds(savedInstanceState, false);
        else {
            try {
                // Ads are turned on before the asynchronous ownership check; the setup callback
                // turns them off only if the product proves to be owned.
                enableAds(savedInstanceState, true);
                String key = getResources().getString(R.string.base64EncodedPublicKey);
                mHelper = new IabHelper(this, key);
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        // Ownership is checked with a fresh inventory query. If the query fails,
                        // it returns false and ads stay on.
                        if (getPurchaseStatus(PRODUCT_ID)) {
                            enableAds(null, false);
                        }
                    }

                });
            } catch (Exception ex) {
                // Any exception here is only logged, and ads remain enabled.
                Log.e(getClass().getSimpleName(), "Error fetching inapp details", ex);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mHelper != null) mHelper.dispose();
        } catch (Exception ex) {
            Log.i(getClass().getSimpleName(), "Error failed to close inapp helper", ex);
        }
        // Clearing the field makes later onActivityResult and Remove Ads calls skip billing.
        mHelper = null;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added, so the options menu stays empty.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Pass on the activity result to the helper for handling
        if (mHelper != null && !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // Only results the billing helper does not claim reach the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Lets the search fragment handle the back key first.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays true for other keys and when the shown fragment is not a SearchFragment. When
        // myOnKeyDown returns false, super is skipped and the key is reported as consumed.
        boolean processKey = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager fm = getFragmentManager();
            Fragment localFragment = fm.findFragmentById(R.id.frame_container);
            if (localFragment instanceof SearchFragment) {
                processKey = ((SearchFragment) localFragment).myOnKeyDown(keyCode, event);
            }
        }
        return processKey ? super.onKeyDown(keyCode, event) : true;
    }

    public void resetActionBar() {
        // Turns off any custom action-bar view and shows the plain title; each non-home screen
        // calls this before it is created.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.show();
    }

    /**
     * Pops one entry when a non-home screen is current. For example, from home open Bookmarks
     * (stack: bookmarks), then Search: bookmarks is popped and search is added, so the stack again
     * holds one entry.
     */
    private void popBackStackIfNotHome() {

        if (!(fragment instanceof TeluguBibleFragment)) {
            getFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * Runs a blocking inventory query for the one product. When it is owned, the flag is committed
     * so the next onCreate skips billing, and the method returns true. A product that is not
     * owned, or an IabException, yields false.
     */
    private boolean getPurchaseStatus(String productId) {
        try {
            Inventory inv = mHelper.queryInventory(true, Collections.singletonList(productId));
            if (inv.hasPurchase(productId)) {
                SharedPreferences sharedPreferences = getSharedPreferences(this.getLocalClassName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor pref = sharedPreferences.edit();
                pref.putBoolean(REMOVE_ADS, true);
                pref.commit();
                return true;
            }
        } catch (IabException ex) {
            Log.w(getClass().getSimpleName(), "Failed to read purchase status", ex);
        }
        return false;
    }

    @Override
    public synchronized void displayView(int position) {
        // update the main content by replacing fragments

        String title = navMenuTitles[position];
        // Go To and Remove Ads keep the current screen: only a new fragment is committed.
        Fragment shown = fragment;

        if (title.equalsIgnoreCase("home")) {
            if (fragment != null && !(fragment instanceof TeluguBibleFragment)) {
                // Clears the whole back stack, including its first entry, so home ends up with
                // nothing beneath it.
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            // A new instance is made even when home is already shown, so fragment always differs
            // from shown and the home screen is always recommitted.
            fragment = new TeluguBibleFragment();
        } else if (title.equalsIgnoreCase("bookmarks")) {
            popBackStackIfNotHome();
            resetActionBar();
            fragment = new BookmarkFragment();
        } else if (title.equalsIgnoreCase("search")) {
            popBackStackIfNotHome();
            resetActionBar();
            fragment = new SearchFragment();
        } else if (title.equalsIgnoreCase("history")) {
            popBackStackIfNotHome();
            resetActionBar();
            fragment = new HistoryFragment();
        } else if (title.equalsIgnoreCase("settings")) {
            popBackStackIfNotHome();
            resetActionBar();
            fragment = new Preferences();
        } else if (title.equalsIgnoreCase("notes")) {
            popBackStackIfNotHome();
            resetActionBar();
            fragment = new NotesFragment();
        } else if (title.equalsIgnoreCase("go to")) {
            showBrowseDialog();
        } else if (title.equalsIgnoreCase("Remove Ads") && mHelper != null) {
            try {
                // flagEndAsync is called on the helper before the purchase flow is launched with
                // request code 10001. That result comes back through onActivityResult to the
                // helper.
                mHelper.flagEndAsync();
                mHelper.launchPurchaseFlow(this, PRODUCT_ID, 10001, new IabHelper.OnIabPurchaseFinishedListener() {
                    public void onIabPurchaseFinished(IabResult result,
                                                      Purchase info) {

                        if (result.isFailure()) {
                            Log.w(getClass().getSimpleName(), "Error purchasing: "
                                    + result);
                            Toast.makeText(getApplicationContext(), "Error purchasing: " + result, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Ownership is confirmed by re-querying inventory rather than from info;
                        // success stores the flag and turns ads off.
                        if (getPurchaseStatus(PRODUCT_ID)) {
                            enableAds(null, false);
                        }
                    }
                });
            } catch (Exception ex) {
                Log.e(getClass().getSimpleName(), "Error: Failed to fetch details from server", ex);
                Toast.makeText(getApplicationContext(), "Failed to fetch details from server", Toast.LENGTH_LONG).show();
            }
        }

        // Go To and Remove Ads leave fragment equal to shown, so only the screen-changing titles
        // reach this block.
        if (fragment != null && fragment != shown) {
            FragmentManager fragmentManager = getFragmentManager();
            // Position 0 replaces the screen without a back-stack entry, and other positions add
            // one. Together with popBackStackIfNotHome, Back from any non-home screen returns to
            // home.
            if (position == 0) {
                fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
            } else {
                fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.frame_container, fragment).commit();
            }

            // update selected item and title, then close the drawer
            mDrawerList.setItemChecked(position, true);
            mDrawerList.setSelection(position);
            setTitle(navMenuTitles[position]);
        }

        // The drawer closes for every title, including ones that commit nothing.
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    public synchronized void showBrowseDialog() {
        // Any earlier dialog is dismissed so that the field tracks only one open dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new Dialog(this, android.R.style.Theme_Holo_Dialog);
        dialog.setTitle("Go To");
        SharedPreferences sharedPreferences = getSharedPreferences(this.getLocalClassName(), Context.MODE_PRIVATE);
        dialog.setContentView(R.layout.selectchapter);

        TextView chapterName = dialog.findViewById(R.id.chapterName);
        chapterName.setTypeface(teluguFont);
        chapterName.setText(Utility.toASCII(this, getResources().getString(R.string.chapter_name)));
        TextView verseName = dialog.findViewById(R.id.verseName);
        verseName.setTypeface(teluguFont);
        verseName.setText(Utility.toASCII(this, getResources().getString(R.string.verse_name)));

        Spinner chapters = dialog.findViewById(R.id.chapters);
        TeluguArrayAdapter adapter = new TeluguArrayAdapter(this, R.layout.list_item);

        chapters.setAdapter(adapter);

        // The defaults are chapter 0 and lesson 1. Lesson ids are 1-based, hence the lid - 1
        // below: saved lesson 3 selects spinner index 2.
        int cid = sharedPreferences.getInt(AppConstants.CHAPTER_ID_KEY, 0);
        int lid = sharedPreferences.getInt(AppConstants.LESSON_ID_KEY, 1);

        for (int i = 0; i < chapter_names.length; i++) {
            // Each item is {chapter name, folder name}; onItemSelected matches on element 0 and
            // reads the folder from element 1.
            adapter.add(new String[]{chapter_names[i], folder_names[i]});
        }
        // The saved chapter id is used directly as a spinner position, because items are added in
        // chapter_names order.
        chapters.setSelection(cid, true);
        Spinner lessons = Utility.getLessonSpinner(this, dialog, cid);
        lessons.setSelection(lid - 1, true);
        lessons.setOnItemSelectedListener(this);

        Fragment localFragment = getFragmentManager().findFragmentById(R.id.frame_container);

        // Defaults to verse 1 when the home reading screen is not the one shown.
        int currentVerse = 1;
        if (localFragment instanceof TeluguBibleFragment) {
            TeluguBibleFragment fragment = (TeluguBibleFragment) localFragment;
            currentVerse = fragment.getCurrentVersePosition();
        }

        Utility.loadVerseAdapter(this, dialog, folder_names[cid], lid, currentVerse);
        chapters.setOnItemSelectedListener(this);

        Button loadChapter = dialog.findViewById(R.id.loadChapter);
        // The listener keeps the opening position with the verse shifted by one, so a
        // getCurrentVersePosition of 4 becomes vid 5. onClick compares this to the selected verse.
        loadChapter.setOnClickListener(new GotoSelectedListener(this, cid, lid, currentVerse + 1));

        dialog.show();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // A chapter change reloads lessons for the matched chapter and verses for lesson 1. A
        // lesson change reloads verses from the selected chapter's folder, cval[1], parsing
        // element 2 of the lesson item, its position, as its number.
        if (parent.getId() == R.id.chapters) {
            // Every chapter whose name equals the selected item's name triggers a reload of both
            // spinners.
            for (int i = 0; i < chapter_names.length; i++) {
                String[] val = (String[]) parent.getItemAtPosition(pos);
                if (chapter_names[i].equals(val[0])) {
                    Utility.getLessonSpinner(this, dialog, i);
                    // After a chapter change, the verse list is rebuilt for lesson 1, with 0 as
                    // the last argument.
                    Utility.loadVerseAdapter(this, dialog, folder_names[i], 1, 0);
                }
            }
        } else if (parent.getId() == R.id.lessons) {
            String[] lessons = (String[]) parent.getItemAtPosition(pos);
            Spinner chapters = dialog.findViewById(R.id.chapters);
            String[] cval = (String[]) chapters.getSelectedItem();
            Utility.loadVerseAdapter(this, dialog, cval[1], Integer.parseInt(lessons[2]), 0);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * A non-static inner class, so it reads the activity's dialog field and preferences. The
     * constructor arguments record the position when the dialog was opened, for the history entry.
     */
    class GotoSelectedListener implements View.OnClickListener {

        private final int cid;
        private final int lid;
        private final int vid;
        /**
         * A new history helper is created each time the dialog opens.
         */
        private final HistoryDBHelper historyDBHelper;

        public GotoSelectedListener(Context context, int cid, int lid, int currentVerse) {
            this.cid = cid;
            this.lid = lid;
            this.vid = currentVerse;
            historyDBHelper = new HistoryDBHelper(context);
        }

        @Override
        public void onClick(View view) {
            // The dialog is dismissed first; its spinners are still read from the dismissed
            // dialog's views.
            dialog.dismiss();
            SharedPreferences sharedPreferences = getSharedPreferences(AbstractBookActivity.this.getLocalClassName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor pref = sharedPreferences.edit();
            Spinner chapters = dialog.findViewById(R.id.chapters);
            Spinner lessons = dialog.findViewById(R.id.lessons);
            Spinner verses = dialog.findViewById(R.id.verses);
            // The spinner position serves as the chapter id, the same mapping showBrowseDialog
            // uses when restoring it.
            int cid = chapters.getSelectedItemPosition();
            String[] selectedItem = (String[]) lessons.getSelectedItem();
            // The lesson number is parsed from element 2 of the selected lesson item.
            int lid = Integer.parseInt(selectedItem[2]);
            // Verse items are Integers, and no selection gives 0.
            int vid = verses.getSelectedItem() != null ? (Integer) verses.getSelectedItem() : 0;
            pref.putInt(AppConstants.CHAPTER_ID_KEY, cid);
            pref.putInt(AppConstants.LESSON_ID_KEY, lid);
            // The verse is stored one lower, as AbstractMarkerFragment also does: selected verse 7
            // is saved as 6, and no selection saves -1.
            pref.putInt(AppConstants.VERSE_ID_KEY, vid - 1);
            // commit writes synchronously, so the values are saved before displayView runs.
            pref.commit();
            // The opening position goes into history only when chapter, lesson or verse changed;
            // reopening and confirming the same place adds nothing.
            if (this.cid != cid || this.lid != lid || this.vid != vid) {
                historyDBHelper.setHistory(new HistoryData(this.cid, this.lid, this.vid));
            }
            // Recommits the first drawer screen and closes the drawer.
            displayView(0);
        }
    }

}
