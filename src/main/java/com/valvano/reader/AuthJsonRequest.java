/*
 * A Volley JSON request that always sends its body with POST and attaches an authorization header
 * built from a locally stored token.
 */
package com.valvano.reader;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class AuthJsonRequest extends JsonObjectRequest {
    final ServerApiClient api;
    AuthJsonRequest(ServerApiClient api, String url, JSONObject object, Response.Listener listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, object, listener, errorListener);
        this.api = api;
    }
    @Override
    public final Map<String, String> getHeaders() {
        HashMap<String, String> hashMap = new HashMap<>();
        // The builder starts with the "access_token " prefix. HeaderHelper gets it together with
        // the owning client's context and the stored-token key, so the returned map holds whatever
        // HeaderHelper puts under "authorization".
        StringBuilder sb = StringBuilders.createBuilder("access_token ");
        HeaderHelper.addAuthHeader(api.context, "valvano_local_token", sb, hashMap, "authorization");
        return hashMap;
    }
}
