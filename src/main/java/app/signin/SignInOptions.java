package app.signin;

import java.util.Arrays;

import app.api.ServiceApi;
import app.common.Equality;

public final class SignInOptions implements ServiceApi.Options
{
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SignInOptions)) {
            return false;
        }
        // Every argument is null, so any two SignInOptions instances get the same result.
        return Equality.equal(null, null) && Equality.equal(null, null) && Equality.equal(null, null)
                && Equality.equal(null, null) && Equality.equal(null, null);
    }

    @Override
    public int hashCode() {
        // The hash is fixed for all instances, which keeps it consistent with equals.
        return Arrays.hashCode(new Object[]{false, false, null, false, false, null, null, null, null});
    }

    public static final SignInOptions INSTANCE = new SignInOptions();
}
