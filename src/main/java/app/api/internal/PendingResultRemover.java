/*
 * Status listener that removes one result from its PendingResultRegistry's pendingResults once
 * that result completes, whatever the status, so that the registry's failAll no longer reaches it.
 */
package app.api.internal;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.api.internal.BasePendingResult;

public final class PendingResultRemover implements PendingResult.StatusListener {
    public final BasePendingResult result;
    public final PendingResultRegistry owner;

    public PendingResultRemover(PendingResultRegistry owner, BaseImplementation.ApiMethodImpl result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void onComplete(Status status) {
        this.owner.pendingResults.remove(this.result);
    }
}
