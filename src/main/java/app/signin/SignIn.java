package app.signin;

import com.google.android.gms.common.api.Scope;

import app.api.ServiceApi;

public final class SignIn
{
    public static final SignInClientBuilder CLIENT_BUILDER;
    public static final ServiceApi<SignInOptions> API;

    static {
        ServiceApi.ClientKey clientKey = new ServiceApi.ClientKey<>();
        new ServiceApi.ClientKey<>();
        CLIENT_BUILDER = new SignInClientBuilder();
        final FallbackClientBuilder clientBuilder2 = new FallbackClientBuilder();
        new Scope(1, "profile");
        new Scope(1, "email");
        API = new ServiceApi<>("SignIn.API", CLIENT_BUILDER, clientKey);
    }
}
