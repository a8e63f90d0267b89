package app.tracing;

import android.view.View;

/** Decides whether a view can be the target of a touch. */
public interface h_2 {
  boolean b(View view);
}
