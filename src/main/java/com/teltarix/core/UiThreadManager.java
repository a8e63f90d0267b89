package com.teltarix.core;

import android.os.Handler;
import android.os.Looper;

/** Runs work on the UI thread: at once when already there, else posted to it. */
public final class UiThreadManager {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private UiThreadManager() {
    }

    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HANDLER.post(runnable);
        }
    }
}
