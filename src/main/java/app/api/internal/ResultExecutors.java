/*
 * Holds a single static ExecutorService whose threads come from a NumberedThreadFactory named
 * GAC_Transform.
 */
package app.api.internal;

import com.google.android.gms.common.util.concurrent.NumberedThreadFactory;
import com.google.android.gms.internal.base.zat;

import java.util.concurrent.ExecutorService;

public final class ResultExecutors {
    public static final ExecutorService EXECUTOR = zat.zaa().zaa(new NumberedThreadFactory("GAC_Transform"), 1);
}
