/*
 * Abstract base for a listener-bound operation. It stores the ListenerKey given at construction
 * and exposes it. Subclasses supply unregisterListener, which works against a client of type A and
 * reports through a Boolean completion source.
 */
package app.api.internal;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.tasks.TaskCompletionSource;

public abstract class ListenerRegistrationMethod<A extends Api.AnyClient, L> {
    private final ListenerHolder.ListenerKey<L> listenerKey;

    public abstract void unregisterListener(A apiManager, TaskCompletionSource<Boolean> completionSource) throws RemoteException;

    public ListenerRegistrationMethod(ListenerHolder.ListenerKey<L> listener) {
        this.listenerKey = listener;
    }

    public ListenerHolder.ListenerKey<L> getListenerKey() {
        return this.listenerKey;
    }
}
