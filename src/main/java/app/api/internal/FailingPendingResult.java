/*
 * A BasePendingResult bound to the looper from the client's c(), whose failed result depends on
 * mode: mode 0 returns the failing Status itself, and any other mode throws
 * UnsupportedOperationException.
 */
package app.api.internal;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

public final class FailingPendingResult extends BasePendingResult {
    public final int mode;

    public FailingPendingResult(f2.ApiClient client, int mode) {
        super(client.c());
        this.mode = mode;
    }

    @Override
    public final Result createFailedResult(Status status) {
        switch (this.mode) {
            case 0:
                return status;
            default:
                throw new UnsupportedOperationException("Creating failed results is not supported");
        }
    }
}
