/*
 * Click handler for the English verses dialog's share, copy and close buttons. Each click first
 * builds a numbered message from the verses, one per line, then acts on the clicked view's id.
 * Share and copy both use the dialog title and that message. Any exception is logged and
 * swallowed, so a failed share or copy leaves the dialog open.
 */
package com.altalor.booklibrary.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.altalor.booklibrary.R;

import java.util.List;

public class EngVersesOptionsHandler implements View.OnClickListener {

	private final String title;
	private final List<String> verseList;
	private final Context context;
	private final Dialog dialog;
	
	public EngVersesOptionsHandler(Dialog dialog, Context context, String title, List<String> verseList)
	{
		this.title = title;
		this.verseList = verseList;
		this.context = context;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		try {
			StringBuilder message = new StringBuilder();
			int i = 1;
			// Numbering starts at 1 on every click; with verses ["a", "b"] the message is "1 a\n2
			// b\n", including the trailing newline.
			for (String verse : verseList) {
				message.append(i++).append(" ").append(verse).append("\n");
			}
			int resid = view.getId();
			if (resid == R.id.eng_verses_dialog_share) {
				com.sathish.CommonLib.Utility.launchShareIntent(context, title,
						message.toString());
			} else if (resid == R.id.eng_verses_dialog_copy) {
				com.sathish.CommonLib.Utility.copyToClipBoard(context, title, message.toString());
				Toast.makeText(context, title
						+ " Copied to Clipboard.",
						Toast.LENGTH_LONG).show();
			} else if (resid == R.id.eng_verses_close) {
				closeDialog();
			}
		} catch (Exception e) {
			Log.e(getClass().getName(), "Error sharing/copying data:"
					+ e.getMessage());
		}
	}

	private void closeDialog() {
		// A null or already hidden dialog is left alone, so repeated close clicks do nothing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
