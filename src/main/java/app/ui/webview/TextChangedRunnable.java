/*
 * Runnable that carries the full text of a KeyboardEditText and passes it to
 * VirtualKeyboardHandler.inputTextChanged.
 */
package app.ui.webview;

import com.sellerex.titan.VirtualKeyboardHandler;

public final class TextChangedRunnable implements Runnable {
    public final String text;

    public TextChangedRunnable(String str) {
        text = str;
    }

    @Override
    public void run() {
        VirtualKeyboardHandler.inputTextChanged(text);
    }
}
