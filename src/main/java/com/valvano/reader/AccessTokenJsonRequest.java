/*
 * Volley JSON request sent as POST whose headers are replaced by the map
 * HeaderHelper.addAuthHeader builds from the "valvano_local_token" preference under the
 * "authorization" name.
 */
package com.valvano.reader;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class AccessTokenJsonRequest extends JsonObjectRequest {
    final ServerApiClient session;

    AccessTokenJsonRequest(ServerApiClient session, String method, JSONObject obj, Response.Listener listener, Response.ErrorListener errorListener) {
        // Despite the class name, the verb is fixed to POST, and the string called method is
        // passed as the request URL.
        super(Method.POST, method, obj, listener, errorListener);
        this.session = session;
    }

    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> params = new HashMap<>();

        final StringBuilder builder = StringBuilders.createBuilder("access_token ");
        HeaderHelper.addAuthHeader(session.context, "valvano_local_token", builder, params, "authorization");

        return params;
    }
}
