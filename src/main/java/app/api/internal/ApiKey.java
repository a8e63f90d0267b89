/*
 * Identifies an API by its definition, options and tag, so two keys are equal when all three match
 * under Objects.equal.
 */
package app.api.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;

import java.util.Arrays;

/**
 * Key identifying an API by its definition, options and tag.
 */
public final class ApiKey<O extends Api.ApiOptions> {

  public final Api<O> api;
  public final O        options;
  public final String   tag;

  // Hash code computed once in the constructor.
  public final int        hash;

  public ApiKey(Api<O> api, O options, String tag) {
    this.api = api;
    this.options = options;
    this.tag = tag;
    // The hash covers the same three values, in the same order, that equals compares, so equal
    // keys always report the same stored hash.
    this.hash = Arrays.hashCode(new Object[]{api, options, tag});
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }

    if (obj == this) {
      return true;
    }

    if (!(obj instanceof ApiKey)) {
      return false;
    }

    ApiKey<?> other = (ApiKey<?>) obj;
    return Objects.equal(api, other.api)
        && Objects.equal(options, other.options)
        && Objects.equal(tag, other.tag);
  }

  @Override
  public final int hashCode() {
    return hash;
  }
}
