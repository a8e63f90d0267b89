/*
 * Carries the method code, URL, header map and body of one request; the header map is stored as
 * passed, not copied. Method 1 is POST and 2 is GET, as TransportHelper.httpMethodName maps them.
 */
package net.rentarex;

import java.util.Map;

/*
 * HttpRequest contains all necessary (immutable) info to build a network request
 * */
public final class HttpRequest {

    public final int method;

    public final Map<String, String> headers;

    public final String url;

    public final String body;

    public HttpRequest(int method, String url, Map<String, String> headers, String body) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.body = body;
    }

    public final Map<String, String> getHeaders() {
        return headers;
    }

    public final int getMethod() {
        return method;
    }

    public final String getBody() {
        return body;
    }

    public final String getUrl() {
        return url;
    }
}
