/*
 * Interprets the server's answer to a saveGhost request and reports onComplete or a numbered
 * onFailure. An expired token gives 504. Otherwise success needs the success flag and a data
 * field, and what data must hold depends on AppConfig.maxRetries.
 */
package com.valvano.reader;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

final class SaveGhostResponseListener implements Response.Listener {
    final ServerApiClient client;
    final ScanResultCallback callback;

    SaveGhostResponseListener(ServerApiClient client, ScanResultCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public final void onResponse(Object response) {
        JSONObject jsonResponse = (JSONObject) response;
        String failMessage;
        try {
            if (jsonResponse.has("data") && client.isTokenExpired(jsonResponse)) {
                callback.onFailure("504-Server Access Token has expired. Kindly refresh the Access Token.");
                return;
            }
            boolean isExecuteSuccess = false;
            if (jsonResponse.optBoolean("success", false) && jsonResponse.has("data")) {
                // Read up front but used only outside the maxRetries 2 mode, where data is a plain
                // boolean.
                boolean dataFlag = jsonResponse.optBoolean("data", false);
                // In this mode data is an object, decrypted with the stored API key when
                // debugEnabled is set, and success needs its status to equal 200. Decrypted text
                // that is not JSON raises the 502 failure.
                if (AppConfig.maxRetries == 2) {
                    JSONObject dataObject;
                    if (AppConfig.debugEnabled) {
                        dataObject = new JSONObject(ReaderHelper.decryptAes(jsonResponse.optString("data"), PrefsStore.getInstance(client.context).getString("valvano_local_api_key"), client.context));
                        if (ValvanoSDK.LOG_DETAILS) {
                            ReaderHelper.writeLog("saveGhostSuccessListener: " + dataObject.toString());
                        }
                    } else {
                        dataObject = jsonResponse.optJSONObject("data");
                    }
                    if (dataObject.optInt("status") == 200) {
                        isExecuteSuccess = true;
                    }
                } else {
                    isExecuteSuccess = dataFlag;
                }
                if (isExecuteSuccess) {
                    callback.onComplete();
                    return;
                }
            }
            // Reached when the flag, the data field or the status check fails.
            failMessage = "501-Fail Response by Server. Refer to Debug Logs.";
        } catch (JSONException e) {
            e.printStackTrace();
            failMessage = "502-Decrypted Response from Server is not JSON format.";
        }
        // The raw response is logged, not the decrypted data.
        if (ValvanoSDK.LOG_DETAILS) {
            ReaderHelper.writeLog("saveGhostSuccessListener: " + jsonResponse.toString());
        }
        Log.w("RequestData", "saveGhostSuccessListener: " + jsonResponse.toString());
        callback.onFailure(failMessage);
    }
}
