/*
 * Runnable that reports a press of the keyboard's OK action to VirtualKeyboardHandler.
 */
package app.ui.webview;

import com.sellerex.titan.VirtualKeyboardHandler;

public final class InputOkAction implements Runnable {
    public void run() {
        VirtualKeyboardHandler.inputOkPressed();
    }
}
