/*
 * Volley response handler for similarity checks. After an expired token is rejected, the data of a
 * successful reply is always decrypted with the stored API key, parsed as JSON, and its six name
 * and document number similarity values are passed to onLivenessScores. A 101 status reports an
 * invalid record instead. A reply without success and data reports 501, and decrypted text that is
 * not JSON reports 502.
 */
package com.valvano.reader;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response Callback from Server when similarity scores are available
 */

final class VerifyResponseListener implements Response.Listener<JSONObject> {

    private final ServerApiClient client;
    private final ScanResultCallback callback;

    VerifyResponseListener(ServerApiClient client, ScanResultCallback callback) {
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
                // Decrypt Data
                final String decrypedData = ReaderHelper.decryptAes(response.optString("data"), PrefsStore.getInstance(client.context).getString("valvano_local_api_key"), client.context);
                // Convert to JSON
                JSONObject resultData = new JSONObject(decrypedData);
                // Check if response data is valid
                int status = resultData.optInt("status", -1);
                // status defaults to -1, so only an explicit 101 is rejected. Missing score keys
                // give NaN from optDouble and false from optBoolean, so they do not fail the call.
                if (status == 101) {
                    callback.onFailure("101-Invalid Record.");
                    return;
                }
                // Send result to listener
                callback.onLivenessScores(
                        resultData.optDouble("name_similarity_score"),
                        resultData.optBoolean("name_similarity_status"),
                        resultData.optDouble("document_number_similarity_score"),
                        resultData.optBoolean("document_number_similarity_status"),
                        resultData.optDouble("frontback_document_number_similarity_score"),
                        resultData.optBoolean("frontback_document_number_similarity_status")
                );
            }else{
                // Reached when success is false or data is missing; the reason is always the 501
                // default here.
                callback.onFailure(reason);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSONException from parsing the decrypted text reports the fixed 502 reason, with
            // no response text.
            callback.onFailure("502-Decrypted Response from Server is not JSON format.");
        }
    }
}
