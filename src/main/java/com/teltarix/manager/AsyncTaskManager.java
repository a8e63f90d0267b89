package com.teltarix.manager;

import android.os.AsyncTask;

/** Runs the game SDK's AsyncTasks side by side rather than one after another. */
public final class AsyncTaskManager {

    private AsyncTaskManager() {
    }

    public static <Params, Progress, Result> void execute(AsyncTask<Params, Progress, Result> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
