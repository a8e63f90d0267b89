package tasks;

import com.sellerex.titan.KeyboardDialog;

/**
 * Queued on the view thread by showKeyboard: hands the initial text to the UI thread once the
 * engine's pending work is done, to go into the dialog's field.
 */
public final class SetKeyboardTextTask implements Runnable {
    public final KeyboardDialog dialog;
    public final String text;

    public SetKeyboardTextTask(KeyboardDialog dialog, String text) {
        this.dialog = dialog;
        this.text = text;
    }

    @Override
    public void run() {
        dialog.game.runOnUiThread(new SetTextTask(text));
    }
}
