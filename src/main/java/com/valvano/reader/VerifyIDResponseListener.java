/*
 * Handles a successful verifyID HTTP reply: it rejects an expired token, takes the 'data' payload
 * either decrypted with the stored API key or as a plain object, and hands its status and profile
 * to the callback. A reply without 'data', or one that can't be parsed as JSON, is logged and
 * reported through onFailure as 'code-text|trace'.
 */
package com.valvano.reader;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response listener for verifyID. Decrypts the response if needed and
 * relays the status + profile data back through the callback.
 */
final class VerifyIDResponseListener implements Response.Listener<JSONObject> {
    final ServerApiClient owner;
    final ScanResultCallback callback;

    VerifyIDResponseListener(ServerApiClient client, ScanResultCallback callback) {
        this.owner = client;
        this.callback = callback;
    }

    @Override
    public final void onResponse(JSONObject response) {
        JSONObject result;
        String errorCode;
        String exceptionTrace;
        String failureMessage;

        try {
            // The expiry check runs only when 'data' is present, and it ends processing with error
            // 504.
            if (response.has("data") && owner.isTokenExpired(response)) {
                callback.onFailure("504-Server Access Token has expired. Kindly refresh the Access Token.");
                return;
            }

            // Decryption is used only when all three conditions hold; otherwise a 'data' field is
            // read as a plain object, and getJSONObject throws if it is not one, which leads to
            // the 502 path.
            if (AppConfig.maxRetries == 2 && AppConfig.debugEnabled && response.has("data")) {
                // Encrypted response -- decrypt with stored API key
                result = new JSONObject(ReaderHelper.decryptAes(
                        response.optString("data"),
                        PrefsStore.getInstance(owner.context).getString("valvano_local_api_key"),
                        owner.context));

                if (ValvanoSDK.LOG_DETAILS) {
                    ReaderHelper.writeLog("verifyIDSuccessListener: " + result.toString());
                }
            } else if (response.has("data")) {
                result = response.getJSONObject("data");
            } else {
                result = null;
            }

            if (result != null) {
                // optInt gives -1 when 'status' is missing or not numeric, and optJSONObject gives
                // null for a missing or non-object 'profile'.
                callback.onStatusResult(result.optInt("status", -1), result.optJSONObject("profile"));
                return;
            }

            // No data in response
            errorCode = "501-Fail Response by Server. Refer to Debug Logs.";
            exceptionTrace = "";
            failureMessage = errorCode;
        } catch (JSONException e) {
            errorCode = "502-Decrypted Response from Server is not JSON format.";
            exceptionTrace = String.format("%s\n%s", "", ReaderHelper.getStackTrace(e));
            failureMessage = errorCode;
        }

        // Failure path -- log details before notifying
        if (ValvanoSDK.LOG_DETAILS) {
            String details = "verifyIDSuccessListener: " + response;
            ReaderHelper.writeLog(details);
        }

        // For both 501 and 502 the trace begins with a newline, since exceptionTrace is either
        // empty or starts with one; the full response text follows.
        String trace = String.format("%s\nverifyIDSuccessListener: %s", exceptionTrace, response.toString());
        Log.w("RequestData", trace);
        callback.onFailure(String.format("%s|%s", failureMessage, trace));
    }
}
