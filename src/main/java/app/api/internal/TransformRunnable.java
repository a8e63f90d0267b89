/*
 * Runnable that marks its thread as running a transform through TransformFlag and forwards any
 * RuntimeException to the owner's handler as message 1. It then always clears the flag, releases
 * the input result and calls the client's f().
 */
package app.api.internal;

import android.os.Handler;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.TransformFlag;
import com.google.android.gms.common.internal.Preconditions;

public final class TransformRunnable implements Runnable {
    public final Result result;
    public final TransformedPendingResult owner;

    public TransformRunnable(TransformedPendingResult owner, Result result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        try {
            TransformFlag.running.set(Boolean.TRUE);
            Preconditions.checkNotNull(null);
            throw null;
        } catch (RuntimeException e) {
            Handler handler = this.owner.handler;
            handler.sendMessage(handler.obtainMessage(1, e));
        } finally {
            TransformFlag.running.set(Boolean.FALSE);
            TransformedPendingResult.releaseResult(this.result);
            // clientRef is weak, so the client may already be gone; f() is called only when it is
            // still reachable.
            f2.ApiClient gms = (f2.ApiClient) this.owner.clientRef.get();
            if (gms != null) {
                gms.f();
            }
        }
    }
}
