/*
 * Type 3 task that registers a listener through the Registration's register method, which
 * completes the given TaskCompletionSource. It then stores the Registration in the manager's
 * listeners map under its ListenerKey, where UnregisterTask later looks it up. Both the feature
 * list and the auto-resolve check come from the register method.
 */
package app.api.internal;

import android.os.RemoteException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Registers the listener of a {@link Registration} and stores it under its
 * {@link ListenerHolder.ListenerKey}.
 */
public final class RegistrationTask
    extends TaskApiCall<Void> {

  public final Registration registration;

  public RegistrationTask(Registration registration,
      TaskCompletionSource<Void> completionSource) {
    super(3, completionSource);
    this.registration = registration;
  }

  @Override
  public final boolean isAvailable(ApiManager<?> manager) {
    return registration.registerMethod.shouldAutoResolveMissingFeatures();
  }

  @Override
  public final Feature[] getFeatures(ApiManager<?> manager) {
    return registration.registerMethod.getRequiredFeatures();
  }

  @Override
  public final void doExecute(ApiManager<?> manager) throws RemoteException {
    // Registration happens before the map is written, so an exception from registerListener leaves
    // the listeners map unchanged.
    registration.registerMethod.registerListener(manager.client, completionSource);
    ListenerHolder.ListenerKey listenerKey = registration.registerMethod.getListenerKey();
    // Nothing is stored for a null key.
    if (listenerKey != null) {
      manager.listeners.put(listenerKey, registration);
    }
  }

  @Override
  public final void addListener(PendingResultRegistry registry, boolean resultAvailable) {
    // This task is not tracked in the registry.
  }
}
