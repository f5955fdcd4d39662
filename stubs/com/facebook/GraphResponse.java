// Stand-in for the Facebook SDK's GraphResponse: holds the raw JSON text of an answer.
package com.facebook;

public class GraphResponse {
    private final String rawResponse;

    public GraphResponse(String rawResponse) {
        this.rawResponse = rawResponse;
    }

    public String getRawResponse() {
        return rawResponse;
    }
}
