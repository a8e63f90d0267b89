package com.teltarix.core;

import android.app.Activity;

/** The game SDK's shared state: the activity the session was started or logged in from. */
public final class CoreManager {
    private static final CoreManager INSTANCE = new CoreManager();

    private volatile Activity activity;

    private CoreManager() {
    }

    public static CoreManager getInstance() {
        return INSTANCE;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
