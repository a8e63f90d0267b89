package app.api.internal;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.StatusExceptionMapper;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * An implementation of {@link ApiCallTask} that works with
 * {@link ApiMethod}s.
 */
public final class MethodCallTask<ResultT>
		extends BaseApiTask {

	public final ApiMethod<Api.AnyClient, ResultT> method;
	public final TaskCompletionSource<ResultT> taskSource;
	public final StatusExceptionMapper exceptionMapper;

	/**
	 * Instantiates a new {@link MethodCallTask}.
	 *
	 * @param type the task type
	 * @param method a {@link ApiMethod}
	 * @param taskSource receives the result
	 * @param exceptionMapper maps a failure status to an exception
	 */
	public MethodCallTask(int type, ApiMethod<Api.AnyClient, ResultT> method,
	                      TaskCompletionSource<ResultT> taskSource, StatusExceptionMapper exceptionMapper) {
		super(type);
		this.taskSource = taskSource;
		this.method = method;
        this.exceptionMapper = exceptionMapper;
		// Type 2 with auto-resolving methods is refused. For any other type method is not
		// dereferenced here, so a null method surfaces only in execute.
		if (type == 2 && method.shouldAutoResolveMissingFeatures()) {
			throw new IllegalArgumentException("Best-effort write calls cannot pass methods that should auto-resolve"
					+ " missing features.");
		}
	}

	/**
	 * Records the task source in the provided {@link PendingResultRegistry} and attaches a
	 * {@link ListenerRemover} to its task.
	 */
	@Override
	public final void addListener(PendingResultRegistry registry, boolean resultAvailable) {
		TaskCompletionSource<ResultT> taskSource = this.taskSource;
		// Keyed by the task source with resultAvailable; the ListenerRemover is attached to that
		// source's task completion.
		registry.pendingListeners.put(taskSource, resultAvailable);
		taskSource.getTask().addOnCompleteListener(new ListenerRemover(registry, taskSource));
	}

	@Override
	public final void execute(ApiManager<?> manager) throws DeadObjectException {
		// DeadObjectException extends RemoteException, so it must be caught first. It is rethrown
		// for the caller, while other remote failures become status 19 through onFailure.
		try {
			method.doExecute(manager.client, taskSource);
		} catch (DeadObjectException deadException) {
			throw deadException;
		} catch (RemoteException ex) {
			onFailure(statusFromRemoteException(ex));
		} catch (RuntimeException ex) {
			// Runtime failures go straight to the task rather than through a status.
			taskSource.trySetException(ex);
		}
	}

	@Override
	public final void onException(RuntimeException ex) {
		taskSource.trySetException(ex);
	}

	@Override
	public final void onFailure(Status status) {
        // The status is turned into an exception by the exception mapper, and the task fails with it.
        taskSource.trySetException(exceptionMapper.getException(status));
	}

	@Override
	public final boolean isAvailable(ApiManager<?> manager) {
		return method.shouldAutoResolveMissingFeatures();
	}

	@Override
	public final Feature[] getFeatures(ApiManager<?> manager) {
		return method.getFeatures();
	}
}
