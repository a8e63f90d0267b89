package app.api.internal;

import android.app.Activity;

/**
 * Host that forwards its activity's lifecycle to the {@link LifecycleCallback} added to it.
 */
public interface ProfileState {

    void addCallback(LifecycleCallback callback);

    /**
     * The callback added to this host as an instance of cls, or null when none was added.
     */
    LifecycleCallback getCallback(Class cls);

    Activity getHostActivity();
}
