/*
 * A single final field, set once in the constructor, carries the remote call, which is given the
 * client and a TaskCompletionSource through which it reports a ResultT.
 */
package app.api.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * The remote call a {@link FeatureOperation} runs.
 */
public final class Action<A extends Api.AnyClient, ResultT> {

    public final RemoteCall<A, TaskCompletionSource<ResultT>> call;

    public Action(RemoteCall<A, TaskCompletionSource<ResultT>> call) {
        this.call = call;
    }
}
