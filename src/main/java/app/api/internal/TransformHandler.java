/*
 * Handler on a given looper that receives the outcome of a transform for its owning
 * TransformedPendingResult. Message 0 carries the PendingResult the transform produced and applies
 * it to the owner's next link. Message 1 carries a RuntimeException and rethrows it on the
 * handler's thread. Other message codes are ignored.
 */
package app.api.internal;

import android.os.Looper;
import android.os.Message;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.base.zau;

public final class TransformHandler extends zau {
    public final TransformedPendingResult owner;

    public TransformHandler(TransformedPendingResult owner, Looper lifecycleHelper) {
        super(lifecycleHelper);
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                PendingResult lifecycleHelper = (PendingResult) msg.obj;
                // The owner's lock is held while reading next, and next's own lock is held while
                // storing into it, so then() on either object cannot interleave with this update.
                synchronized (this.owner.lock) {
                    TransformedPendingResult transformedPendingResult = this.owner.next;
                    Preconditions.checkNotNull(transformedPendingResult);
                    // A null output fails next with status code 13; an UnsupportedPendingResult
                    // sets a null status; any other result becomes next's transformed value,
                    // followed by resolve().
                    if (lifecycleHelper == null) {
                        transformedPendingResult.setStatus(new Status(13, "Transform returned null"));
                    } else if (lifecycleHelper instanceof UnsupportedPendingResult) {
                        lifecycleHelper = (UnsupportedPendingResult) lifecycleHelper;
                        transformedPendingResult.setStatus(null);
                    } else {
                        synchronized (transformedPendingResult.lock) {
                            transformedPendingResult.transformed = lifecycleHelper;
                            transformedPendingResult.resolve();
                        }
                    }
                }
                return;
            case 1:
                RuntimeException runtimeException = (RuntimeException) msg.obj;
                String message = String.valueOf(runtimeException.getMessage());
                if (message.length() != 0) {
                    "Runtime exception on the transformation worker thread: ".concat(message);
                }
                throw runtimeException;
            default:
                return;
        }
    }
}
