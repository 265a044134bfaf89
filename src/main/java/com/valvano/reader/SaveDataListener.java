/*
 * Parses the server's reply to a scan-data save and turns it into onErrorCode, with a reference
 * id, status code and text similarity result, or into a coded onFailure. After the token expiry
 * check, data is either decrypted from an AES string, when maxRetries is 2 with debugEnabled, or
 * read as is. In the second case a plain true means saved and is answered with code 200 and all
 * three similarity flags set to true. Failures carry "message|log", where the log holds any stack
 * trace and the raw response.
 */
package com.valvano.reader;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

final class SaveDataListener implements Response.Listener<JSONObject> {

    final ServerApiClient client;
    final ScanResultCallback callback;

    SaveDataListener(ServerApiClient client, ScanResultCallback callback){
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onResponse(JSONObject response) {
        JSONObject decrypted = null;
        String log = "", message;
        try {
            if (response.has("data")) {
                // Check if token has expired
                if (client.isTokenExpired(response)) {
                    callback.onFailure("504-Server Access Token has expired. Kindly refresh the Access Token.");
                    return;
                }
            }

            if (response.optBoolean("success", false) && response.has("data")){
                if (AppConfig.maxRetries == 2 && AppConfig.debugEnabled) {
                    PrefsStore preferences = PrefsStore.getInstance(client.context);
                    String local_api_key = preferences.getString("valvano_local_api_key");
                    String decrypt = ReaderHelper.decryptAes(response.optString("data"), local_api_key, client.context);
                    decrypted = new JSONObject(decrypt);

                    if (ValvanoSDK.LOG_DETAILS) {
                        String decryptLog = "saveDataSuccessListener: " + decrypt;
                        ReaderHelper.writeLog(decryptLog);
                    }
                }else {
                    decrypted = response.optJSONObject("data");
                    // optBoolean reads true for the boolean true or the string "true"; an object
                    // reads false, so object data goes on to the status handling below.
                    boolean isSaved = response.optBoolean("data");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name_similarity_status", true);
                    jsonObject.put("document_number_similarity_status", true);
                    jsonObject.put("frontback_number_similarity_status", true);
                    if (isSaved){
                        callback.onErrorCode("", 200, jsonObject);
                        return;
                    }
                    // Any other data, such as false or a string, holds no status and fails as 502.
                    if (decrypted == null) {
                        throw new JSONException("data is neither true nor an object");
                    }
                }


                // Only statuses 200, 108, 110, 111 and 112 pass through; any other or missing
                // status becomes -1. For example, status 500 gives errorCode -1, while the ref_id
                // is still sent.
                int errorCode = -1;
                int status = decrypted.optInt("status", -1);
                switch (status) {
                    case 200:
                    case 110:
                    case 111:
                    case 112:
                    case 108: {
                        errorCode = status;
                        break;
                    }
                }
                // This is null when the reply has no text_similarity_result object.
                JSONObject result = decrypted.optJSONObject("text_similarity_result");

                callback.onErrorCode(decrypted.optString("ref_id"), errorCode, result);
                return;
            } else
                message = "501-Fail Response by Server. Refer to Debug Logs.";
        } catch (JSONException err) {
            // The stack trace is kept in the log part of the failure message, not in the
            // user-facing part.
            log = String.format("%s\n%s", log, ReaderHelper.getStackTrace(err));
            message = "502-Decrypted Response from Server is not JSON format.";
        }

        if (ValvanoSDK.LOG_DETAILS){
            String detailLog = "saveDataSuccessListener: " + response;
            ReaderHelper.writeLog(detailLog);
        }
        log = String.format("%s\nsaveDataSuccessListener: %s", log, response.toString());
        Log.w("RequestData", log);
        callback.onFailure(String.format("%s|%s", message, log));
    }
}
