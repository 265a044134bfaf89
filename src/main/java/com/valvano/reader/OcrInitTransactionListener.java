/*
 * A Volley success listener for the OCR init call that follows the commit listener's rules, except
 * that success calls onReset on the ScanResultCallback. An expired token fails with 504, a JSON
 * error fails with 502, and any other response is logged and fails with 501.
 */
package com.valvano.reader;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

final class OcrInitTransactionListener implements Response.Listener {
    final ServerApiClient api;
    final ScanResultCallback callback;
    OcrInitTransactionListener(ServerApiClient api, ScanResultCallback callback) {
        this.api = api;
        this.callback = callback;
    }
    @Override
    public final void onResponse(Object object) {
        JSONObject response = (JSONObject) object;
        String errorMessage = "501-Fail Response by Server. Refer to Debug Logs.";
        try {
             // The expiry check runs only when data is present, and it comes before the success
             // test, so an expired token wins even when success is true.
             if (response.has("data") && this.api.isTokenExpired(response)) {
                this.callback.onFailure("504-Server Access Token has expired. Kindly refresh the Access Token.");
                return;
            }
            if (response.optBoolean("success", false) && response.has("data")) {
                // If data is not a JSON object, this throws and the listener reports 502 instead
                // of calling onReset.
                response.getJSONObject("data").optString("message");
                this.callback.onReset();
                return;
            }
        } catch (JSONException e) {
            errorMessage = "502-Decrypted Response from Server is not JSON format.";
            e.printStackTrace();
        }
        // Shared by the 501 and 502 paths, which both log the whole response.
        Log.w("RequestData", StringBuilders.createBuilder("ocrInitTransactionSuccessListener: ").append(response.toString()).toString());
        this.callback.onFailure(errorMessage);
    }
}
