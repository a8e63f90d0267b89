/*
 * Touch listener that passes every touch event on to a GestureDetector.
 */
package app.ui.webview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class GestureTouchListener implements View.OnTouchListener {
    public final GestureDetector detector;

    public GestureTouchListener(GestureDetector detector) {
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns the detector's result, so an event the detector handles counts as consumed and
        // does not reach the view's own touch handling.
        return detector.onTouchEvent(event);
    }
}
