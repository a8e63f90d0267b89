package com.sellerex.titan;

/**
 * Posted on the view thread when the keyboard dialog's confirm button is clicked.
 */
public final class OverlayClickAction implements Runnable {
    @Override
    public void run() {
        VirtualKeyboardHandler.inputOkPressed();
    }
}
