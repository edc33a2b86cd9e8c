/*
 * Robolectric tests of the search screen and its on-screen Telugu keyboard. Key codes are fed
 * straight to the screen's keyboard listener. Searches list matching verses with the word in bold,
 * and opening one locks the drawer and keeps the home place apart. The chapter dialog and check
 * boxes narrow the search. Search history lists found words and refills the box. Help opens a
 * separate activity. Results are checked by their chapter:lesson:verse headers.
 */
package com.altalor.booklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altalor.booklibrary.search.history.SearchHistoryDBHelper;
import com.altalor.booklibrary.search.history.SearchHistoryData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class SearchTest extends AppTestBase {

    private static final String YESU = "యేసు";

    private KeyboardView keyboard() {
        return activity.findViewById(R.id.keyboardView);
    }

    /**
     * Calls the screen's onKey directly for each code, bypassing the KeyboardView. As these tests
     * use them, -5 deletes, 10 runs the search, -1 switches layouts and -3 hides the keyboard.
     */
    private void keys(int... codes) {
        for (int code : codes) {
            ((KeyboardView.OnKeyboardActionListener) screen()).onKey(code, new int[]{code});
        }
        idle();
    }

    /**
     * Each code point becomes one key press, so a word is typed letter by letter and sign by sign.
     */
    private void type(String text) {
        keys(text.codePoints().toArray());
    }

    private String box() {
        return ((EditText) activity.findViewById(R.id.editText)).getText().toString();
    }

    private void search(String word) {
        // Six deletes clear any earlier word, which is enough for the words used here: the longer
        // one is six chars.
        keys(-5, -5, -5, -5, -5, -5);
        type(word);
        keys(10);
    }

    private void check(int id, boolean checked) {
        ((CheckBox) activity.findViewById(id)).setChecked(checked);
    }

    private String emptyMessage() {
        return ((TextView) activity.findViewById(R.id.list_view_no_messages)).getText().toString();
    }

    @Test
    public void searchFindsAVerseAndOpensItInSearchMode() {
        start();
        // Moving to lesson 2 first lets the end of the test show that the home place survives
        // opening a result.
        shadowOf(activity).clickMenuItem(R.id.menu_next);
        idle();
        drawer("Search");
        search(YESU);
        ListView results = list(activity);
        assertEquals(Arrays.asList("Praise:1:3", "Praise:3:3", "Prayer:2:4"), rows(results, R.id.Header));
        TextView verse = results.getChildAt(0).findViewById(R.id.filteredVerse);
        Spanned text = (Spanned) verse.getText();
        StyleSpan bold = text.getSpans(0, text.length(), StyleSpan.class)[0];
        assertEquals("యేసు నామము మధురము", text.toString());
        // The bold span covers exactly the searched word, from 0 to its four chars.
        assertEquals(0, text.getSpanStart(bold));
        assertEquals(YESU.length(), text.getSpanEnd(bold));

        tap(results, 2);
        assertTrue(screen() instanceof TeluguBibleFragment);
        assertEquals("ప్రార్థన 2", header());
        // The third result is Prayer lesson 2 verse 4, checked at position 3.
        assertTrue(list(activity).isItemChecked(3));
        assertEquals("4 యేసు నామమున అడుగుచున్నాను", verses().get(3));
        DrawerLayout drawer = activity.findViewById(com.sathish.CommonLib.R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
        // the home place is kept apart from the search's place
        assertEquals(2, activity.getSharedPreferences(activity.getLocalClassName(), 0).getInt("lessonID", 0));
    }

    @Test
    public void keyboardRulesShiftBackspaceAndBack() {
        start();
        drawer("Search");
        // A vowel sign with no letter before it leaves the box empty.
        keys(0x0C47);
        assertEquals("", box());
        type("యే");
        // After యే, a second vowel sign, 0x0C41, adds nothing, but the space is typed.
        keys(0x0C41, 32);
        assertEquals("యే ", box());
        // Two deletes remove the space and then the vowel sign, leaving య.
        keys(-5, -5);
        assertEquals("య", box());
        KeyboardView keyboard = keyboard();
        Object letters = keyboard.getKeyboard();
        // Shift swaps in another keyboard, and a second shift brings back the very same letters
        // keyboard object.
        keys(-1);
        assertFalse(letters == keyboard.getKeyboard());
        keys(-1);
        assertTrue(letters == keyboard.getKeyboard());
        activity.findViewById(R.id.text_clear_button).performClick();
        assertEquals("", box());

        // -3 hides the keyboard, and tapping the edit box shows it again.
        keys(-3);
        assertEquals(View.INVISIBLE, keyboard.getVisibility());
        activity.findViewById(R.id.editText).performClick();
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        // Back hides the keyboard first, then leaves the screen
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.INVISIBLE, keyboard.getVisibility());
        assertTrue(screen() instanceof SearchFragment);
        activity.onBackPressed();
        idle();
        assertTrue(screen() instanceof TeluguBibleFragment);
    }

    @Test
    public void filterDialogAndCheckBoxesChooseTheChapters() {
        start();
        drawer("Search");
        search("నిన్ను");
        assertEquals(0, list(activity).getCount());
        assertEquals("No Verses found", emptyMessage());

        activity.findViewById(R.id.list_of_chapter_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(12345)).setChecked(false);
        dialog.findViewById(R.id.ok_list_of_chapters).performClick();
        assertFalse(((CheckBox) activity.findViewById(R.id.old_testament_check)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.current_chapter_check)).isChecked());
        search(YESU);
        assertEquals(Arrays.asList("Prayer:2:4"), rows(list(activity), R.id.Header));

        // The current chapter box alone limits the search to Praise, the chapter being read.
        check(R.id.current_chapter_check, true);
        search(YESU);
        assertEquals(Arrays.asList("Praise:1:3", "Praise:3:3"), rows(list(activity), R.id.Header));

        check(R.id.current_chapter_check, false);
        search(YESU);
        // With no box ticked, the search gives a message instead of results.
        assertEquals("Choose atleast one chapter to Search.", emptyMessage());
        check(R.id.old_testament_check, true);
        search(YESU);
        // old_testament alone brings back all three verses.
        assertEquals(3, list(activity).getCount());
    }

    @Test
    public void searchHistoryListsFoundWordsAndFillsTheBox() {
        start();
        drawer("Search");
        search("నిన్ను");
        search(YESU);
        // Four deletes clear the word, and -3 hides the keyboard before history is opened.
        keys(-5, -5, -5, -5, -3);
        shadowOf(activity).clickMenuItem(R.id.search_menu_history);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView history = dialog.findViewById(R.id.listView1);
        // Only the word that found verses is listed, shown after a leading space.
        assertEquals(Arrays.asList(" " + YESU), rows(history, R.id.Header));
        tap(history, 0);
        assertEquals(YESU, box());
        assertEquals(View.VISIBLE, keyboard().getVisibility());
        // 0x0C02 is appended to the refilled word, and 10 then runs the search.
        keys(0x0C02, 10);
        assertEquals(YESU + "ం", box());
    }

    @Test
    public void searchHistoryKeepsAboutTwoHundred() {
        SearchHistoryDBHelper history = new SearchHistoryDBHelper(context);
        for (int i = 0; i < 205; i++) {
            // Times and words differ on every insert, so each one adds a new row.
            history.setHistory(new SearchHistoryData(1_700_000_000_000L + i, "w" + i));
        }
        assertTrue(history.getTotalCount() <= 200);
        assertTrue(history.getTotalCount() >= 190);
    }

    @Test
    public void helpOpensTheTypingHelpAndUpClosesIt() {
        start();
        drawer("Search");
        activity.findViewById(R.id.help).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // Robolectric only records the started intent, so the help activity is built from it by
        // hand.
        ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class, help).setup();
        HelpActivity helpActivity = controller.get();
        assertEquals("టైపింగ్ సహాయం", ((TextView) helpActivity.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("ఆవు ", ((TextView) helpActivity.findViewById(R.id.example1)).getText().toString());
        assertEquals(View.VISIBLE, helpActivity.findViewById(R.id.adView).getVisibility());
        // Up, as android.R.id.home, finishes the help activity.
        shadowOf(helpActivity).clickMenuItem(android.R.id.home);
        assertTrue(helpActivity.isFinishing());
    }
}
