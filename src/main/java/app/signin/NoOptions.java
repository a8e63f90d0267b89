/*
 * Api options type whose equals and hashCode both throw NullPointerException when called.
 */
package app.signin;

import com.google.android.gms.common.api.Api;

public final class NoOptions implements Api.ApiOptions {
    @Override
    public final boolean equals( Object other) {
        throw null;
    }

    @Override
    public final int hashCode() {
        throw null;
    }
}
