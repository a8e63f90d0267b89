package app.api.internal;

public final class ListenerRemover implements w3.d_2 {
    public final Object owner;
    public final Object listener;

    public ListenerRemover(String listener, Object owner) {
        this.listener = listener;
        this.owner = owner;
    }

    public ListenerRemover(PendingResultRegistry pendingResultRegistry, w3.j_2<?> completionSource) {
        this.owner = pendingResultRegistry;
        this.listener = completionSource;
    }

    /**
     * Runs when the task completes. The cast requires owner to be a PendingResultRegistry, which
     * only the second constructor sets.
     */
    @Override
    public final void b(w3.i_2 task) {
        ((PendingResultRegistry) this.owner).pendingListeners.remove((w3.j_2) this.listener);
    }
}
