package app.support;

import android.util.Log;

/** Level of a tracing log message, with its Android log priority. */
public enum v2_2 {
  DEBUG(Log.DEBUG);

  public final int priority;

  v2_2(int priority) {
    this.priority = priority;
  }
}
