/*
 * Type 4 task that removes the Registration stored under a ListenerKey from the manager's
 * listeners map and unregisters it through the client, which completes the Boolean
 * TaskCompletionSource. The feature and auto-resolve checks read the same map, so they report
 * nothing when no registration exists for the key.
 */
package app.api.internal;

import android.os.RemoteException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Unregisters listeners for a {@link ListenerHolder.ListenerKey}.
 */
public final class UnregisterTask extends TaskApiCall<Boolean> {

	public final ListenerHolder.ListenerKey<?> key;

	public UnregisterTask(ListenerHolder.ListenerKey<?> key, TaskCompletionSource<Boolean> completionSource) {
		super(4, completionSource);
		this.key = key;
	}

	@Override
	public final boolean isAvailable(ApiManager<?> manager) {
		Registration registration = manager.listeners.get(key);
		// With no registration for the key, the answer is false.
		return registration != null && registration.registerMethod.shouldAutoResolveMissingFeatures();
	}

	@Override
	public final void addListener(PendingResultRegistry registry, boolean resultAvailable) {
		// This task is not tracked in the registry.
	}

	@Override
	public final Feature[] getFeatures(ApiManager<?> manager) {
		Registration registration = manager.listeners.get(key);
		if (registration == null) {
			// When no registration exists, null is returned rather than an empty array.
			return null;
		}
		return registration.registerMethod.getRequiredFeatures();
	}

	@Override
	public final void doExecute(ApiManager<?> manager) throws RemoteException {
		// remove both looks up and drops the entry, so a second unregister for the same key finds
		// nothing and completes with false.
		Registration registration = manager.listeners.remove(key);
		if (registration != null) {
			registration.unregisterMethod.unregisterListener(manager.client, completionSource);
			// The register method's listener is cleared only after the unregister call has been
			// issued.
			registration.registerMethod.clearListener();
		} else {
			completionSource.setResult(Boolean.FALSE);
		}
	}
}
