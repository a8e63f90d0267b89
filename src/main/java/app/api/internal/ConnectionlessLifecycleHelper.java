/*
 * Lifecycle callback that ties a set of pending ApiKeys to an ApiClient. On resume (d) or start
 * (f) it registers itself with the client, but only while keys are pending. On stop (g) it clears
 * its started flag and detaches itself from the client, also clearing the client's helper keys.
 */
package app.api.internal;

public final class ConnectionlessLifecycleHelper extends LifecycleCallback {
    public final androidx.collection.ArraySet<ApiKey<?>> pendingKeys = new androidx.collection.ArraySet<>();
    public final ApiClient apiManager;

    public ConnectionlessLifecycleHelper(ProfileState activity, ApiClient gms) {
        super(activity);
        Object availability = com.google.android.gms.common.GoogleApiAvailability.getInstance();
        this.apiManager = gms;
        activity.addCallback(this);
    }

    @Override
    public final void d() {
        if (!this.pendingKeys.isEmpty()) {
            this.apiManager.registerHelper(this);
        }
    }

    @Override
    public final void f() {
        this.started = true;
        if (!this.pendingKeys.isEmpty()) {
            this.apiManager.registerHelper(this);
        }
    }

    @Override
    public final void g() {
        this.started = false;
        ApiClient client = this.apiManager;
        // Holding the shared ApiClient.lock keeps the ownership check and the clearing together
        // against other code that uses that lock.
        synchronized (ApiClient.lock) {
            if (client.helper == this) {
                client.helper = null;
                client.helperKeys.clear();
            }
        }
    }
}
