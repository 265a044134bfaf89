/*
 * Volley response handler for KBA answer checks. It turns the server reply into either a status
 * flag (correct answer count and pass state) or a failure reason on the ScanResultCallback. Checks
 * run in this order: expired token, success with data, optional AES decryption, a 109 timeout
 * status, then the result object. A reply that falls through ends in a 501 failure carrying the
 * response text, or a 502 when JSON parsing throws.
 */
package com.valvano.reader;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles response from Server when verifying KBA answers
 */

final class KbaResponseListener implements Response.Listener<JSONObject> {

    private final ServerApiClient client;
    private final ScanResultCallback callback;

    KbaResponseListener(ServerApiClient client, ScanResultCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject response) {
        // This default is the reason reported whenever no branch below returns early, including a
        // success whose result lacks total_correct.
        String reason = "501-Fail Response by Server. Refer to Debug Logs.";
        String exception = "";
        try {
            // Check if ValvanoTokens used is expired
            if (response.has("data") && client.isTokenExpired(response)) {
                reason = "504-Server Access Token has expired. Kindly refresh the Access Token.";
                callback.onFailure(reason);
                return;
            }

            //Check if response data is success
            if (response.optBoolean("success", false) && response.has("data")) {
                JSONObject jsonData;
                // The data is decrypted with the stored API key only when maxRetries is 2 and
                // debugEnabled is set. Otherwise it is read as a plain JSON object, and
                // getJSONObject throws JSONException if it is not one, which leads to the 502
                // reason.
                if (AppConfig.maxRetries == 2 && AppConfig.debugEnabled) {
                    jsonData = new JSONObject(ReaderHelper.decryptAes(response.optString("data"), PrefsStore.getInstance(client.context).getString("valvano_local_api_key"), client.context));
                    if (ValvanoSDK.LOG_DETAILS) {
                        ReaderHelper.writeLog("verifyKBASuccessListener: " + jsonData.toString());
                    }
                } else {
                    jsonData = response.getJSONObject("data");
                }
                if (jsonData.has("status")) {
                    // A status of -1 stands for a missing or non-numeric value. Only 109 is
                    // treated as a failure; other codes go on to the result object.
                    int status = jsonData.optInt("status", -1);
                    if (status == 109) {
                        reason = "109-CCRIS Server Timeout.";
                        callback.onFailure(reason);
                        return;
                    }
                }
                // getJSONObject throws if result is missing, so that case takes the 502 path
                // instead of the 501 default.
                JSONObject resultObj = jsonData.getJSONObject("result");
                if(resultObj.has("total_correct")) {
                    int totalCorrectAnswers = resultObj.optInt("total_correct", 0);
                    boolean isKBAPass = resultObj.optBoolean("isKBACheckPass", false);
                    callback.onStatusFlag(totalCorrectAnswers, isKBAPass);
                    return;
                }
            }
        } catch (JSONException e) {
            // exception starts empty, so it ends up as a newline followed by the stack trace.
            exception = String.format("%s\n%s", exception, ReaderHelper.getStackTrace(e));
            reason = "502-Decrypted Response from Server is not JSON format.";
        }

        if (ValvanoSDK.LOG_DETAILS) {
            ReaderHelper.writeLog("verifyKBASuccessListener: " + response.toString());
        }
        Log.w("RequestData", exception + "\nverifyKBASuccessListener: " + response.toString());
        // The reason and its details are joined with '|', so the reason stays the first segment
        // and the details follow.
        final String newReason = reason + "|" + exception + "\nverifyKBASuccessListener: " + response.toString();
        callback.onFailure(newReason);
    }
}
