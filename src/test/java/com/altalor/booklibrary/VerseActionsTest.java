/*
 * Checks verse selection in the reading list. Tapping rows starts an action mode whose title lists
 * the chosen verse numbers, and its items copy, share, bookmark or annotate those verses. Later
 * tests follow bookmarks and notes to their drawer screens and back, checking row marks, list
 * contents and the notes database. Positions passed to tap are zero-based rows, so tapping rows 2
 * and 3 gives the title "3,4 selected".
 */
package com.altalor.booklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altalor.booklibrary.notes.NotesDBHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class VerseActionsTest extends AppTestBase {

    /**
     * Throws a NullPointerException if nothing has been copied, because the primary clip is then
     * absent.
     */
    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Copy ends the action mode, so the later tap on row 0 starts a fresh selection. The clip puts
     * the header and the verse numbers before the numbered verses, and the toast repeats that
     * header.
     */
    @Test
    public void selectCopyAndShareVerses() throws Exception {
        start();
        ListView verses = list(activity);
        tap(verses, 2);
        tap(verses, 3);
        assertEquals("3,4 selected", actionMode().getTitle().toString());
        action(R.id.copy);
        assertEquals("ఉదయ స్తుతి:3,4\n\n3.యేసు నామము మధురము\n4.వెలుగై నా దారిని చూపుము", clipboard());
        assertEquals("ఉదయ స్తుతి:3,4\n Copied to Clipboard.", ShadowToast.getTextOfLatestToast());
        assertNull(actionMode());

        tap(verses, 0);
        action(R.id.selectall);
        assertEquals("1,2,3,4 selected", actionMode().getTitle().toString());
        // Select all hides its own item once every verse is chosen.
        assertFalse(actionMode().getMenu().findItem(R.id.selectall).isVisible());
        action(R.id.share);
        // Share goes through a chooser, and the text is read from the intent wrapped inside it;
        // only its end, the fourth verse, is checked.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n4.వెలుగై నా దారిని చూపుము"));
    }

    /**
     * Bookmark, notes and references show for one chosen verse and hide for two, while select all
     * stays visible. Tapping a chosen row unselects it, and unselecting the last row ends the
     * action mode.
     */
    @Test
    public void singleVerseItemsShowOnlyForOneVerse() throws Exception {
        start();
        tap(list(activity), 3);
        Menu menu = actionMode().getMenu();
        assertTrue(menu.findItem(R.id.bookmark).isVisible());
        assertTrue(menu.findItem(R.id.notes).isVisible());
        assertTrue(menu.findItem(R.id.references).isVisible());
        assertTrue(menu.findItem(R.id.eng_verse).isVisible());
        tap(list(activity), 1);
        assertFalse(menu.findItem(R.id.bookmark).isVisible());
        assertFalse(menu.findItem(R.id.notes).isVisible());
        assertFalse(menu.findItem(R.id.references).isVisible());
        assertTrue(menu.findItem(R.id.selectall).isVisible());
        tap(list(activity), 1);
        tap(list(activity), 3);
        assertNull(actionMode());
    }

    /**
     * getChildAt counts on-screen children, which match adapter positions only while the list is
     * scrolled to the top.
     */
    private View row(int position, int id) {
        return list(activity).getChildAt(position).findViewById(id);
    }

    /**
     * One verse is bookmarked in each of two chapters, and the one bookmarked second is expected
     * first in the Bookmarks list. Tapping a bookmark opens its chapter in the reading view.
     */
    @Test
    public void bookmarkToggleAndTheBookmarksScreen() throws Exception {
        start();
        tap(list(activity), 2);
        assertEquals("Bookmark", actionMode().getMenu().findItem(R.id.bookmark).getTitle().toString());
        action(R.id.bookmark);
        assertEquals(View.VISIBLE, row(2, R.id.bookmarkTag).getVisibility());
        assertEquals(View.GONE, row(1, R.id.bookmarkTag).getVisibility());

        shadowOf(activity).clickMenuItem(R.id.menu_next);
        idle();
        tap(list(activity), 1);
        action(R.id.bookmark);
        drawer("Bookmarks");
        ListView bookmarks = list(activity);
        assertEquals(Arrays.asList("సంధ్యా గీతము:12:2", "ఉదయ స్తుతి:3"), rows(bookmarks, R.id.Header));
        assertEquals("యేసు నామము మధురము", rows(bookmarks, R.id.filteredVerse).get(1));
        tap(bookmarks, 1);
        assertEquals("ఉదయ స్తుతి", header());

        // a second Bookmark on the same verse removes it
        tap(list(activity), 2);
        assertEquals("UnBookmark", actionMode().getMenu().findItem(R.id.bookmark).getTitle().toString());
        action(R.id.bookmark);
        assertEquals(View.GONE, row(2, R.id.bookmarkTag).getVisibility());

        // long press, then Delete removes the checked rows
        drawer("Bookmarks");
        bookmarks = list(activity);
        assertEquals(1, bookmarks.getCount());
        // The listener is called directly instead of simulating a gesture, which makes the delete
        // item available for the row at position 0.
        bookmarks.getOnItemLongClickListener().onItemLongClick(bookmarks, bookmarks.getChildAt(0), 0, 0);
        activity.getWindow().getDecorView().findViewById(R.id.bookmark_delete_menu).performClick();
        idle();
        assertEquals(0, bookmarks.getCount());
        assertEquals("No Bookmarks available", ((TextView) activity.findViewById(R.id.list_view_no_bookmarks)).getText().toString());
        activity.onBackPressed();
        idle();
        assertTrue(screen() instanceof TeluguBibleFragment);
    }

    /**
     * Save stays disabled until the box has text. Clicking the row's note mark reopens the saved
     * text, and saving again replaces it, so the Notes screen holds a single row. Removing the
     * note clears both the mark and the stored note under (0, 1, 2), the key for row 1, verse 2.
     */
    @Test
    public void notesSaveEditRemoveAndTheNotesScreen() throws Exception {
        start();
        tap(list(activity), 1);
        action(R.id.notes);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText box = dialog.findViewById(R.id.notesTextBox);
        assertFalse(dialog.findViewById(R.id.saveNotesButton).isEnabled());
        box.setText("ఉదయపు ప్రార్థన");
        assertTrue(dialog.findViewById(R.id.saveNotesButton).isEnabled());
        dialog.findViewById(R.id.saveNotesButton).performClick();
        idle();
        assertEquals("Note saved for verse:2", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, row(1, R.id.notesTag).getVisibility());

        // the row's mark reopens the note for editing
        row(1, R.id.notesTag).performClick();
        dialog = ShadowDialog.getLatestDialog();
        box = dialog.findViewById(R.id.notesTextBox);
        assertEquals("ఉదయపు ప్రార్థన", box.getText().toString());
        box.setText("సాయంత్రపు ప్రార్థన");
        dialog.findViewById(R.id.saveNotesButton).performClick();
        idle();

        drawer("Notes");
        ListView notes = list(activity);
        assertEquals(Arrays.asList("ఉదయ స్తుతి:2"), rows(notes, R.id.Header));
        assertEquals(Arrays.asList("సాయంత్రపు ప్రార్థన"), rows(notes, R.id.filteredVerse));
        tap(notes, 0);
        row(1, R.id.notesTag).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.removeNotesButton).performClick();
        idle();
        assertEquals(View.GONE, row(1, R.id.notesTag).getVisibility());
        assertNull(new NotesDBHelper(context).getData(0, 1, 2));
    }

    /**
     * Remove on a verse with no note only closes the dialog: nothing is stored for the chapter and
     * no toast appears, whereas saving shows one.
     */
    @Test
    public void removeOnlyTakesANoteThatExisted() throws Exception {
        start();
        tap(list(activity), 2);
        action(R.id.notes);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.removeNotesButton).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(0, new NotesDBHelper(context).getBookmarkVerseIds(0, 1).size());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
