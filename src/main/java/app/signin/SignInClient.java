package app.signin;

import com.google.android.gms.common.api.Api;

/**
 * Adds no members to Api.Client.
 */
public interface SignInClient extends Api.Client {}
