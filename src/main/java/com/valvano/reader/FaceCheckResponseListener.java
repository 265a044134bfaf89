/*
 * Reports the server's JSON reply to a face-check request through a ScanResultCallback. A
 * successful reply has its data field AES-decrypted with the stored API key, and the isIdentical
 * flag and confidence of its result object go to onProgress. Any other reply, or decrypted text
 * that is not JSON, is written to the debug log and sent to onFailure with a numbered error.
 */
package com.valvano.reader;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

final class FaceCheckResponseListener
implements Response.Listener {
    final ServerApiClient owner;
    final ScanResultCallback listener;

    FaceCheckResponseListener(ServerApiClient serverApiClient, ScanResultCallback verificationResultCallback) {
        this.owner = serverApiClient;
        this.listener = verificationResultCallback;
    }

    @Override
    public final void onResponse(Object obj) {
        JSONObject jSONObject = (JSONObject)obj;
        String error;
        try {
            if(jSONObject.has("data")) {
                // This check runs before the success flag, so when isTokenExpired returns true, 504
                // is reported and nothing else runs.
                if (this.owner.isTokenExpired(jSONObject)) {
                    this.listener.onFailure("504-Server Access Token has expired. Kindly refresh the Access Token.");
                    return;
                }
            }

            // Only a reply with success true and a data field is decrypted, using the key read
            // from PrefsStore under valvano_local_api_key. A payload without a result object
            // throws JSONException and ends as error 502.
            if (jSONObject.optBoolean("success", false) && jSONObject.has("data")) {
                jSONObject = new JSONObject(ReaderHelper.decryptAes(jSONObject.optString("data"), PrefsStore.getInstance(this.owner.context).getString("valvano_local_api_key"), this.owner.context)).getJSONObject("result");
                    // Missing fields default to false and 0.0 instead of failing.
                    this.listener.onProgress(jSONObject.optBoolean("isIdentical", false), jSONObject.optDouble("confidence", 0.0));
            return;
        }

            // Reached when success is false or data is absent.
            error = "501-Fail Response by Server. Refer to Debug Logs.";
        }catch (JSONException jSONException) {
            jSONException.printStackTrace();
            error = "502-Decrypted Response from Server is not JSON format.";
        }

        // jSONObject still holds the original reply here, because the reassignment above only
        // completes when parsing succeeds. Data is decrypted again only for the log, and an empty
        // result logs the raw reply instead.
        String result = ReaderHelper.decryptAes(jSONObject.optString("data"), PrefsStore.getInstance(this.owner.context).getString("valvano_local_api_key"), this.owner.context);
        Log.d("RequestData", "uploadFaceCheckSuccessListener: " + (result.isEmpty() ? jSONObject.toString() : result));
        this.listener.onFailure(error);
    }
}
