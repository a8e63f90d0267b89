package app.ui.webview;

import android.view.MotionEvent;
import android.view.View;

/**
 * Swallows every touch, so the web view ignores touches.
 */
public final class TouchDelegate implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
