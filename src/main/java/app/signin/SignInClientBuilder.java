/*
 * Creates sign-in clients for the Api framework: buildClient constructs a DefaultSignInClient
 * whose options are derived from the ClientSettings by DefaultSignInClient.optionsFrom, and it
 * ignores the options object the caller passes in.
 */
package app.signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

import app.signin.internal.DefaultSignInClient;

public final class SignInClientBuilder extends Api.AbstractClientBuilder
{
    @Override
    public Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options,
            GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
        return (Api.Client)new DefaultSignInClient(context, looper, settings, DefaultSignInClient.optionsFrom(settings), callbacks, failedListener);
    }
}
