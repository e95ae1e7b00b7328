/*
 * Shows modal dialogs with a single OK button. Both error overloads go through showDialog and use
 * the localized Error string as the title.
 */
package com.dalnotia.golfshotlibrary.layout;

import android.app.AlertDialog;
import android.content.Context;

import com.dalnotia.golfshot.R;

/**
 * Class that has common error message helpers
 *
 */
public class UIMessagesHelper {

    /* Helpers for showing modal dialogs */
    public static void showErrorMessageDialog(Context context, int resourceString) {
        String info = context.getString(resourceString);

        // showDialog takes the message first and the caption second.
        showDialog(context, info, context.getString(R.string.Error));
    }

    public static void showErrorMessageDialog(Context context, String message) {
        String info = context.getString(R.string.Error);

        showDialog(context, message, info);
    }

    public static void showDialog(Context context, String message, String caption) {
        AlertDialog.Builder aDialog = new AlertDialog.Builder(context);
        aDialog.setTitle(caption);
        aDialog.setMessage(message);
        // With a null listener, OK just closes the dialog. setCancelable(true) also lets the back
        // key close it.
        aDialog.setNeutralButton(R.string.OK, null);
        aDialog.setCancelable(true);
        aDialog.show();
    }
}
