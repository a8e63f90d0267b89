package app.tracing;

import android.util.Log;

import app.support.LogLevel;

/** Writes tracing messages to the Android log at the message's level. */
public final class TracingLogger {

  private static final String TAG = "Tracing";

  public void d(LogLevel level, String message, Object... args) {
    Log.println(level.priority, TAG, String.format(message, args));
  }
}
