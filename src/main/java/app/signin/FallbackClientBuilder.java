/*
 * Supplies an Api client builder whose buildClient never returns a client: it reads
 * DefaultSignInClient's static marker field and then executes throw null, so every caller gets a
 * NullPointerException.
 */
package app.signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

import app.signin.internal.DefaultSignInClient;

public final class FallbackClientBuilder extends
        Api.AbstractClientBuilder
{
    @Override
    public  Api.Client
    buildClient(Context context, Looper looper, ClientSettings settings, Object options,
            GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
        // Reading the field initializes DefaultSignInClient before failing
        int marker;
        marker = DefaultSignInClient.marker;
        throw null;
    }
}
