package tasks;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.sellerex.titan.GameApp;
import com.sellerex.titan.KeyboardDialog;
import com.sellerex.titan.VirtualKeyboardHandler;

/**
 * Hides the soft keyboard of the keyboard dialog on the UI thread, closes the dialog if asked to,
 * and tells the engine that the keyboard went away if asked to.
 */
public final class HideKeyboardTask implements Runnable {
    public final boolean notifyEngine;
    public final boolean dismissDialog;

    public HideKeyboardTask(boolean notifyEngine, boolean dismissDialog) {
        this.notifyEngine = notifyEngine;
        this.dismissDialog = dismissDialog;
    }

    @Override
    public void run() {
        KeyboardDialog dialog = VirtualKeyboardHandler.keyboardDialog;
        if (dialog == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) dialog.game.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(dialog.inputView.getWindowToken(), 0);
        if (dismissDialog) {
            dialog.dismiss();
            VirtualKeyboardHandler.keyboardDialog = null;
        }
        if (notifyEngine) {
            GameApp.getInstance().runOnView(VirtualKeyboardHandler::inputKeyboardDismissed);
        }
    }
}
