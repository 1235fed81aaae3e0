package com.android.iman.api;

/**
 * Status code and body of one REST request; status 0 and an empty body when the request failed.
 */
public class ApiResponse {
    private final int statusCode;
    private final String body;

    /**
     * Status 0 means no HTTP answer came at all, because real HTTP status codes start at 100.
     */
    public ApiResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
