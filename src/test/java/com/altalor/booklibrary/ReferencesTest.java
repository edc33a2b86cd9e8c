/*
 * Robolectric tests of two actions in the verse action mode. References open a list screen, and a
 * tap on that list returns to the reading view at the named verse; a verse with none shows a
 * message. References are cached per chapter in shared preferences, and a chapter with no
 * references file caches nothing. The English verses dialog lists the checked verses and copies,
 * shares and closes.
 */
package com.altalor.booklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.altalor.booklibrary.references.ReferencesFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class ReferencesTest extends AppTestBase {

    private ListView references() {
        return activity.findViewById(R.id.references_list);
    }

    @Test
    public void referencesListTheVersesNamedAndOpenOne() throws Exception {
        start();
        // Tapping row 1 checks verse 2 and starts the action mode that holds the references item.
        tap(list(activity), 1);
        action(R.id.references);
        assertTrue(screen() instanceof ReferencesFragment);
        List<String> headers = rows(references(), R.id.Header);
        // The rows are sorted only for this comparison; the real position of Prayer:1:2 is then
        // found in a fresh, unsorted read.
        Collections.sort(headers);
        assertEquals(Arrays.asList("Praise:2:1", "Prayer:1:2"), headers);
        int prayer = rows(references(), R.id.Header).indexOf("Prayer:1:2");
        assertEquals("నా హృదయము నీ యెదుట ఉంచితిని", rows(references(), R.id.filteredVerse).get(prayer));

        tap(references(), prayer);
        assertTrue(screen() instanceof TeluguBibleFragment);
        assertEquals("ప్రార్థన 1", header());
        // Opening the reference lands on Prayer lesson 1 with verse 2, at position 1, checked.
        assertTrue(list(activity).isItemChecked(1));
    }

    @Test
    public void unknownChaptersAreSkippedAndNoReferencesIsAMessage() throws Exception {
        start();
        tap(list(activity), 2);
        action(R.id.references);
        // Verse 3's references are reduced to the one in a chapter the book has.
        assertEquals(Arrays.asList("Prayer:2:3"), rows(references(), R.id.Header));
        // Back pops the references screen off the back stack to the reading view.
        activity.onBackPressed();
        idle();

        tap(list(activity), 0);
        action(R.id.references);
        // With no references the reading view stays, and the action mode stays open for another
        // action.
        assertTrue(screen() instanceof TeluguBibleFragment);
        assertEquals("References not available for Praise:1:1",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNotNull(actionMode());
    }

    @Test
    public void theReferencesFileIsReadOncePerChapter() {
        start();
        SharedPreferences cache = context.getSharedPreferences(TeluguBibleFragment.REFERENCES_KEY, Context.MODE_PRIVATE);
        // Opening Praise has already read its references file and set that chapter's flag.
        assertTrue(cache.getBoolean("refToCachePraise", false));
        // Plants a value in the cache. If moving to another Praise lesson read the file again,
        // this value would be replaced.
        cache.edit().putStringSet("Praise:1:2", new HashSet<>(Arrays.asList("Praise:3:1"))).commit();
        shadowOf(activity).clickMenuItem(R.id.menu_next);
        idle();
        assertEquals(new HashSet<>(Arrays.asList("Praise:3:1")), cache.getStringSet("Praise:1:2", null));
        // Prayer has no references file: nothing is cached for it, and nothing fails
        for (int i = 0; i < 2; i++) {
            shadowOf(activity).clickMenuItem(R.id.menu_next);
            idle();
        }
        assertEquals("ప్రార్థన 1", header());
        assertFalse(cache.getBoolean("refToCachePrayer", false));
    }

    @Test
    public void englishVersesDialogWithCopyShareAndClose() throws Exception {
        start();
        tap(list(activity), 1);
        // With verses 2 and 3 checked, the dialog numbers them by verse as 2) and 3), while the
        // copied text renumbers them from 1.
        tap(list(activity), 2);
        action(R.id.eng_verse);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Praise:1", ((TextView) dialog.findViewById(R.id.eng_verses_dialog_title)).getText().toString());
        assertEquals(Arrays.asList("2) Your grace is enough for me, your love leads me", "3) The name of Jesus is sweet"),
                rows(dialog.findViewById(R.id.eng_verses_list), 0));

        dialog.findViewById(R.id.eng_verses_dialog_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("1 Your grace is enough for me, your love leads me\n2 The name of Jesus is sweet\n",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Praise:1 Copied to Clipboard.", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.eng_verses_dialog_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser carries the send intent as EXTRA_INTENT, and the subject is read from that
        // inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Praise:1", send.getStringExtra(Intent.EXTRA_SUBJECT));
        dialog.findViewById(R.id.eng_verses_close).performClick();
        // Close dismisses the dialog.
        assertFalse(dialog.isShowing());
    }
}
