/*
 * Holds the sign-in Api descriptor, built once during class initialization from a new client key
 * and the shared SignInClientBuilder, which is also exposed as CLIENT_BUILDER for direct use.
 */
package app.signin;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class SignIn
{
    public static final SignInClientBuilder CLIENT_BUILDER;
    public static final Api<SignInOptions> API;

    static {
        Api.ClientKey clientKey = new Api.ClientKey<>();
        new Api.ClientKey<>();
        CLIENT_BUILDER = new SignInClientBuilder();
        final FallbackClientBuilder clientBuilder2 = new FallbackClientBuilder();
        new Scope("profile");
        new Scope("email");
        API = new Api<>("SignIn.API", CLIENT_BUILDER, clientKey);
    }
}
