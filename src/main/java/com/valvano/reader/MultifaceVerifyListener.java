/*
 * Reads a multi-face verification response. When data is present, it is decrypted if maxRetries is
 * 2 or else taken as a plain object. Its status (-1 if absent) and its profile object (possibly
 * null) then go to onSuccessJson; no success flag or token expiry is checked. Otherwise the
 * failure is reported as 502 for unparsable data or 501, without a debug part after a pipe.
 */
package com.valvano.reader;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

final class MultifaceVerifyListener implements Response.Listener {
    final ServerApiClient session;
    final ScanResultCallback callback;

    MultifaceVerifyListener(ServerApiClient session, ScanResultCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    @Override
    public final void onResponse(Object response) {
        JSONObject data = null;
        var jsonResponse = (JSONObject) response;

        String valvanoErrorMessage = "";
        try {
            if (AppConfig.maxRetries == 2 && jsonResponse.has("data")) {
                data = new JSONObject(ReaderHelper.decryptAes(jsonResponse.optString("data"), PrefsStore.getInstance(session.context).getString("valvano_local_api_key"), session.context));
            } else if (jsonResponse.has("data")) {
                data = jsonResponse.getJSONObject("data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            valvanoErrorMessage = "502-Decrypted Response from Server is not JSON format.";
        }

        // data is null both when the response had no data field and when parsing threw.
        if (data != null) {
            callback.onSuccessJson(data.optInt("status", -1), data.optJSONObject("profile"));
        } else {
            Log.d("RequestData", "verifyMultifaceSuccessListener: " + jsonResponse);
            if (valvanoErrorMessage.isEmpty()) {
                valvanoErrorMessage = "501-Fail Response by Server. Refer to Debug Logs.";
            }
            callback.onFailure(valvanoErrorMessage);
        }
    }
}
