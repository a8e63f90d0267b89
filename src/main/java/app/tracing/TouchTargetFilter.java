package app.tracing;

import android.view.View;

/** Decides whether a view can be the target of a touch. */
public interface TouchTargetFilter {
  boolean b(View view);
}
