/*
 * Status code and raw body of one reply, plus named status codes such as 401, which
 * AuthTokenErrorHandler checks before reading the body.
 */
package net.rentarex;

public final class HttpResponse {

    public final int statusCode;

    public final String body;

    public HttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public static interface StatusCodes {
        Integer HTTP_UNAUTHORIZED = 401;
        Integer MISSING_AUTH_TOKEN_CODE = 441;
        Integer INVALID_AUTH_TOKEN_CODE = 443;
    }

}
