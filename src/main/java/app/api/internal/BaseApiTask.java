package app.api.internal;

import com.google.android.gms.common.Feature;

/**
 * An {@link ApiCallTask} that needs features of the client it runs on.
 */
public abstract class BaseApiTask extends ApiCallTask {

    public BaseApiTask(int type) {
        super(type);
    }

    /**
     * Whether missing features are resolved automatically for this task.
     */
    public abstract boolean isAvailable(ApiManager<?> manager);

    /**
     * The features this task needs, or null.
     */
    public abstract Feature[] getFeatures(ApiManager<?> manager);
}
