package tasks;

import com.sellerex.titan.KeyboardDialog;

/**
 * Puts text from the engine into the open keyboard field with the cursor at its end. The change is
 * not echoed back to the engine as typed text.
 */
public final class SetTextTask implements Runnable {
    public final String text;

    public SetTextTask(String text) {
        this.text = text;
    }

    @Override
    public void run() {
        KeyboardDialog dialog = KeyboardDialog.activeDialog;
        if (dialog == null) {
            return;
        }
        dialog.inputView.ignoreChanges = true;
        dialog.inputView.setText(text);
        dialog.inputView.setSelection(dialog.inputView.length());
        dialog.inputView.ignoreChanges = false;
    }
}
