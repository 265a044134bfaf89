/*
 * Turns the server's access-token response into an XendityLicense and passes it to the callback's
 * onLicenseLoaded, or reports a numbered failure through onFailure. The response is first checked
 * for an expired token, then for a success flag with a data field. The data is decrypted with the
 * stored API key only when AppConfig.maxRetries is 2 and AppConfig.debugEnabled is set. A
 * JSONException at any step becomes the 502 failure, and the 501 and 502 paths log the raw
 * response before reporting.
 */
package com.valvano.reader;

import android.util.Log;

import com.android.volley.Response;
import com.valvano.reader.Model.XendityLicense;

import org.json.JSONException;
import org.json.JSONObject;

final class ApiAccessResponseListener implements Response.Listener {
    final ServerApiClient client;
    final ScanResultCallback callback;

    ApiAccessResponseListener(ServerApiClient client, ScanResultCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public final void onResponse(Object response) {
        JSONObject jsonResponse = (JSONObject) response;
        XendityLicense license;
        String failMessage;
        try {
            // The expiry check runs before the success flag is read, so an expired token yields
            // 504 whatever the success value is.
            if (jsonResponse.has("data") && client.isTokenExpired(jsonResponse)) {
                callback.onFailure("504-Server Access Token has expired. Kindly refresh the Access Token.");
                return;
            }
            boolean isExecuteSuccess = jsonResponse.optBoolean("success", false);

            if (isExecuteSuccess && jsonResponse.has("data")) {
                JSONObject data;
                if (AppConfig.maxRetries == 2 && AppConfig.debugEnabled) {
                    data = new JSONObject(ReaderHelper.decryptAes(jsonResponse.optString("data"), PrefsStore.getInstance(client.context).getString("valvano_local_api_key"), client.context));
                    if (ValvanoSDK.LOG_DETAILS) {
                        ReaderHelper.writeLog("getAPIAccessSuccessListener: " + data.toString());
                    }
                } else {
                    data = jsonResponse.optJSONObject("data");
                }
                String serviceOrder = data.optString("service_order");
                license = new XendityLicense();
                license.MBLicenseKey = data.optString("microblink_key");
                // A status counts as enabled only when its value is exactly 1. These four default
                // to 0, so a missing key disables them, while hologram and landmark below default
                // to 1 and stay enabled when absent.
                license.ScannerStatus = data.optInt("microblink_status", 0) == 1;
                license.FaceDetectionStatus = data.optInt("facematch_status", 0) == 1;
                license.IDVerificationStatus = data.optInt("idv_status", 0) == 1;
                license.KBAStatus = data.optInt("kba_status", 0) == 1;
                // A service_order of "a,b" gives {"a","b"}, while a missing key gives "" and so a
                // one-element array holding an empty string.
                license.ServiceOrders = serviceOrder.split(",");
                // The key depends on the mode: with maxRetries 2 the scan and face-match limits
                // come from separate step keys, otherwise both read no_of_scan_allow. A missing
                // key keeps the license's existing value.
                license.MaxScanAttempt = data.optInt(AppConfig.maxRetries == 2 ? "no_of_retry_step1" : "no_of_scan_allow", license.MaxScanAttempt);
                license.MaxFaceMatchAttempt = data.optInt(AppConfig.maxRetries == 2 ? "no_of_retry_step2" : "no_of_scan_allow", license.MaxFaceMatchAttempt);
                license.MaxMultiFrames = data.optInt("no_of_frame", license.MaxMultiFrames);
                license.BillingDomain = data.optString("billing_url");
                license.HologramStatus = data.optInt("hologram_status", 1) == 1;
                license.LandmarkStatus = data.optInt("landmark_status", 1) == 1;
                callback.onLicenseLoaded(license);
                return;
            }
            // Reached when success is false or data is absent.
            failMessage = "501-Fail Response by Server. Refer to Debug Logs.";
        } catch (JSONException e) {
            e.printStackTrace();
            failMessage = "502-Decrypted Response from Server is not JSON format.";
        }
        if (ValvanoSDK.LOG_DETAILS) {
            ReaderHelper.writeLog("getAPIAccessSuccessListener: " + jsonResponse.toString());
        }
        Log.w("RequestData", "getAPIAccessSuccessListener: " + jsonResponse.toString());
        callback.onFailure(failMessage);
    }
}
