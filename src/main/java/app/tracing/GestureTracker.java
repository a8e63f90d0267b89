package app.tracing;

import app.support.TracedTransaction;

/**
 * The gesture tracker: holds the tracing options and the transaction its last gesture started,
 * which TransactionBinder binds to the scope and TransactionCallback clears from it.
 */
public class GestureTracker {

  public final TracingOptions c;

  /** The transaction started by this tracker, or null when none runs. */
  public TracedTransaction f_4;

  public GestureTracker(TracingOptions options) {
    this.c = options;
  }
}
