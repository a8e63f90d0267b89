package app.api.internal;

/**
 * Calls {@link ApiManager#runDeferredCallback(int)} with the stored code from a posted task.
 */
public final class DeferredCallbackRunnable implements Runnable {

  public final ApiManager manager;
  /**
   * Captured when the runnable is created, so the callback gets the code from posting time.
   */
  public final int code;

  public DeferredCallbackRunnable(ApiManager manager, int code) {
    this.manager = manager;
    this.code = code;
  }

  @Override
  public final void run() {
    manager.runDeferredCallback(code);
  }
}
