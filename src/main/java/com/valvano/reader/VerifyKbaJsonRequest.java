/*
 * Volley POST request with a JSON body whose headers hold one authorization entry. That entry is
 * the builder made from "access_token " with the token stored under valvano_local_token appended.
 * A new map is built on each getHeaders call, so the token is read when Volley asks for headers,
 * not when the request is built.
 */
package com.valvano.reader;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class VerifyKbaJsonRequest
extends JsonObjectRequest {
    final ServerApiClient owner;

    VerifyKbaJsonRequest(ServerApiClient serverApiClient, String url, JSONObject json, Response.Listener listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, json, listener, errorListener);
        this.owner = serverApiClient;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String,String> hashMap = new HashMap<String,String>();
        StringBuilder builder = StringBuilders.createBuilder("access_token ");
        HeaderHelper.addAuthHeader(this.owner.context, "valvano_local_token", builder, hashMap, "authorization");
        return hashMap;
    }
}
