/*
 * Pairs an ApiKey with a Boolean TaskCompletionSource created fresh for each holder.
 */
package app.api.internal;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class KeyedTaskHolder {
    public final ApiKey<?> key;
    public final TaskCompletionSource<Boolean> task = new TaskCompletionSource<>();

    public KeyedTaskHolder(ApiKey<?> key) {
        this.key = key;
    }
}
