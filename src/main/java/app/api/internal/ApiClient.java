package app.api.internal;

import android.os.Handler;

import androidx.collection.ArraySet;

import java.util.Set;

/**
 * Manager of the API connections: the handler their work is posted to, and the lifecycle helper
 * whose pending keys it tracks.
 */
public final class ApiClient {

    /**
     * Guards helper and helperKeys.
     */
    public static final Object lock = new Object();

    public final Handler handler;
    public ConnectionlessLifecycleHelper helper;
    public final Set<ApiKey<?>> helperKeys = new ArraySet<>();

    public ApiClient(Handler handler) {
        this.handler = handler;
    }

    /**
     * Makes helper the tracked one, dropping the keys of a previous helper, and adds its pending
     * keys.
     */
    public final void registerHelper(ConnectionlessLifecycleHelper helper) {
        synchronized (lock) {
            if (this.helper != helper) {
                this.helper = helper;
                this.helperKeys.clear();
            }
            this.helperKeys.addAll(helper.pendingKeys);
        }
    }
}
