package app.api.internal;

import android.os.RemoteException;

import com.google.android.gms.common.Feature;

public final class FeatureOperation extends KeyInfo {
    public final Action operation;

    public FeatureOperation(Action operation, Feature[] features, boolean hasListener, int featureID) {
        super(features, hasListener, featureID);
        this.operation = operation;
    }

    @Override
    public final void doExecute(f2.a_2.b_2 apiManager, w3.j_2 completionSource) throws RemoteException {
        // Delegates to the wrapped action's call, passing the same manager and completion source
        // unchanged.
        this.operation.call.accept(apiManager, completionSource);
    }
}
