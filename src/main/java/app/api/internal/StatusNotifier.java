/*
 * Relays background-state changes onto the ApiClient's handler.
 */
package app.api.internal;

import android.os.Handler;

import com.google.android.gms.common.api.internal.BackgroundDetector;

/** Forwards state changes to the {@link ApiClient}'s handler as message 1. */
public final class StatusNotifier implements BackgroundDetector.BackgroundStateChangeListener {
  public final ApiClient manager;

  public StatusNotifier(ApiClient manager) {
    this.manager = manager;
  }

  @Override
  public final void onBackgroundStateChanged(boolean connected) {
    Handler handler = manager.handler;
    // The message has what set to 1 and the boxed flag as obj, and it is queued rather than
    // handled inline.
    handler.sendMessage(handler.obtainMessage(1, connected));
  }
}
