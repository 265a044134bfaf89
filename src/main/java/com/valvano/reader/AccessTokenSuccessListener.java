/*
 * Turns a Volley access-token response into a token and expiry for the callback, or into an error
 * code. A response counts only if "success" is true and "data" is present. The data is
 * AES-decrypted with the supplied key when the app config asks for it; otherwise it is read as a
 * nested JSON object.
 */
package com.valvano.reader;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

final class AccessTokenSuccessListener implements Response.Listener {

    final ScanResultCallback callback;
    final String decryptionKey;
    final ServerApiClient apiClient;
    AccessTokenSuccessListener(ServerApiClient client, String key, ScanResultCallback callback) {
        this.apiClient = client;
        this.decryptionKey = key;
        this.callback = callback;
    }

    @Override
    public final void onResponse(Object jsonResponse) {
        JSONObject response = (JSONObject)jsonResponse;
        String errorMsg;
        String logText;
        try {

            if (response.optBoolean("success", false) && response.has("data")) {
                JSONObject dataJson;
                // Decryption happens only when both config values match; any other combination
                // expects "data" to be a plain JSON object.
                if (AppConfig.maxRetries == 2 && AppConfig.debugEnabled) {
                    dataJson = new JSONObject(ReaderHelper.decryptAes(response.optString("data"), this.decryptionKey, this.apiClient.context));
                    if (ValvanoSDK.LOG_DETAILS) {
                        // The access token itself is kept out of the log
                        JSONObject loggedJson = new JSONObject(dataJson.toString());
                        loggedJson.remove("access_token");
                        logText = "getAccessTokenSuccessListener: " + loggedJson.toString();
                        Context ctx2 = this.apiClient.context;
                        ReaderHelper.writeLog(logText);
                    }
                } else {
                    dataJson = response.getJSONObject("data");
                }

                // optString yields an empty string for a missing key, so the callback can receive
                // an empty token or expiry.
                this.callback.onMessagePair(dataJson.optString("access_token"), dataJson.optString("expired_at"));
                return;
            }
            errorMsg = "501-Fail Response by Server. Refer to Debug Logs.";
        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSON parse failure, from the decrypted text or from getJSONObject on the plain
            // path, ends with this 502 message.
            errorMsg = "502-Decrypted Response from Server is not JSON format.";
        }

        if (ValvanoSDK.LOG_DETAILS) {
            logText = JsonLogFormatter.appendJson(response, StringBuilders.createBuilder("getAccessTokenSuccessListener: "));
            Context ctx = this.apiClient.context;
            ReaderHelper.writeLog(logText);
        }

        // Written to the Android log whether or not detailed logging is on.
        Log.w("RequestData", StringBuilders.createBuilder("getAccessTokenSuccessListener: ").append(response.toString()).toString());
        this.callback.onFailure(errorMsg);
    }
}
