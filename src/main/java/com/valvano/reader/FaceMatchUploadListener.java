/*
 * Parses the server's reply to a face match upload and passes the match verdict and confidence to
 * the callback through onProgress, or a coded error through onFailure. The token expiry check runs
 * first. The shape of data then depends on AppConfig. When maxRetries is not 2, data is an object
 * holding face_identical and face_confidence. Otherwise data holds a result object, which is first
 * decrypted from an AES string when debugEnabled is set.
 */
package com.valvano.reader;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

final class FaceMatchUploadListener implements Response.Listener<JSONObject> {

    final ServerApiClient client;
    final ScanResultCallback callback;

    FaceMatchUploadListener(ServerApiClient client, ScanResultCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject response) {
        JSONObject decrypted;
        String message;
        try {
            if (response.has("data")) {
                // Check if token has expired
                if (client.isTokenExpired(response)) {
                    callback.onFailure("504-Server Access Token has expired. Kindly refresh the Access Token.");
                    return;
                }
            }

            // Both success true and a data field are required; any other reply falls through to
            // the 501 failure and its logging below.
            if (response.optBoolean("success", false) && response.has("data")) {
                if (AppConfig.maxRetries != 2) {
                    decrypted = response.getJSONObject("data");
                    boolean isIdentical = decrypted.optBoolean("face_identical", false);
                    double confidence = decrypted.optDouble("face_confidence", 0);
                    decrypted.optString("service_reference_id");
                    callback.onProgress(isIdentical, confidence);
                }else{
                    if (AppConfig.debugEnabled){
                        PrefsStore preferences = PrefsStore.getInstance(client.context);
                        String local_api_key = preferences.getString("valvano_local_api_key");
                        // In this mode data is an encrypted string, decrypted with the locally
                        // stored API key; text that is not valid JSON throws JSONException and
                        // gives the 502 error.
                        String decrypt = ReaderHelper.decryptAes(response.optString("data"), local_api_key, client.context);
                        decrypted = new JSONObject(decrypt);
                    }else{
                        decrypted = response.optJSONObject("data");
                    }
                    // A missing result object makes getJSONObject throw, which is reported as 502
                    // rather than as a zero score.
                    JSONObject result = decrypted.getJSONObject("result");
                    boolean isIdentical = result.optBoolean("isIdentical", false);
                    double confidence = result.optDouble("confidence", 0);
                    callback.onProgress(isIdentical, confidence);
                }
                return;
            } else {
                message = "501-Fail Response by Server. Refer to Debug Logs.";
            }
        } catch (JSONException err) {
            err.printStackTrace();
            message = "502-Decrypted Response from Server is not JSON format.";
        }

        // Only the failure paths reach this point, so the raw response is logged before the coded
        // message goes to the callback.
        if (ValvanoSDK.LOG_DETAILS) {
            String log = "uploadFaceMatchSuccessListener: " + response;
            ReaderHelper.writeLog(log);
        }
        Log.w("RequestData", "uploadFaceMatchSuccessListener: " + response.toString());
        callback.onFailure(message);
    }
}
