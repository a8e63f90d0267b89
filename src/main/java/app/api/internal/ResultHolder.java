/*
 * Receives either a successful result or a failure Status for a call.
 */
package app.api.internal;

import com.google.android.gms.common.api.Status;

public interface ResultHolder<R> {

  void setResult(R result);

  void setFailedResult(Status result);
}
