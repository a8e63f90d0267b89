/*
 * Stateless Api options for sign-in with one shared INSTANCE. equals treats any two SignInOptions
 * as equal because every comparison it makes is between two nulls, and hashCode hashes a fixed
 * array, so all instances hash alike.
 */
package app.signin;

import java.util.Arrays;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;

public final class SignInOptions implements Api.ApiOptions
{
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SignInOptions)) {
            return false;
        }
        return Objects.equal(null, null) && Objects.equal(null, null) && Objects.equal(null, null)
                && Objects.equal(null, null) && Objects.equal(null, null);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{false, false, null, false, false, null, null, null, null});
    }

    public static final SignInOptions INSTANCE = new SignInOptions();
}
