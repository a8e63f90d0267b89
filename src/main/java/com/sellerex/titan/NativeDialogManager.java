/*
 * Queues and shows native alert dialogs and opens the system share chooser. ShowDialog assigns
 * each request a new id and either posts a ShowDialogRunnable at once or, while activeDialog is
 * set, queues it in pendingDialogs; onDialogClosed shows the oldest queued dialog when one closes
 * and then reports the id and pressed button through GameApp.dialogDismissed. The dismissing flag
 * makes each dialog report at most once, and nativeDialogDismissAll and startupDismiss set it to
 * close a dialog silently.
 */
package com.sellerex.titan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import java.util.Vector;

import ui.ShowDialogRunnable;

public class NativeDialogManager extends DialogFragment {
    /**
     * Queued requests, shown oldest first as earlier dialogs close.
     */
    public static final Vector<PendingDialog> pendingDialogs = new Vector<>();
    public static NativeDialogManager activeDialog;
    public int dialogId;
    /**
     * Incremented before use, so the first id handed out is 1001.
     */
    public static int nextDialogId = 1000;
    public boolean dismissing;

    public NativeDialogManager() {
        this.dialogId = -1;
    }

    public static final class PendingDialog {
        public int id;
        public String title = "";
        public String button = "";
        public String button2 = "";
        public String button3 = "";
        public String message = "";

        public PendingDialog() {
        }
    }

    /**
     * Returns the id at once, before the dialog is visible; the same id is later passed to
     * GameApp.dialogDismissed when that dialog closes normally.
     */
    public static int ShowDialog(String title, String button, String button2, String button3, String message) {
        int id = nextDialogId + 1;
        nextDialogId = id;
        if (activeDialog == null) {
            GameApp game = GameApp.getInstance();
            game.runOnUiThread(new ShowDialogRunnable(title, button, button2, button3, message, id, game));
        } else {
            PendingDialog pending = new PendingDialog();
            pending.title = title;
            pending.button = button;
            pending.button2 = button2;
            pending.button3 = button3;
            pending.message = message;
            pending.id = id;
            pendingDialogs.add(pending);
        }
        return id;
    }

    public static void ShowPostDialog(String text, String dialogTitle) {
        Context context = GameApp.getInstance();
        try {
            Intent sendIntent = new Intent("android.intent.action.SEND");
            sendIntent.setType("text/plain");
            sendIntent.addFlags(524288);
            sendIntent.putExtra("android.intent.extra.TEXT", text);
            context.startActivity(Intent.createChooser(sendIntent, dialogTitle));
        } catch (ActivityNotFoundException ignored) {
            GameApp.debuggerException(ignored);
        }
    }

    /**
     * The first argument becomes the subject and the one named email becomes the message body.
     */
    public static void ShowPostURLDialog(String text, String dialogTitle, String email) {
        Context context = GameApp.getInstance();
        try {
            Intent sendIntent = new Intent("android.intent.action.SEND");
            sendIntent.setType("text/plain");
            sendIntent.addFlags(524288);
            sendIntent.putExtra("android.intent.extra.SUBJECT", text);
            sendIntent.putExtra("android.intent.extra.TEXT", email);
            context.startActivity(Intent.createChooser(sendIntent, dialogTitle));
        } catch (ActivityNotFoundException ignored) {
            GameApp.debuggerException(ignored);
        }
    }

    public static boolean isDialogVisible() {
        return activeDialog != null;
    }

    /**
     * The queue is emptied and dismissing set before dismiss, so the resulting onDismiss neither
     * shows a queued dialog nor reports the closed one.
     */
    public static void nativeDialogDismissAll() {
        pendingDialogs.clear();
        NativeDialogManager dialog = activeDialog;
        activeDialog = null;
        if (dialog != null) {
            dialog.dismissing = true;
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
                GameApp.debuggerException(ignored);
            }
        }
        GameApp.getInstance().getView();
    }

    public final void onDialogClosed(int dialogId2, int clicked) {
        // A button click calls this and the dialog's later dismissal calls it again through
        // onDismiss; the flag keeps only the first call, so the button's code is reported instead
        // of 0.
        if (!this.dismissing) {
            this.dismissing = true;
            activeDialog = null;
            Context context = GameApp.getInstance();
            Vector<PendingDialog> pendingDialogs2 = pendingDialogs;
            if (!pendingDialogs2.isEmpty()) {
                // remove(0) takes the oldest request, keeping the order in which ShowDialog queued
                // them.
                PendingDialog p = pendingDialogs2.remove(0);
                String title = p.title;
                String b1 = p.button;
                String b2 = p.button2;
                String b3 = p.button3;
                String message = p.message;
                int id = p.id;
                GameApp game = GameApp.getInstance();
                game.runOnUiThread(new ShowDialogRunnable(title, b1, b2, b3, message, id, game));
            } else {
                // No queued dialog left: ask the Wi-Fi to reconnect
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wm != null) {
                    try {
                        wm.reconnect();
                    } catch (Exception ignored) {
                    }
                }
            }
            // Reported after any queued dialog has been posted to the UI thread.
            GameApp.dialogDismissed(dialogId2, clicked);
        }
    }

    @Override // android.app.DialogFragment
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        GameApp context = GameApp.getInstance();
        if (context == null) {
            return null;
        }
        DialogInterface.OnClickListener dialogCallback = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Maps the platform button constants: the neutral first button gives 0, the
                // positive button2 gives 1 and the negative button3 gives 2.
                NativeDialogManager.this.onDialogClosed(NativeDialogManager.this.dialogId, which == -1 ? 1 : which == -2 ? 2 : 0);
            }
        };
        // The arguments bundle must hold all five strings and the id; button2 and button3 must not
        // be null, since isEmpty is called on them.
        String title = getArguments().getString("title");
        String button = getArguments().getString("button");
        String button2 = getArguments().getString("button2");
        String button3 = getArguments().getString("button3");
        String message = getArguments().getString("message");
        this.dialogId = getArguments().getInt("id");
        AlertDialog.Builder builder = new AlertDialog.Builder(context, 4).setTitle(title).setMessage(message).setNeutralButton(button, dialogCallback);
        // An empty string leaves that button out, matching the PendingDialog defaults.
        if (!button2.isEmpty()) {
            builder.setPositiveButton(button2, dialogCallback);
        }
        if (!button3.isEmpty()) {
            builder.setNegativeButton(button3, dialogCallback);
        }
        return builder.create();
    }

    @Override // android.app.DialogFragment, android.content.DialogInterface.OnDismissListener
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        GameApp.getInstance().setSystemUiVisibility();
        onDialogClosed(this.dialogId, 0);
    }

    /**
     * Closes this dialog without showing queued dialogs or calling GameApp.dialogDismissed, and
     * leaves activeDialog and the queue as they are.
     */
    public void startupDismiss() {
        this.dismissing = true;
        try {
            dismiss();
        } catch (Exception ignored) {
            GameApp.debuggerException(ignored);
        }
    }
}
