/*
 * An ApiMethod that passes its features, listener flag and feature ID to its base class. When
 * executed, it hands the client and the completion source to the wrapped Action's call consumer.
 */
package app.api.internal;

import android.os.RemoteException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class FeatureOperation extends ApiMethod {
    public final Action operation;

    public FeatureOperation(Action operation, Feature[] features, boolean hasListener, int featureID) {
        super(features, hasListener, featureID);
        this.operation = operation;
    }

    @Override
    public final void doExecute(Api.AnyClient apiManager, TaskCompletionSource completionSource) throws RemoteException {
        this.operation.call.accept(apiManager, completionSource);
    }
}
