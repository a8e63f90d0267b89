/*
 * Builds a POST HttpRequest whose body is the form-encoded request parameters, taking headers and
 * parameters from a RequestCache built with the two-map constructor.
 */
package net.rentarex;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.network.NetworkErrorKind;
import app.network.NetworkException;

/**
 * Post request.
 */
public final class PostRequest extends BaseRequest {
    public PostRequest(ClientProvider client, String url) {
        super(client, url);
    }

    @Override
    public final HttpRequest buildRequest(RequestCache cache) {

        /* Initialize */
        String url = this.url;
        // Headers are passed through by reference, so later changes to this map show up in the
        // request.
        Map<String, String> headers = cache.cache;

        /* Request body */
        var params = (Map<String, String>) cache.fetch;
        // Null keys and values are left out.
        Map<String, String> reqParam = new HashMap<String, String>();
        for (var key: params.keySet()) {
            if (key != null) {
                String value = params.get(key);
                if (value != null) {
                    reqParam.put(key, value);
                }
            }
        }
        ArrayList<String> entries = new ArrayList<>();
        // Unlike GetRequest, both key and value are URL-encoded as UTF-8, so {"a b": "c&d"} gives
        // the entry a+b=c%26d.
        for (var entry: reqParam.entrySet()) {
            try {
                entries.add(
                        URLEncoder.encode(entry.getKey(), "UTF-8")
                        + "="
                        + URLEncoder.encode(entry.getValue(), "UTF-8")
                );
            } catch (UnsupportedEncodingException e) {
                throw NetworkException.wrap(e, NetworkErrorKind.UNSUPPORTED_ENCODING_EXCEPTION, null);
            }
        }
        // Entries come from a HashMap, so their order in the body is not fixed.
        String body = b0.StringHelpers.y(entries);

        /* Request */
        // Method 1 is POST.
        return new HttpRequest(1, url, headers, body);
    }
}
