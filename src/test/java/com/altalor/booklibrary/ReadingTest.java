/*
 * Robolectric tests of the reading view. The first start shows the first lesson, the drawer and
 * the banner. Swipes and the next and previous menu items move between lessons, across chapters,
 * and stop at both ends of the book. Go To dialogs jump to a chosen place. The history table
 * records each place left. Each test starts the launcher activity through AppTestBase and checks
 * the header, the verse rows or the history rows.
 */
package com.altalor.booklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.altalor.booklibrary.history.HistoryDBHelper;
import com.altalor.booklibrary.history.HistoryData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class ReadingTest extends AppTestBase {

    @Test
    public void startOpensTheFirstLessonWithItsPallaviFirst() {
        start();
        assertEquals("ఉదయ స్తుతి", header());
        assertEquals(Arrays.asList("1 ఉదయమున నిన్ను స్తుతించెదను ప్రభువా",
                "2 నీ కృప నాకు చాలును\nనీ ప్రేమ నన్ను నడిపించును", "3 యేసు నామము మధురము",
                "4 వెలుగై నా దారిని చూపుము"), verses());
        assertTrue(screen() instanceof TeluguBibleFragment);
        assertEquals(Arrays.asList("Home", "Go To", "Search", "Bookmarks", "Notes", "History", "Settings", "Remove Ads"),
                rows(activity.findViewById(com.sathish.CommonLib.R.id.list_slidermenu), 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }

    /**
     * Sends down, move and up events along y = 100 within 40 ms, so the list gets a horizontal
     * fling. Going from 400 to 50 is a 350-pixel leftward move, which these tests expect to
     * advance one lesson. idle then lets the new lesson load.
     */
    private void swipe(float fromX, float toX) {
        ListView list = list(activity);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
        idle();
    }

    @Test
    public void swipeAndMenuMoveALessonAndRememberThePlace() {
        start();
        // A leftward swipe advances one lesson, as menu_next does; the rightward swipe below goes
        // back one.
        swipe(400, 50);
        assertEquals("సంధ్యా గీతము 12", header());
        assertEquals("1 సాయంకాలమున నిన్ను పాడెదను", verses().get(0));
        shadowOf(activity).clickMenuItem(R.id.menu_next);
        idle();
        assertEquals("కృతజ్ఞత", header());
        swipe(50, 400);
        assertEquals("సంధ్యా గీతము 12", header());

        // the place left is in history, newest first; the next start opens the saved place
        drawer("History");
        // Each move records the place it leaves: lesson 1, then 2, then 3, each at verse 1. Newest
        // first, that reads 3, 2, 1.
        assertEquals(Arrays.asList("Praise:3:1", "Praise:2:1", "Praise:1:1"), rows(list(activity), R.id.Header));
        // After a full pause, stop and destroy and a fresh start, nothing carries over in memory,
        // so only saved state can bring back lesson 2.
        controller.pause().stop().destroy();
        start();
        assertEquals("సంధ్యా గీతము 12", header());
    }

    @Test
    public void nextCrossesChaptersAndStopsAtTheEndsOfTheBook() {
        start();
        // Previous on the very first lesson stays put, so the header is unchanged.
        shadowOf(activity).clickMenuItem(R.id.menu_prev);
        idle();
        assertEquals("ఉదయ స్తుతి", header());
        // Three nexts pass through the three lessons of Praise and cross into lesson 1 of Prayer.
        for (int i = 0; i < 3; i++) {
            shadowOf(activity).clickMenuItem(R.id.menu_next);
            idle();
        }
        assertEquals("ప్రార్థన 1", header());
        assertEquals("1 ప్రార్థన ఆలకించుము దేవా", verses().get(0));
        // Prayer has two lessons, so the second of these nexts is a stay at lesson 2.
        for (int i = 0; i < 2; i++) {
            shadowOf(activity).clickMenuItem(R.id.menu_next);
            idle();
        }
        assertEquals("ప్రార్థన 2", header());
        // Both clicks are made before a single idle. They still apply in turn, from Prayer 2 back
        // across the chapter boundary to Praise lesson 3.
        shadowOf(activity).clickMenuItem(R.id.menu_prev);
        shadowOf(activity).clickMenuItem(R.id.menu_prev);
        idle();
        assertEquals("కృతజ్ఞత", header());
        // four moves forward and two back; the two stays wrote nothing
        assertEquals(6, new HistoryDBHelper(context).getTotalCount());
    }

    /**
     * Sets the chapter, lesson and verse spinners by zero-based index, in that order, then presses
     * loadChapter. The idle after each selection lets the next spinner fill for the new choice
     * before it is set.
     */
    private void goTo(Dialog dialog, int chapter, int lesson, int verse) {
        ((Spinner) dialog.findViewById(R.id.chapters)).setSelection(chapter);
        idle();
        ((Spinner) dialog.findViewById(R.id.lessons)).setSelection(lesson);
        idle();
        ((Spinner) dialog.findViewById(R.id.verses)).setSelection(verse);
        idle();
        dialog.findViewById(R.id.loadChapter).performClick();
        idle();
    }

    @Test
    public void goToFromTheHeaderAndFromTheDrawer() {
        start();
        activity.findViewById(R.id.heading).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner lessons = dialog.findViewById(R.id.lessons);
        Spinner verses = dialog.findViewById(R.id.verses);
        // Praise has three lessons, and choosing the second one fills the verse spinner with its
        // three verses.
        assertEquals(3, lessons.getCount());
        // the lesson with song number 12 is the second, of three rows
        lessons.setSelection(1);
        idle();
        assertEquals(3, verses.getCount());
        // Chapter index 1, lesson index 1 and verse index 2 select Prayer, lesson 2, verse 3.
        goTo(dialog, 1, 1, 2);
        assertEquals("ప్రార్థన 2", header());

        drawer("Go To");
        dialog = ShadowDialog.getLatestDialog();
        // The dialog opened from the drawer starts on the current chapter, Prayer, which has two
        // lessons.
        assertEquals(2, ((Spinner) dialog.findViewById(R.id.lessons)).getCount());
        goTo(dialog, 0, 1, 0);
        assertEquals("సంధ్యా గీతము 12", header());
        drawer("History");
        // Only the two jumps are recorded, newest first, each as the place it left at verse 1.
        assertEquals(Arrays.asList("Prayer:2:1", "Praise:1:1"), rows(list(activity), R.id.Header));
    }

    @Test
    public void historyTapOpensThatPlace() {
        // A history row for chapter index 1, lesson 2, verse 3 is written before start; the list
        // shows it as Prayer:2:3.
        new HistoryDBHelper(context).setHistory(new HistoryData(1, 2, 3));
        start();
        drawer("History");
        ListView history = list(activity);
        assertEquals(Arrays.asList("Prayer:2:3"), rows(history, R.id.Header));
        assertEquals("ప్రార్థన", ((TextView) history.getChildAt(0).findViewById(R.id.tel_header)).getText().toString());
        tap(history, 0);
        assertTrue(screen() instanceof TeluguBibleFragment);
        assertEquals("ప్రార్థన 2", header());
        // The tapped place's verse 3 is saved as verseId 2 in the activity's preferences.
        assertEquals(2, activity.getSharedPreferences(activity.getLocalClassName(), 0).getInt("verseId", 0));
    }

    @Test
    public void aReusedRowWithoutADescriptionShowsOnlyItsName() {
        // A row passed back in as the reused view must be rebound. An empty description leaves
        // only the name, after a leading space.
        TeluguArrayAdapter adapter = new TeluguArrayAdapter(context, R.layout.list_item);
        adapter.add(new String[]{"ఉదయ స్తుతి", ""});
        View row = adapter.getView(0, null, null);
        assertEquals(" ఉదయ స్తుతి", ((TextView) adapter.getView(0, row, null)).getText().toString());
    }

    @Test
    public void historyKeepsAboutTwoHundred() {
        HistoryDBHelper history = new HistoryDBHelper(context);
        // Makes 205 inserts. Any count from 190 to 200 passes, so trimming may remove several rows
        // at once.
        for (int i = 0; i < 205; i++) {
            history.setHistory(new HistoryData(0, 1, i + 1));
        }
        assertTrue(history.getTotalCount() <= 200);
        assertTrue(history.getTotalCount() >= 190);
    }
}
