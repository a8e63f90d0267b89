/*
 * Groups one API reply: the HTTP status code, the parsed JSON payload, a tag and detail string,
 * and whether the call may be retried. Every field is assigned once in the constructor.
 */
package net.rentarex;

import org.json.JSONObject;

public final class ApiResponse {
    public final int statusCode;
    public final JSONObject payload;
    public final String tag;
    public final String detail;
    public final boolean retryable;

    public ApiResponse(int statusCode, JSONObject payload, String tag, String detail, boolean retryable) {
        this.statusCode = statusCode;
        this.payload = payload;
        this.tag = tag;
        this.detail = detail;
        this.retryable = retryable;
    }
}
