package com.teltarix.server.http;

/** Base of the game SDK's HTTP services. */
public class HttpService {
    /** Connect, read and wait limit of one request. */
    protected static int timeoutMillis = 30000;

    protected HttpService() {
    }
}
