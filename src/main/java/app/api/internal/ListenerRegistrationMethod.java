package app.api.internal;

import android.os.RemoteException;

/**
 * Holds the key of the listener to remove. Subclasses do the removal and complete the given
 * Boolean task.
 */
public abstract class ListenerRegistrationMethod<A extends f2.a_2.b_2, L> {
    private final ListenerHolder.ListenerKey<L> listenerKey;

    public abstract void unregisterListener(A apiManager, w3.j_2<Boolean> completionSource) throws RemoteException;

    public ListenerRegistrationMethod(ListenerHolder.ListenerKey<L> listener) {
        this.listenerKey = listener;
    }

    public ListenerHolder.ListenerKey<L> getListenerKey() {
        return this.listenerKey;
    }
}
