package com.valvano.reader;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Request to Server with Access Token in Header
 */

final class AuthorizedJsonRequest extends JsonObjectRequest {

    private final ServerApiClient client;
    // Constructor with Access Token Header
    AuthorizedJsonRequest(ServerApiClient client, String url, JSONObject object, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        // Always a POST, with the given object as the JSON body.
        super(Method.POST, url, object, responseListener, errorListener);
        this.client = client;
    }

    /**
     * Populates Access Token to Header for Authorization
     */
    // Override getHeaders method to set Header with access_token
    @Override
    public Map<String, String> getHeaders() {
        // A fresh map is built on every call, so no header state is kept between requests; the
        // builder carries the "access_token " prefix for the authorization header.
        Map<String, String> headers = new HashMap<>();
        StringBuilder stringBuilder = StringBuilders.createBuilder("access_token ");
        HeaderHelper.addAuthHeader(client.context, "valvano_local_token", stringBuilder, headers, "authorization");
        return headers;
    }
}
