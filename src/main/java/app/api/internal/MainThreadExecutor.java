package app.api.internal;

import android.os.Handler;

import com.google.android.gms.internal.base.zau;

import java.util.concurrent.Executor;

/**
 * An implementation of {@link Executor} that posts tasks to a {@link Handler}.
 */
public final class MainThreadExecutor implements Executor {

  /**
   * Commands run on the thread of this handler's looper, which need not be the one calling
   * execute.
   */
  public final Handler handler;

  /**
   * Instantiates a {@link MainThreadExecutor} bound to the provided handler.
   */
  public MainThreadExecutor(zau handler) {
    this.handler = handler;
  }

  /**
   * Posts the provided command to the bound handler.
   */
  @Override
  public final void execute(Runnable command) {
    // Never runs inline; the boolean from post is ignored, so a command the queue refuses is
    // dropped silently.
    handler.post(command);
  }
}
