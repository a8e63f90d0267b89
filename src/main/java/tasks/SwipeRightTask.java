/*
 * Passes a right swipe seen by the listener on to the TitanWebView that owns it, when the task
 * runs.
 */
package tasks;

import com.sellerex.titan.TitanWebView;

public final class SwipeRightTask implements Runnable {
    public final TitanWebView.SwipeRightListener listener;

    public SwipeRightTask(TitanWebView.SwipeRightListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.owner.onSwipeRight();
    }
}
