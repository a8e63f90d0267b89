/*
 * Base for API calls whose outcome flows into a TaskCompletionSource. Subclasses implement
 * doExecute against a connection, and execute maps failures onto the source. Status failures
 * become an ApiException and runtime exceptions are set directly. trySetException keeps a later
 * failure from overwriting an outcome that is already set.
 */
package app.api.internal;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;

public abstract class TaskApiCall<T> extends BaseApiTask {
    public final TaskCompletionSource<T> completionSource;

    public abstract void doExecute(ApiManager<?> connection) throws RemoteException;

    public TaskApiCall(int requestCode, TaskCompletionSource<T> completionSource) {
        super(requestCode);
        this.completionSource = completionSource;
    }

    @Override
    public final void onFailure(Status status) {
        this.completionSource.trySetException(new ApiException(status));
    }

    @Override
    public final void onException(RuntimeException exception) {
        this.completionSource.trySetException(exception);
    }

    @Override
    public final void execute(ApiManager<?> connection) throws DeadObjectException {
        try {
            doExecute(connection);
        } catch (DeadObjectException e) {
            onFailure(ApiCallTask.statusFromRemoteException(e));
            throw e;
        } catch (RemoteException e) {
            onFailure(ApiCallTask.statusFromRemoteException(e));
        } catch (RuntimeException e) {
            this.completionSource.trySetException(e);
        }
    }
}
