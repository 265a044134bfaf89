/*
 * Turns one reply into one callback call; each failure passes the reason and the raw response
 * joined by a pipe, which callers split again.
 */
package com.valvano.reader;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the new-applicant reply: the request's reference ID and the onboarding ID the server
 * created go to onMessagePair, anything else to onFailure with 504, 502 or 501.
 */
final class NewApplicantResponseListener implements Response.Listener<JSONObject> {

    private final ServerApiClient client;
    private final ScanResultCallback callback;
    private final String referenceId;

    NewApplicantResponseListener(ServerApiClient client, ScanResultCallback callback, String referenceId) {
        this.client = client;
        this.callback = callback;
        this.referenceId = referenceId;
    }

    @Override
    public void onResponse(JSONObject response) {
        // Replaced with 502 only when parsing or decrypting throws JSONException, so a reply
        // without success or data keeps 501.
        String reason = "501-Fail Response by Server. Refer to Debug Logs.";
        try {
            // Token expiry is checked before success, so an expired reply gives 504 even when
            // success is true.
            if (response.has("data") && client.isTokenExpired(response)) {
                callback.onFailure("504-Server Access Token has expired. Kindly refresh the Access Token.");
                return;
            }
            if (response.optBoolean("success", false) && response.has("data")) {
                JSONObject jsonData;
                // Encrypted like its request, when debugEnabled is set.
                if (AppConfig.debugEnabled)
                    jsonData = new JSONObject(ReaderHelper.decryptAes(response.optString("data"), PrefsStore.getInstance(client.context).getString("valvano_local_api_key"), client.context));
                else
                    jsonData = response.getJSONObject("data");
                // A missing ref_id falls back to the request's reference ID, while a missing
                // onboarding_id throws and ends in 502.
                callback.onMessagePair(jsonData.optString("ref_id", referenceId), jsonData.getString("onboarding_id"));
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            reason = "502-Decrypted Response from Server is not JSON format.";
        }
        if (ValvanoSDK.LOG_DETAILS) {
            ReaderHelper.writeLog("newApplicantSuccessListener: " + response);
        }
        Log.w("RequestData", "newApplicantSuccessListener: " + response);
        // Example: the reply {"success":false} becomes "501-Fail Response by Server. Refer to
        // Debug Logs.|{"success":false}".
        callback.onFailure(String.format("%s|%s", reason, response));
    }
}
