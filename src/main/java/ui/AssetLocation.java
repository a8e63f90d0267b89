package ui;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.sellerex.titan.GameApp;
import com.sellerex.titan.VirtualKeyboardHandler;

import tasks.HideKeyboardTask;

/**
 * Root layout of the keyboard dialog: holds the text field and its confirm button. It tells the
 * engine the keyboard's size (the screen's width and the height that getKeyboardSize gives) as it
 * changes, and Back, which takes the keyboard away before the keyboard sees it, as the keyboard's
 * dismissal.
 */
public class AssetLocation extends RelativeLayout {
    private float keyboardHeight = -1f;

    public AssetLocation(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        final float height = VirtualKeyboardHandler.getKeyboardSize(getHeight());
        if (height != keyboardHeight) {
            keyboardHeight = height;
            final float width = getWidth();
            GameApp.getInstance().runOnView(() -> VirtualKeyboardHandler.keyboardSizeChanged(width, height));
        }
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && VirtualKeyboardHandler.keyboardShown) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                VirtualKeyboardHandler.keyboardShown = false;
                GameApp.getInstance().runOnUiThread(new HideKeyboardTask(true, true));
            }
            return true;
        }
        return super.dispatchKeyEventPreIme(event);
    }
}
