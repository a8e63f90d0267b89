/*
 * Packs the dialog's texts and id into a Bundle, then shows a new NativeDialogManager through the
 * game's fragment manager.
 */
package ui;

import android.os.Bundle;

import com.sellerex.titan.GameApp;
import com.sellerex.titan.NativeDialogManager;

/**
 * Shows one native dialog on the UI thread and makes it the active one.
 */
public final class ShowDialogRunnable implements Runnable {
    public final String title;
    public final String button;
    public final String button2;
    public final String button3;
    public final String message;
    public final int id;
    public final GameApp game;

    public ShowDialogRunnable(String title, String button, String button2, String button3, String message, int id, GameApp game) {
        this.title = title;
        this.button = button;
        this.button2 = button2;
        this.button3 = button3;
        this.message = message;
        this.id = id;
        this.game = game;
    }

    @Override
    public void run() {
        // The values go through setArguments, so the fragment can read them again when the system
        // recreates it.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("button", button);
        args.putString("button2", button2);
        args.putString("button3", button3);
        args.putString("message", message);
        args.putInt("id", id);
        NativeDialogManager dialog = new NativeDialogManager();
        dialog.setArguments(args);
        // Set before show, which only queues the transaction; the static field always points at
        // the newest dialog, even while an earlier one is still open.
        NativeDialogManager.activeDialog = dialog;
        // The tag carries the id, so id 3 gives "NativeDialog3", and dialogs with different ids
        // get different tags in the fragment manager.
        dialog.show(game.getFragmentManager(), "NativeDialog" + id);
    }
}
