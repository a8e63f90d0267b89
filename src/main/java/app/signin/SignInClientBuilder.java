package app.signin;

import android.content.Context;
import android.os.Looper;

import app.api.ApiClient;
import app.api.ServiceApi;
import app.common.ClientSettings;
import app.signin.internal.DefaultSignInClient;

public final class SignInClientBuilder extends ServiceApi.ClientBuilder
{
    /**
     * The options argument is ignored. Options are always derived from settings.
     */
    @Override
    public ServiceApi.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options,
            ApiClient.ConnectionCallbacks callbacks, ApiClient.ConnectionFailedListener failedListener) {
        return (ServiceApi.Client)new DefaultSignInClient(context, looper, settings, DefaultSignInClient.optionsFrom(settings), callbacks, failedListener);
    }
}
