/*
 * Volley POST request that sends a JSON body and attaches an authorization header, built through
 * HeaderHelper from the owning ServerApiClient's context. Parsed responses and failures go to the
 * two listeners passed to the constructor.
 */
package com.valvano.reader;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class VerifyJsonRequest extends JsonObjectRequest {

    /**
     * Kept only so getHeaders can reach the client's context each time Volley asks for headers.
     */
    final ServerApiClient apiClient;

    VerifyJsonRequest(ServerApiClient client, String url, JSONObject json, Response.Listener businessLogic, Response.ErrorListener error) {
        super(Method.POST, url, json, businessLogic, error);
        this.apiClient = client;
    }

    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // Headers are rebuilt on every call from the "access_token " prefix and the
        // "valvano_local_token" entry, under the "authorization" key.
        StringBuilder stringBuilder = StringBuilders.createBuilder("access_token ");
        HeaderHelper.addAuthHeader(this.apiClient.context, "valvano_local_token", stringBuilder, headers, "authorization");
        return headers;
    }
}
