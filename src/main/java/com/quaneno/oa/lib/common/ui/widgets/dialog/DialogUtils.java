/*
 * Static factories that return configured dialogs without showing them; the caller shows and
 * dismisses each one.
 */
package com.quaneno.oa.lib.common.ui.widgets.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

/**
 * The plain message and progress dialogs of DefaultDialogController.
 */
public class DialogUtils {

    public static AlertDialog createMessageDialog(Context context, String message, boolean cancelable) {
        // The message dialog has no buttons, so with cancelable false only code can close it.
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .create();
    }

    public static ProgressDialog createProgressDialog(Context context, String title, String message, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        // A null or empty title leaves the dialog without a title.
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        dialog.setMessage(message);
        // Indeterminate mode shows a running spinner with no progress count.
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
