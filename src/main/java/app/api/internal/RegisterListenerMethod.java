/*
 * Pairs a listener registration with the holder that owns the listener. A subclass's
 * registerListener adds the listener to a client and completes the Void task. getListenerKey and
 * clearListener both go straight to the holder. The required features and auto-resolve flag are
 * kept as given for whatever schedules the call.
 */
package app.api.internal;

import android.os.RemoteException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Registers the listener of a {@link ListenerHolder} on a client; the counterpart of
 * {@link ListenerRegistrationMethod}.
 */
public abstract class RegisterListenerMethod<A extends Api.AnyClient, L> {

    private final ListenerHolder<L> holder;
    private final Feature[] requiredFeatures;
    private final boolean autoResolveMissingFeatures;

    public RegisterListenerMethod(ListenerHolder<L> holder, Feature[] requiredFeatures, boolean autoResolveMissingFeatures) {
        this.holder = holder;
        this.requiredFeatures = requiredFeatures;
        this.autoResolveMissingFeatures = autoResolveMissingFeatures;
    }

    public abstract void registerListener(A client, TaskCompletionSource<Void> completionSource) throws RemoteException;

    public ListenerHolder.ListenerKey<L> getListenerKey() {
        return holder.getListenerKey();
    }

    /**
     * Acts on the shared holder itself, so anything else holding the same holder sees the listener
     * cleared.
     */
    public void clearListener() {
        holder.clear();
    }

    public Feature[] getRequiredFeatures() {
        return requiredFeatures;
    }

    public boolean shouldAutoResolveMissingFeatures() {
        return autoResolveMissingFeatures;
    }
}
