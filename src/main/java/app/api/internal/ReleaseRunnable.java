package app.api.internal;

/**
 * Runs {@link ApiManager#release()} from a posted task.
 */
public final class ReleaseRunnable implements Runnable {
  public final ApiManager manager;

  public ReleaseRunnable(ApiManager manager) {
    this.manager = manager;
  }

  @Override
  public final void run() {
    // Lets release() run later on whichever thread this is posted to.
    manager.release();
  }
}
