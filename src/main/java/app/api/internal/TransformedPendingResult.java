/*
 * A link in a chain of transformed results, tied to an ApiClient only through a weak reference.
 * then() creates the next link, stores the transform and calls resolve(); andFinally stores final
 * callbacks in the same way. onResult receives this link's input and, on failure, records its
 * status and releases it. TransformHandler later fills in the next link's transformed value or
 * sets its status. Mutable state is changed while holding lock.
 */
package app.api.internal;

import android.os.Looper;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.ResultCallbacks;
import com.google.android.gms.common.api.ResultTransform;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.TransformedResult;

import java.lang.ref.WeakReference;

import javax.annotation.concurrent.GuardedBy;

public final class TransformedPendingResult<R extends Result> extends TransformedResult<R> implements ResultCallback<R> {
    public TransformedPendingResult<? extends Result> next;
    public final TransformHandler handler;
    public final WeakReference<f2.ApiClient> clientRef;
    public final Object lock;
    public PendingResult<R> transformed;
    public ResultTransform<? super R, ? extends Result> transform;
    public ResultCallbacks<? super R> callbacks;
    public Status status;
    public boolean released;

    public TransformedPendingResult(WeakReference<f2.ApiClient> client) {
        Looper looper;
        this.transformed = null;
        this.lock = new Object();
        this.status = null;
        this.released = false;
        this.next = null;
        // A null reference is rejected up front, but a cleared one is accepted, and the handler
        // then falls back to the main looper.
        if (client == null) {
            throw new NullPointerException("GoogleApiClient reference must not be null");
        }
        this.clientRef = client;
        f2.ApiClient gms = client.get();
        if (gms != null) {
            looper = gms.c();
        } else {
            looper = Looper.getMainLooper();
        }
        this.handler = new TransformHandler(this, looper);
    }

    /** Takes the transform for this result and gives the result that its output will resolve. */
    @Override
    public final <S extends Result> TransformedResult<S> then(ResultTransform<? super R, ? extends S> transform) {
        synchronized (this.lock) {
            // The next link shares this link's weak client reference, so the whole chain follows
            // one client.
            TransformedPendingResult<S> next = new TransformedPendingResult<>(this.clientRef);
            this.next = next;
            this.transform = transform;
            resolve();
            return next;
        }
    }

    @Override
    public final void andFinally(ResultCallbacks<? super R> callbacks) {
        synchronized (this.lock) {
            this.callbacks = callbacks;
            resolve();
        }
    }

    @GuardedBy("mSyncToken")
    public final void resolve() {
    }

    /**
     * Only Releasable results are released, and a RuntimeException from release() is caught so
     * that it does not propagate to the caller.
     */
    public static final void releaseResult(Result result) {
        if (result instanceof Releasable) {
            try {
                ((Releasable) result).release();
            } catch (RuntimeException e) {
                "Unable to release ".concat(String.valueOf(result));
            }
        }
    }

    /**
     * The status is stored and passed to notifyClient while holding lock; notifyClient takes the
     * same monitor again, which Java allows because monitors are reentrant.
     */
    public final void setStatus(Status status) {
        synchronized (this.lock) {
            this.status = status;
            notifyClient(this.status);
        }
    }

    public final void notifyClient(Status status) {
        synchronized (this.lock) {
            f2.ApiClient gms = this.clientRef.get();
        }
    }

    @Override
    public final void onResult(R result) {
        synchronized (this.lock) {
            // A failed input is recorded as this link's status and released at once.
            if (result.getStatus().isSuccess()) {
                f2.ApiClient gms = this.clientRef.get();
            } else {
                setStatus(result.getStatus());
                releaseResult(result);
            }
        }
    }
}
