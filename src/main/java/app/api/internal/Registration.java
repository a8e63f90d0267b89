package app.api.internal;

import com.google.android.gms.common.api.Api;

/**
 * A listener's register and unregister methods, stored under its key while it is registered.
 */
public final class Registration {

    public final RegisterListenerMethod<Api.AnyClient, ?> registerMethod;
    public final ListenerRegistrationMethod<Api.AnyClient, ?> unregisterMethod;

    public Registration(RegisterListenerMethod<Api.AnyClient, ?> registerMethod,
            ListenerRegistrationMethod<Api.AnyClient, ?> unregisterMethod) {
        this.registerMethod = registerMethod;
        this.unregisterMethod = unregisterMethod;
    }
}
