/*
 * Wraps one call on a client. A subclass's doExecute runs the call on an A and settles the
 * completion source with a ResultT. The features, the auto-resolve flag and methodKey are fixed at
 * construction for the caller to read.
 */
package app.api.internal;

import android.os.RemoteException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * A call on a client that completes a task, with the features it needs.
 */
public abstract class ApiMethod<A extends Api.AnyClient, ResultT> {

    private final Feature[] features;
    private final boolean autoResolveMissingFeatures;
    public final int methodKey;

    public ApiMethod(Feature[] features, boolean autoResolveMissingFeatures, int methodKey) {
        this.features = features;
        this.autoResolveMissingFeatures = autoResolveMissingFeatures;
        this.methodKey = methodKey;
    }

    public abstract void doExecute(A client, TaskCompletionSource<ResultT> completionSource) throws RemoteException;

    public boolean shouldAutoResolveMissingFeatures() {
        return autoResolveMissingFeatures;
    }

    /**
     * Hands out the constructor's array itself, not a copy.
     */
    public final Feature[] getFeatures() {
        return features;
    }
}
