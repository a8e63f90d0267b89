/*
 * Binds a transaction to a tracing scope only when the scope has none; otherwise the existing one
 * is kept and a debug message is logged.
 */
package app.tracing;

import app.support.TracedTransaction;
import app.support.TracingScope;
import app.support.TracingScopeCallback;
import app.support.LogLevel;

import app.tracing.GestureTracker;

/** A callback to bind a transaction to the scope unless the scope already holds one. */
public final class TransactionBinder implements TracingScopeCallback {

  public final GestureTracker hub;
  public final TracedTransaction transaction;

  public TransactionBinder(GestureTracker hub, TracedTransaction transaction) {
    this.hub = hub;
    this.transaction = transaction;
  }

  @Override
  public void b(TracingScope scope) {
    // The check and the store both happen under the scope's n lock, so a transaction stored by
    // another thread between them cannot be overwritten.
    synchronized (scope.n) {
      if (scope.b == null) {
        TracedTransaction transaction = this.transaction;
        synchronized (scope.n) {
          scope.b = transaction;
        }
      } else {
        hub.c.getLogger().d(LogLevel.DEBUG,
            "Transaction '%s' won't be bound to the Scope since there's one already in there.",
            transaction.getName());
      }
    }
  }
}
