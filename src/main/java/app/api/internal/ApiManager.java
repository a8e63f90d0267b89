package app.api.internal;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One API's connection within the {@link ApiClient}: its client, the listeners registered on it and
 * the results waiting on it. release runs when the client has connected, runDeferredCallback when
 * the connection was lost.
 */
public final class ApiManager<O extends Api.ApiOptions> {

    public final ApiClient apiClient;
    public final Api.Client client;
    public final Map<ListenerHolder.ListenerKey<?>, Registration> listeners = new HashMap<>();
    public final PendingResultRegistry pendingResults = new PendingResultRegistry();

    public ApiManager(ApiClient apiClient, Api.Client client) {
        this.apiClient = apiClient;
        this.client = client;
    }

    /**
     * Registers the stored listeners on the newly connected client. A listener whose registration
     * fails is dropped; a dead client ends the pass as a lost connection.
     */
    public final void release() {
        Iterator<Registration> registrations = listeners.values().iterator();
        while (registrations.hasNext()) {
            try {
                registrations.next().registerMethod.registerListener(client, new TaskCompletionSource<Void>());
            } catch (DeadObjectException e) {
                runDeferredCallback(3);
                client.disconnect("DeadObjectException thrown while calling register listener method.");
                return;
            } catch (RemoteException e) {
                registrations.remove();
            }
        }
    }

    /**
     * Fails the waiting results with status 20; code 1 is a service disconnection, 3 a dead object.
     */
    public final void runDeferredCallback(int code) {
        StringBuilder message = new StringBuilder("The connection to Google Play services was lost");
        if (code == 1) {
            message.append(" due to service disconnection.");
        } else if (code == 3) {
            message.append(" due to dead object exception.");
        }
        String reason = client.getLastDisconnectMessage();
        if (reason != null) {
            message.append(" Last reason for disconnect: ").append(reason);
        }
        pendingResults.failAll(new Status(20, message.toString()), true);
    }
}
