/*
 * Dialog for writing, saving or removing the note attached to one verse. The constructor loads any
 * existing note into the text box and records whether one existed. That flag is passed to the
 * helper on save and gates removal. After a save or removal the chapter is reloaded into the given
 * list adapter so the change shows, and every click closes the dialog.
 */
package com.altalor.booklibrary.notes;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.altalor.booklibrary.LoadChapterTask;
import com.altalor.booklibrary.R;
import com.altalor.booklibrary.bookmark.BookmarkData;
import com.sathish.CommonLib.Utility;

public class NotesDialog extends Dialog implements View.OnClickListener {

    private final int cid, lid, vid;
    private final Context context;
    private final ArrayAdapter verseArray;
    private final ListView lv;
    private final NotesDBHelper notesDBHelper;
    private final EditText editText;
    /**
     * True only when the stored note was non-empty as the dialog opened; it is not updated after a
     * save.
     */
    private boolean prevNotesExists;
    private Button saveNotesButton;

    public NotesDialog(Context context, NotesDBHelper notesDBHelper, int cId, int lId, int vId,
                       ArrayAdapter arrayAdapter, ListView lv) {
        super(context, Utility.getDialogTheme(true));
        setContentView(R.layout.add_note_dialog);
        setTitle("Notes");
        // The save button is looked up before the watcher is attached, so the watcher can toggle
        // it even while the existing note is filled in.
        saveNotesButton = findViewById(R.id.saveNotesButton);
        saveNotesButton.setOnClickListener(this);
        Button eraseNotesButton = findViewById(R.id.removeNotesButton);
        eraseNotesButton.setOnClickListener(this);
        this.notesDBHelper = notesDBHelper;
        cid = cId;
        lid = lId;
        vid = vId;
        this.context = context;
        verseArray = arrayAdapter;
        this.lv = lv;
        editText = findViewById(R.id.notesTextBox);
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                setSaveButtonState(charSequence);
            }

            public void afterTextChanged(Editable editable) {
            }
        });

        BookmarkData bookmarkData = notesDBHelper.getData(cId, lId, vId);

        // A stored row with empty text counts as no note, so the remove button will do nothing.
        if (bookmarkData != null && bookmarkData.getVerse().length() > 0) {
            editText.setText(bookmarkData.getVerse());
            prevNotesExists = true;
        }
        else {
            prevNotesExists = false;
        }
        // Covers the case of no stored note, where setText never fires the watcher and the button
        // must start disabled.
        setSaveButtonState(editText.getText());
    }

    private void setSaveButtonState(CharSequence charSequence){
        if (saveNotesButton != null) {
            if (charSequence.toString().isEmpty()) {
                saveNotesButton.setEnabled(false);
            } else {
                saveNotesButton.setEnabled(true);
            }
        }
    }

    public void onClick(View view) {
        String dataToSave = editText.getText().toString();
        if (view.getId() == R.id.saveNotesButton && !dataToSave.isEmpty()) {
            BookmarkData bookmarkData = new BookmarkData(editText.getText().toString(), cid, lid, vid);
            notesDBHelper.setOrUpdateBookmark(bookmarkData, prevNotesExists);
            // The reload gets chapter, lesson and the list's first visible position as one row of
            // a 2D array.
            new LoadChapterTask(context, verseArray, lv, false).execute(new int[][] {{cid, lid,
                    lv.getFirstVisiblePosition()}});
            Toast.makeText(context, "Note saved for verse:" + vid, Toast.LENGTH_LONG).show();
        }

        // Removing a note that was never stored skips the database and reload and only closes the
        // dialog.
        if (view.getId() == R.id.removeNotesButton && prevNotesExists) {
            notesDBHelper.unsetBookmark(cid, lid, vid);
            new LoadChapterTask(context, verseArray, lv, false).execute(new int[][] {{cid, lid,
                    lv.getFirstVisiblePosition()}});
            Toast.makeText(context, "Note removed for verse:" + vid, Toast.LENGTH_LONG).show();
        }

        // Reached for every click, so the dialog closes even when neither action ran.
        dismiss();
    }
}
