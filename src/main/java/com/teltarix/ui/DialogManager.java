package com.teltarix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** The game SDK's own alert dialogs. */
public final class DialogManager {

    private DialogManager() {
    }

    /** A message with an OK button; the listener hears when it goes away, by OK or otherwise. */
    public static void showErrorDialog(Activity activity, String message, boolean cancelable,
            DialogInterface.OnDismissListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(cancelable)
                .create();
        dialog.setOnDismissListener(listener);
        dialog.show();
    }
}
