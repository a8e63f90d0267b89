package app.tracing;

import app.support.TracingScope;
import app.support.TracingScopeCallback;

import app.tracing.GestureTracker;

/** Clears the scope's transaction when it is the one held by {@link GestureTracker#f_4}. */
public final class TransactionCallback implements TracingScopeCallback {

  public final GestureTracker hub;

  public TransactionCallback(GestureTracker hub) {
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
