/*
 * Turns a KBA response into either the question array or a coded failure. An expired token is
 * checked first (504); a successful response with data is then decrypted with the stored API key
 * or read as a plain object. A status of 109 means a timeout, and any other data must hold the
 * questions. Every path that does not return early ends in a single failure report of the form
 * code|debug detail.
 */
package com.valvano.reader;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

final class KbaQuestionsListener implements Response.Listener {
    final ServerApiClient session;
    final ScanResultCallback callback;

    KbaQuestionsListener(ServerApiClient session, ScanResultCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    @Override
    public final void onResponse(Object response) {
        JSONObject data = null;
        var jsonResponse = (JSONObject) response;

        String debugMessage = "", valvanoErrorMessage = "";
        try {
            if (jsonResponse.has("data") && session.isTokenExpired(jsonResponse)) {
                callback.onFailure("504-Server Access Token has expired. Kindly refresh the Access Token.");
                return;
            } else if (jsonResponse.optBoolean("success", false) && jsonResponse.has("data")) {
                // Decryption applies only when maxRetries is 2 and AppConfig.debugEnabled is true;
                // otherwise data must already be a JSON object, or getJSONObject throws and the
                // 502 path is taken.
                if (AppConfig.maxRetries == 2 && AppConfig.debugEnabled) {
                    data = new JSONObject(ReaderHelper.decryptAes(jsonResponse.optString("data"), PrefsStore.getInstance(session.context).getString("valvano_local_api_key"), session.context));
                    if (ValvanoSDK.LOG_DETAILS) {
                        String log = "requestKBASuccessListener: " + data.toString();
                        ReaderHelper.writeLog(log);
                    }
                } else {
                    data = jsonResponse.getJSONObject("data");
                }

                if (data.has("status") && data.optInt("status", -1) == 109) {
                    callback.onFailure("109-CCRIS Server Timeout.");
                    return;
                } else {
                    // Questions are nested as question.question. A missing question object fails
                    // as 502; the inner array is passed on, or null if absent.
                    JSONObject questionObj = data.getJSONObject("question");
                    questionObj.optString("ref_no");
                    callback.onArrayResult(questionObj.optJSONArray("question"));
                    return;
                }
            }
        } catch (JSONException e) {
            debugMessage = String.format("%s\n%s", debugMessage, ReaderHelper.getStackTrace(e));
            valvanoErrorMessage = "502-Decrypted Response from Server is not JSON format.";
        }

        // Reached when success is false or data is missing (501), or when parsing threw (502).
        if (ValvanoSDK.LOG_DETAILS) {
            ReaderHelper.writeLog("requestKBASuccessListener: " + jsonResponse);
        }

        String msg = String.format("%s\nrequestKBASuccessListener: %s", debugMessage, jsonResponse.toString());
        Log.w("RequestData", msg);
        // A message set by the catch is kept; only an empty one falls back to the generic 501.
        if (valvanoErrorMessage.isEmpty()) {
            valvanoErrorMessage = "501-Fail Response by Server. Refer to Debug Logs.";
        }
        callback.onFailure(String.format("%s|%s", valvanoErrorMessage, msg));
    }
}
