/*
 * Builds a Volley POST request carrying a JSON body, with an authorization header of the same form
 * as AccessTokenPostRequest, formed from the token passed to the constructor.
 */
package com.valvano.reader;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * POST request that commits the OCR transaction, with an "authorization" header.
 */
final class AccessTokenPostRequestAlt extends JsonObjectRequest {
    final String accessToken;

    /**
     * Same request shape as AccessTokenPostRequest.
     */
    AccessTokenPostRequestAlt(String url, JSONObject body,
                              Response.Listener<JSONObject> listener,
                              Response.ErrorListener errorListener,
                              String accessToken) {
        // The method is fixed to POST; the URL, body and both listeners pass through unchanged to
        // JsonObjectRequest.
        super(Method.POST, url, body, listener, errorListener);
        this.accessToken = accessToken;
    }

    @Override
    public final Map<String, String> getHeaders() {
        // Each call returns a new map whose single entry is the authorization header, so this
        // class adds no other custom headers.
        Map<String, String> headers = new HashMap<>();
        headers.put("authorization", StringBuilders.createBuilder("access_token ").append(accessToken).toString());
        return headers;
    }
}
