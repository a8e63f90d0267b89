package app.signin;

import app.api.ServiceApi;

/**
 * equals and hashCode always throw NullPointerException.
 */
public final class NoOptions implements ServiceApi.Options {
    @Override
    public final boolean equals( Object other) {
        throw null;
    }

    @Override
    public final int hashCode() {
        throw null;
    }
}
