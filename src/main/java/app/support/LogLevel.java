package app.support;

import android.util.Log;

/** Level of a tracing log message, with its Android log priority. */
public enum LogLevel {
  DEBUG(Log.DEBUG);

  public final int priority;

  LogLevel(int priority) {
    this.priority = priority;
  }
}
