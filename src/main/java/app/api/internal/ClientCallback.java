package app.api.internal;

/**
 * Posts a {@link SignOutDisconnectRunnable} to the handler of the manager's {@link ApiClient}.
 */
public final class ClientCallback implements com.google.android.gms.common.internal.a_2.e_2 {

  public final ApiManager client;

  public ClientCallback(ApiManager client) {
    this.client = client;
  }

  public final void a() {
    // Posted rather than run inline, so the disconnect happens on the ApiClient handler's thread
    // after a() returns.
    client.apiClient.handler.post(new SignOutDisconnectRunnable(this));
  }
}
