/*
 * Tracks pending results and task completion sources in weak-keyed synchronized maps, each entry
 * carrying a Boolean flag, so that failAll can fail them together with one Status.
 * PendingResultRemover and ListenerRemover drop entries as they complete. Weak keys let entries
 * that nothing else references disappear without explicit removal.
 */
package app.api.internal;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class PendingResultRegistry {
    public final Map<BasePendingResult<?>, Boolean> pendingResults = Collections.synchronizedMap(new WeakHashMap<>());
    public final Map<TaskCompletionSource<?>, Boolean> pendingListeners = Collections.synchronizedMap(new WeakHashMap<>());

    public final void failAll(Status status, boolean forceFailure) {
        // Work on copies so the entries are failed outside the locks.
        Map<BasePendingResult<?>, Boolean> results;
        synchronized (this.pendingResults) {
            results = new HashMap<>(this.pendingResults);
        }
        Map<TaskCompletionSource<?>, Boolean> listeners;
        synchronized (this.pendingListeners) {
            listeners = new HashMap<>(this.pendingListeners);
        }
        for (Map.Entry<BasePendingResult<?>, Boolean> entry : results.entrySet()) {
            // An entry is failed when forceFailure is set or its own flag is true; for example,
            // failAll(status, false) touches only entries stored with true.
            if (forceFailure || entry.getValue()) {
                entry.getKey().forceFailureUnlessReady(status);
            }
        }
        for (Map.Entry<TaskCompletionSource<?>, Boolean> entry : listeners.entrySet()) {
            if (forceFailure || entry.getValue()) {
                entry.getKey().trySetException(new ApiException(status));
            }
        }
    }
}
