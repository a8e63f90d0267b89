/*
 * Disconnects the manager's Api.Client once sign-out has finished.
 */
package app.api.internal;

import com.google.android.gms.common.api.Api;

/**
 * Disconnects the manager's client after it was signed out.
 */
public final class SignOutDisconnectRunnable implements Runnable {

  public final ClientCallback owner;

  public SignOutDisconnectRunnable(ClientCallback owner) {
    this.owner = owner;
  }

  @Override public final void run() {
    Api.Client apiClient = owner.client.client;
    // The reason begins with the client's runtime class name, followed by the fixed sign-out text.
    apiClient.disconnect(apiClient.getClass().getName() + " disconnecting because it was signed out.");
  }
}
