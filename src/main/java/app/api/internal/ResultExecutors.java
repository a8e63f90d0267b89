package app.api.internal;

import com.google.android.gms.internal.base.zap;

import java.util.concurrent.ExecutorService;

public final class ResultExecutors {
    /**
     * One static executor, shared by every caller of this class.
     */
    public static final ExecutorService EXECUTOR = zap.zaa().zaa(new s2.c_2(), 1);
}
