package app.tracing;

import app.support.TracingScope;
import app.support.TracingScopeCallback;

import app.tracing.e_2;

/** Clears the scope's transaction when it is the one held by {@link e_2#f_4}. */
public final class TransactionCallback implements TracingScopeCallback {

  public final e_2 hub;

  public TransactionCallback(e_2 hub) {
    this.hub = hub;
  }

  @Override
  public void b(TracingScope scope) {
    // Check and clear happen under scope.n, so another binding cannot slip in between.
    synchronized (scope.n) {
      if (scope.b == hub.f_4) {
        scope.a();
      }
    }
  }
}
