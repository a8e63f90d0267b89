package net.rentarex;

import app.network.NetworkErrorKind;
import app.network.NetworkException;

public final class AuthTokenErrorHandler implements RequestExecutor {
    public final RequestExecutor delegate;

    public AuthTokenErrorHandler(BaseRequest delegate) {
        this.delegate = delegate;
    }

    @Override
    public final HttpResponse execute(RequestCache cache) {
        var response = delegate.execute(cache);
        // Check whether it is an unauthorized response.
        if (response.statusCode == HttpResponse.StatusCodes.HTTP_UNAUTHORIZED.intValue() && !b0.StringHelpers.t(response.body)) { // Means auth token issues.
            if ("missing user auth token".equalsIgnoreCase(response.body)) { // Missing auth token.
                throw NetworkException.wrap(null, NetworkErrorKind.AUTH_TOKEN_NOT_PROVIDED, null);
            } else if ("invalid user auth token".equalsIgnoreCase(response.body)) { // Invalid auth token.
                throw NetworkException.wrap(null, NetworkErrorKind.INVALID_AUTH_TOKEN, null);
            }
        }
        // Any other response is passed on unchanged.
        return response;
    }
}
