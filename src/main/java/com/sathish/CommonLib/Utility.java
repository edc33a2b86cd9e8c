package com.sathish.CommonLib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

/**
 * Dialog theme, share, clipboard and message helpers shared by the book apps.
 */
public final class Utility {

    private Utility() {
    }

    /**
     * A light dialog theme, with a title bar or without one.
     */
    public static int getDialogTheme(boolean withTitle) {
        return withTitle ? android.R.style.Theme_Holo_Light_Dialog
                : android.R.style.Theme_Holo_Light_Dialog_NoActionBar;
    }

    /**
     * Offers the text to the apps that take plain text, through a chooser.
     */
    public static void launchShareIntent(Context context, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, "Share via");
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    public static void copyToClipBoard(Context context, String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
    }

    public static void showMessageDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
