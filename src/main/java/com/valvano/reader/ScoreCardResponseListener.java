/*
 * Volley response handler for score card retrieval. After an expired token is rejected, the data
 * of a successful reply goes to onJsonResult. It is decrypted with the stored API key when
 * debugEnabled is set, and taken as a JSON object otherwise. Any other reply reports 501 after
 * logging the response, and a parse failure reports 502.
 */
package com.valvano.reader;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles response from Server when retrieving Score Card from Captured Scan Identifier
 */

final class ScoreCardResponseListener implements Response.Listener<JSONObject> {

    private final ServerApiClient client;
    private final ScanResultCallback callback;

    ScoreCardResponseListener(ServerApiClient client, ScanResultCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject response) {
        String reason = "501-Fail Response by Server. Refer to Debug Logs.";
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
                // In the non-debug branch, optJSONObject returns null when data is not a JSON
                // object, so onJsonResult can receive null.
                if (AppConfig.debugEnabled)
                    jsonData = new JSONObject(ReaderHelper.decryptAes(response.optString("data"), PrefsStore.getInstance(client.context).getString("valvano_local_api_key"), client.context));
                else
                    jsonData = response.optJSONObject("data");
                callback.onJsonResult(jsonData);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            reason = "502-Decrypted Response from Server is not JSON format.";
        }
        if (ValvanoSDK.LOG_DETAILS) {
            ReaderHelper.writeLog("getScoreCardResultSuccessListener: " + response.toString());
        }
        Log.w("RequestData", "getScoreCardResultSuccessListener: " + response.toString());
        // The failure carries only the reason code; the response text goes only to the logs.
        callback.onFailure(reason);
    }
}
