package app.api.internal;

/**
 * Posts a {@link SignOutDisconnectRunnable} to the handler of the manager's {@link ApiClient}.
 */
public final class ClientCallback implements com.google.android.gms.common.internal.BaseGmsClient.SignOutCallbacks {

  public final ApiManager client;

  public ClientCallback(ApiManager client) {
    this.client = client;
  }

  @Override
  public final void onSignOutComplete() {
    // Posted rather than run inline, so the disconnect happens on the ApiClient handler's thread
    // after onSignOutComplete() returns.
    client.apiClient.handler.post(new SignOutDisconnectRunnable(this));
  }
}
