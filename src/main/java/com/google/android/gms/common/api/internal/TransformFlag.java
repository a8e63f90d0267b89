package com.google.android.gms.common.api.internal;

/**
 * BasePendingResult's package-private flag that marks the thread running a result transform, for
 * app.api.internal.TransformRunnable, which sets and clears it around the transform.
 */
public final class TransformFlag {
    public static final ThreadLocal<Boolean> running = BasePendingResult.zaa;

    private TransformFlag() {
    }
}
