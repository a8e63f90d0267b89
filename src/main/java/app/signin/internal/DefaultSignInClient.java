package app.signin.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInClientImpl;

/**
 * The library's sign-in client, built the way its sign-in client builder builds it (sign-in
 * required).
 */
public class DefaultSignInClient extends SignInClientImpl {
    /** Never written; reading it only initializes this class, as the library's synthetic zaa does. */
    public static int marker;

    public DefaultSignInClient(Context context, Looper looper, ClientSettings settings, Bundle options,
            GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
        super(context, looper, true, settings, options, callbacks, failedListener);
    }

    /** The options bundle the client sends, taken from the settings' sign-in options. */
    public static Bundle optionsFrom(ClientSettings settings) {
        return createBundleFromClientSettings(settings);
    }
}
