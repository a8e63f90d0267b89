package app.signin;

import app.api.ServiceApi;

/**
 * Adds no members to ServiceApi.Client.
 */
public interface SignInClient extends ServiceApi.Client {}
