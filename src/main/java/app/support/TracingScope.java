package app.support;

/** The tracing scope: holds the transaction bound to it, guarded by the lock n. */
public final class TracingScope {

  public final Object n = new Object();

  /** The bound transaction, or null. */
  public TracedTransaction b;

  /** Unbinds the transaction. */
  public void a() {
    synchronized (n) {
      b = null;
    }
  }
}
