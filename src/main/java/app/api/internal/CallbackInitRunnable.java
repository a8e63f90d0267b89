package app.api.internal;

import android.os.Bundle;

/**
 * Brings a callback added to a {@link LifecycleFragment} late through the stages the fragment has
 * already reached, in their order.
 */
public final class CallbackInitRunnable implements Runnable {

    public final LifecycleFragment fragment;
    public final LifecycleCallback callback;

    public CallbackInitRunnable(LifecycleFragment fragment, LifecycleCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    @Override
    public final void run() {
        int state = fragment.state;
        if (state > 0) {
            Bundle savedState = fragment.savedState;
            callback.c(savedState != null ? savedState.getBundle("ConnectionlessLifecycleHelper") : null);
        }
        if (state >= 2) {
            callback.f();
        }
        if (state >= 3) {
            callback.d();
        }
        if (state >= 4) {
            callback.g();
        }
    }
}
