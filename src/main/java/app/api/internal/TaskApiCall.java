package app.api.internal;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public abstract class TaskApiCall<T> extends BaseApiTask {
    public final w3.j_2<T> completionSource;

    public abstract void doExecute(ClientConnection<?> connection) throws RemoteException;

    public TaskApiCall(int requestCode, w3.j_2<T> completionSource) {
        super(requestCode);
        this.completionSource = completionSource;
    }

    @Override
    public final void setFailure(Status status) {
        this.completionSource.c(new f2.b_2(status));
    }

    @Override
    public final void setException(RuntimeException exception) {
        this.completionSource.c(exception);
    }

    @Override
    public final void execute(ClientConnection<?> connection) throws DeadObjectException {
        // A RemoteException fails the task with a status derived from the exception. Only
        // DeadObjectException is also rethrown, so the caller sees the lost connection.
        try {
            doExecute(connection);
        } catch (DeadObjectException e) {
            setFailure(ApiCallTask.statusFromRemoteException(e));
            throw e;
        } catch (RemoteException e) {
            setFailure(ApiCallTask.statusFromRemoteException(e));
        } catch (RuntimeException e) {
            this.completionSource.c(e);
        }
    }
}
