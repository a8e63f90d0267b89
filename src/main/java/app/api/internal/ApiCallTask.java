package app.api.internal;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

/**
 * Base class for API calls run against an {@link ApiManager}.
 */
public abstract class ApiCallTask {

    /**
     * Fixed at construction: 3 is used for registration and 4 for unregistration, and
     * MethodCallTask rejects type 2 for auto-resolving methods.
     */
    public final int type;

    public ApiCallTask(int type) {
        this.type = type;
    }

    /**
     * Reports a failure status.
     */
    public abstract void onFailure(Status status);

    /**
     * Process any {@link RuntimeException}.
     */
    public abstract void onException(RuntimeException ex);

    /**
     * Execute the call.
     */
    public abstract void execute(ApiManager<?> manager) throws DeadObjectException;

    /**
     * Records this task in the {@link PendingResultRegistry}.
     */
    public abstract void addListener(PendingResultRegistry registry, boolean resultAvailable);

    /**
     * Converts a {@link RemoteException} to a {@link Status} with code 19.
     */
    public static Status statusFromRemoteException(RemoteException ex) {
        String simpleName = ex.getClass().getSimpleName();
        String localizedMessage = ex.getLocalizedMessage();
        // Capacity is name + 2 + message; String.valueOf writes a null message as "null", as
        // append does. For example, RemoteException "boom" gives Status(19, "RemoteException:
        // boom").
        StringBuilder status = new StringBuilder(simpleName.length() + 2 + String.valueOf(localizedMessage).length());
        status.append(simpleName).append(": ").append(localizedMessage);
        return new Status(19, status.toString());
    }
}
