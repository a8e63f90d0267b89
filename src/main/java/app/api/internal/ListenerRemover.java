/*
 * Completion listener that removes a TaskCompletionSource from a PendingResultRegistry's
 * pendingListeners map once a task completes, so that the registry's failAll no longer reaches a
 * finished task.
 */
package app.api.internal;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class ListenerRemover implements OnCompleteListener {
    public final Object owner;
    public final Object listener;

    public ListenerRemover(String listener, Object owner) {
        this.listener = listener;
        this.owner = owner;
    }

    public ListenerRemover(PendingResultRegistry pendingResultRegistry, TaskCompletionSource<?> completionSource) {
        this.owner = pendingResultRegistry;
        this.listener = completionSource;
    }

    /**
     * Removal happens for any outcome of the task: success, failure or cancellation.
     */
    @Override
    public final void onComplete(Task task) {
        ((PendingResultRegistry) this.owner).pendingListeners.remove((TaskCompletionSource) this.listener);
    }
}
