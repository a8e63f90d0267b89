package app.api.internal;

import android.os.Handler;

import com.google.android.gms.common.api.internal.BasePendingResult;

public final class TransformRunnable implements Runnable {
    public final f2.j_2 result;
    public final TransformedPendingResult owner;

    public TransformRunnable(TransformedPendingResult owner, f2.j_2 result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public final void run() {
        try {
            BasePendingResult.zaa.set(Boolean.TRUE);
            i2.g_2.h(null);
            throw null;
        } catch (RuntimeException e) {
            // A runtime failure goes to the handler as message 1, which rethrows it on the
            // handler's looper.
            Handler handler = this.owner.handler;
            handler.sendMessage(handler.obtainMessage(1, e));
        } finally {
            // This runs on every path. The flag is reset and the source result is released even
            // when the transform fails.
            BasePendingResult.zaa.set(Boolean.FALSE);
            TransformedPendingResult.releaseResult(this.result);
            f2.e_2 gms = (f2.e_2) this.owner.clientRef.get();
            if (gms != null) {
                gms.f();
            }
        }
    }
}
