package com.teltarix.server;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/** The game server's answer to a ServerRequest: the HTTP result with its body read as a JSON object. */
public class ServerResponse {
    private final KeyBaseResult<JSONObject> result;

    /** A body that isn't a JSON object makes a failed result (4000) with the body as description. */
    public ServerResponse(KeyBaseResult<String> httpResult) {
        Object body = httpResult.getContent() == null ? null : JSONValue.parse(httpResult.getContent());
        if (httpResult.getContent() != null && !(body instanceof JSONObject)) {
            result = KeyBaseResult.getResult(4000, httpResult.getContent());
        } else {
            result = new KeyBaseResult<>(httpResult.getCode(), httpResult.getDescription(), httpResult.getHeaderFields(), (JSONObject) body);
        }
    }

    public KeyBaseResult<JSONObject> getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "ServerResponse [result=" + result + "]";
    }
}
