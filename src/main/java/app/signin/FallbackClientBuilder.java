package app.signin;

import android.content.Context;
import android.os.Looper;

import app.api.ApiClient;
import app.api.ServiceApi;
import app.common.ClientSettings;
import app.signin.internal.DefaultSignInClient;

/**
 * Never produces a client; buildClient always throws.
 */
public final class FallbackClientBuilder extends
        ServiceApi.ClientBuilder
{
    @Override
    public  ServiceApi.Client
    buildClient(Context context, Looper looper, ClientSettings settings, Object options,
            ApiClient.ConnectionCallbacks callbacks, ApiClient.ConnectionFailedListener failedListener) {
        // Reading the field initializes DefaultSignInClient before failing
        int marker;
        marker = DefaultSignInClient.marker;
        // Throwing null raises NullPointerException.
        throw null;
    }
}
