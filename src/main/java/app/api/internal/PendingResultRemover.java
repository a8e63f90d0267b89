package app.api.internal;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

public final class PendingResultRemover implements f2.g_2.a_2 {
    public final BasePendingResult result;
    public final PendingResultRegistry owner;

    public PendingResultRemover(PendingResultRegistry owner, com.google.android.gms.common.api.internal.a_2 result) {
        this.owner = owner;
        this.result = result;
    }

    /**
     * Removes the result from the owner's registry once it reports a status, so failAll no longer
     * reaches it.
     */
    @Override
    public final void a(Status status) {
        this.owner.pendingResults.remove(this.result);
    }
}
