/*
 * Runs a single ApiMethodImpl against the manager's client and turns every failure into that
 * call's failed result. addListener puts the call into the registry's pendingResults map and
 * attaches a PendingResultRemover as its status listener. A RuntimeException thrown by run becomes
 * a Status with code 10 that is built from the exception's class name and message.
 */
package app.api.internal;

import android.os.DeadObjectException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;

/**
 * An implementation of {@link ApiCallTask} that runs a call object and reports failures to it.
 *
 * @param <A> the type of call that is run
 */
public final class UnaryApiTask<A extends BaseImplementation.ApiMethodImpl<? extends Result, Api.AnyClient>>
		extends ApiCallTask {

	public final A call;

	public UnaryApiTask(int type, A call) {
		super(type);
		// Rejecting null here lets the other methods use call without checking it.
		if (call == null) {
			throw new NullPointerException("Null methods are not runnable.");
		}
		this.call = call;
	}

	@Override
	public final void addListener(PendingResultRegistry registry, boolean resultAvailable) {
		A call = this.call;
		registry.pendingResults.put(call, resultAvailable);
		call.addStatusListener(new PendingResultRemover(registry, call));
	}

	@Override
	public final void execute(ApiManager<?> manager) throws DeadObjectException {
		try {
			call.run(manager.client);
		} catch (RuntimeException ex) {
			onException(ex);
		}
	}

	@Override
	public final void onFailure(Status status) {
		// Any IllegalStateException from setFailedResult is swallowed, so reporting a failure
		// never throws it back to the caller.
		try {
			call.setFailedResult(status);
		} catch (IllegalStateException ex) {
			// ignored
		}
	}

	@Override
	public final void onException(RuntimeException ex) {
		String simpleName = ex.getClass().getSimpleName();
		String localizedMessage = ex.getLocalizedMessage();
		// For example, an IllegalArgumentException with the message "bad" gives
		// "IllegalArgumentException: bad". A null message is appended as "null", and
		// String.valueOf sizes the buffer to match.
		StringBuilder status = new StringBuilder(simpleName.length() + 2 + String.valueOf(localizedMessage).length());
		status.append(simpleName).append(": ").append(localizedMessage);
		Status objStatus = new Status(10, status.toString());
		try {
			call.setFailedResult(objStatus);
		} catch (IllegalStateException ex1) {
			// ignored
		}
	}
}
