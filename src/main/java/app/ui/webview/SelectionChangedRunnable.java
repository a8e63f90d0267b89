/*
 * Runnable that carries a selection range, in code points as computed by KeyboardEditText, and
 * reports it to VirtualKeyboardHandler.inputSelectionChanged.
 */
package app.ui.webview;

import com.sellerex.titan.VirtualKeyboardHandler;

public final class SelectionChangedRunnable implements Runnable {
    public final int selectionStart;
    public final int selectionEnd;

    public SelectionChangedRunnable(int start, int end) {
        selectionStart = start;
        selectionEnd = end;
    }

    @Override
    public void run() {
        VirtualKeyboardHandler.inputSelectionChanged(selectionStart, selectionEnd);
    }
}
