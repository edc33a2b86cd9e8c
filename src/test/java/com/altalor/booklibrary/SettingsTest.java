/*
 * Drives the settings screen and checks its effects: colour, screen-on and text-size choices must
 * show in the reading view after going back, and each clear entry must empty only its own
 * database, and only when its dialog is confirmed. Helpers open the screen from the drawer, find a
 * colour palette anywhere in the latest dialog's view tree, and find a preference by its shown
 * title. Each click is followed by idle() so queued work finishes before the next dialog is read
 * or a result asserted.
 */
package com.altalor.booklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altalor.booklibrary.bookmark.BookmarkDBHelper;
import com.altalor.booklibrary.bookmark.BookmarkData;
import com.altalor.booklibrary.history.HistoryDBHelper;
import com.altalor.booklibrary.history.HistoryData;
import com.altalor.booklibrary.notes.NotesDBHelper;
import com.thebluealliance.spectrum.SpectrumPalette;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTestBase {

    /**
     * The cast throws a ClassCastException if the drawer entry did not leave a Preferences screen
     * showing.
     */
    private PreferenceScreen settings() {
        drawer("Settings");
        return ((Preferences) screen()).getPreferenceScreen();
    }

    /**
     * Depth-first search that returns the first SpectrumPalette in child order, or null when there
     * is none; a plain View that is not a palette fails the instanceof test, so the loop does not
     * run for it.
     */
    private static SpectrumPalette palette(View view) {
        if (view instanceof SpectrumPalette) {
            return (SpectrumPalette) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SpectrumPalette found = palette(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Opens the keyed preference's dialog and taps the swatch at position inside the palette's
     * first child; a missing key or palette ends in a NullPointerException, which fails the test.
     */
    private void pickColour(PreferenceScreen screen, String key, int position) {
        screen.findPreference(key).performClick(screen);
        idle();
        SpectrumPalette palette = palette(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        ((ViewGroup) palette.getChildAt(0)).getChildAt(position).performClick();
        idle();
    }

    /**
     * All four settings are set in one visit and then checked after going back: swatch 1 as the
     * list background, swatch 2 as the verse colour, keep-screen-on on the main layout, and
     * text-size item 2 as 24 scaled pixels, that is 24 times scaledDensity.
     */
    @Test
    public void chosenSettingsShowInTheReadingView() {
        start();
        PreferenceScreen screen = settings();
        pickColour(screen, "bgcolorPicker", 1);
        pickColour(screen, "verseColorPicker", 2);
        screen.findPreference("keepScreenOn").performClick(screen);
        screen.findPreference("TextSizePref").performClick(screen);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        idle();
        activity.onBackPressed();
        idle();

        assertTrue(screen() instanceof TeluguBibleFragment);
        assertEquals(0xFFFFF8DC, ((ColorDrawable) list(activity).getBackground()).getColor());
        assertTrue(activity.findViewById(R.id.mainLayout).getKeepScreenOn());
        TextView verse = list(activity).getChildAt(0).findViewById(R.id.verseItem);
        assertEquals(24 * activity.getResources().getDisplayMetrics().scaledDensity, verse.getTextSize(), 0.01);
        Spanned text = (Spanned) verse.getText();
        // Only the span over the first character is read, so this holds as long as the verse
        // colour covers the start of the text.
        assertEquals(0xFF1565C0, text.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
    }

    /**
     * Matches on the displayed title rather than the key, and uses the first match only; button is
     * a DialogInterface constant. A title with no matching preference raises an AssertionError
     * that names it.
     */
    private void clear(PreferenceScreen screen, int title, int button) {
        String name = context.getString(title);
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference preference = screen.getPreference(i);
            if (name.equals(preference.getTitle())) {
                preference.performClick(screen);
                idle();
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                dialog.getButton(button).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no preference " + name);
    }

    /**
     * One row is seeded in each store under the same key (0, 1, 2), and the stores are then
     * cleared one at a time so that each step can show the others are untouched. Pressing the
     * negative button first shows that cancelling leaves the history count at 1.
     */
    @Test
    public void eachClearEmptiesItsOwnStoreOnlyOnOk() {
        BookmarkDBHelper bookmarks = new BookmarkDBHelper(context);
        NotesDBHelper notes = new NotesDBHelper(context);
        HistoryDBHelper history = new HistoryDBHelper(context);
        bookmarks.setBookmark(new BookmarkData("v", 0, 1, 2));
        notes.setBookmark(new BookmarkData("n", 0, 1, 2));
        history.setHistory(new HistoryData(0, 1, 2));
        start();
        PreferenceScreen screen = settings();

        clear(screen, R.string.clearHistory, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, history.getTotalCount());
        clear(screen, R.string.clearHistory, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, history.getTotalCount());
        assertTrue(bookmarks.isExists(0, 1, 2));
        assertNotNull(notes.getData(0, 1, 2));

        clear(screen, R.string.clearNotes, DialogInterface.BUTTON_POSITIVE);
        assertEquals(null, notes.getData(0, 1, 2));
        assertTrue(bookmarks.isExists(0, 1, 2));
        clear(screen, R.string.clearBookmarks, DialogInterface.BUTTON_POSITIVE);
        assertFalse(bookmarks.isExists(0, 1, 2));
    }
}
