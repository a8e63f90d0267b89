/*
 * Builds a GET HttpRequest by appending the parameter map from a RequestCache to the URL as a
 * query string, with cache.cache as headers and an empty body.
 */
package net.rentarex;

import app.network.NetworkErrorKind;
import app.network.NetworkException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

public final class GetRequest extends BaseRequest {
    public GetRequest(ClientProvider client, String url) {
        super(client, url);
    }

    @Override
    public final HttpRequest buildRequest(RequestCache cache) {
        String responseUrl = url + "?";
        // Requires a RequestCache from the two-map constructor; one built around a fetch function
        // fails this cast. Only values are URL-encoded here, and keys go in as given.
        var params = (Map<String, String>) cache.fetch;
        ArrayList<String> entries = new ArrayList<>();
        for (var entry : params.entrySet()) {
            try {
                entries.add(entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw NetworkException.wrap(e, NetworkErrorKind.UNSUPPORTED_ENCODING_EXCEPTION, null);
            }
        }
        // Parameters are sent as the query string.
        responseUrl += b0.StringHelpers.y(entries);
        // Method 2 is GET.
        return new HttpRequest(2, responseUrl, cache.cache, "");
    }
}
