/*
 * Pairs a Status with an optional DataHolder so that a result can report its outcome and free the
 * holder when released.
 */
package app.api.internal;

import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

/**
 * Result backed by a {@link DataHolder} that is closed on release.
 */
public abstract class DataHolderResult implements Result, Releasable {

    public final Status status;

    public final DataHolder dataHolder;

    public DataHolderResult(DataHolder dataHolder, Status status) {
        this.status = status;
        this.dataHolder = dataHolder;
    }

    @Override
    public final Status getStatus() {
        return this.status;
    }

    @Override
    public final void release() {
        // A null holder is allowed for a result that carries only a status, and release then does
        // nothing.
        if (this.dataHolder != null) {
            this.dataHolder.close();
        }
    }
}
