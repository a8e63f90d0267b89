package com.teltarix.server;

import java.util.Map;

/** A request to the game server: the API path and its parameters. */
public class ServerRequest {
    private final String requestUri;
    private final Map<String, Object> params;

    public ServerRequest(String requestUri, Map<String, Object> params) {
        this.requestUri = requestUri;
        this.params = params;
    }

    public String getRequestUri() {
        return requestUri;
    }

    @Override
    public String toString() {
        return "ServerRequest [requestUri=" + requestUri + ", params=" + params + "]";
    }
}
