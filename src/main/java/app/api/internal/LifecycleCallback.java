package app.api.internal;

import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the lifecycle of the activity its {@link ProfileState} host belongs to: b an activity
 * result, c creation with the state e saved, f start, d resume and g stop.
 */
public abstract class LifecycleCallback {

    public final ProfileState host;

    /**
     * Whether the host is between start and stop; kept by subclasses in f and g.
     */
    public boolean started;

    public LifecycleCallback(ProfileState host) {
        this.host = host;
    }

    /**
     * A callback that waits on no activity result ignores it.
     */
    public void b(int requestCode, int resultCode, Intent data) {
    }

    /**
     * A callback that saves no state has none to restore.
     */
    public void c(Bundle savedState) {
    }

    public abstract void d();

    /**
     * A callback that keeps no state leaves outState empty.
     */
    public void e(Bundle outState) {
    }

    public abstract void f();

    public abstract void g();
}
