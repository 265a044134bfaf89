/*
 * Parses the server's reply to a face save and signals success through onCancelled, or a 501 or
 * 502 failure through onFailure. After the token expiry check, data of boolean true counts as
 * saved. When maxRetries is 2 that reading is dropped, and data is instead read as an object whose
 * status must be 200. That object is first decrypted from AES when debugEnabled is set.
 */
package com.valvano.reader;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

final class SaveFaceListener implements Response.Listener<JSONObject> {

    final ServerApiClient client;
    final ScanResultCallback callback;


    SaveFaceListener(ServerApiClient client, ScanResultCallback callback){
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

            boolean isSaved = false;
            if (response.optBoolean("success", false) && response.has("data")){
                // Outside the maxRetries 2 mode, only a data value of true, or the string "true",
                // counts as saved.
                isSaved = response.optBoolean("data", false);

                if (AppConfig.maxRetries == 2) {
                    if (AppConfig.debugEnabled) {
                        PrefsStore preferences = PrefsStore.getInstance(client.context);
                        String local_api_key = preferences.getString("valvano_local_api_key");
                        String decrypt = ReaderHelper.decryptAes(response.optString("data"), local_api_key, client.context);
                        decrypted = new JSONObject(decrypt);
                        if (ValvanoSDK.LOG_DETAILS) {
                            String log = "saveFaceSuccessListener: " + decrypted.toString();
                            ReaderHelper.writeLog(log);
                        }
                    }else{
                         decrypted = response.optJSONObject("data");
                    }

                    // The boolean reading is reset so that only the status field decides in this
                    // mode. For example, status 404 or a missing status, which reads as 0, gives a
                    // 501 failure.
                    isSaved = false;
                    int statusFaceMatch = decrypted.optInt("status");
                    if (statusFaceMatch == 200) {
                        isSaved = true;
                    }
                }

                // Success is signalled through onCancelled rather than through a result method.
                if (isSaved) {
                    callback.onCancelled();
                    return;
                }
            }
            // Reached both when success or data is missing and when the data was not saved.
            message = "501-Fail Response by Server. Refer to Debug Logs.";
        } catch (JSONException err) {
            err.printStackTrace();
            message = "502-Decrypted Response from Server is not JSON format.";
        }

        if (ValvanoSDK.LOG_DETAILS){
            String log = "saveFaceSuccessListener: " + response;
            ReaderHelper.writeLog(log);
        }
        Log.w("RequestData", "saveFaceSuccessListener: " + response.toString());
        callback.onFailure(message);
    }
}
