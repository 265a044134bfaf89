/*
 * Recovers from a failed landmark post: after logging, it either uses one retry from the client's
 * retryCount and has UploadLandmarkRetryRunnable call postLandmark again with the same body,
 * access token and callback after retryDelay, or, with no retries left, dismisses the three
 * progress dialogs and passes a fatal 500 message to onFailure.
 */
package com.valvano.reader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

final class UploadLandmarkErrorListener implements Response.ErrorListener {
    final ServerApiClient client;
    final JSONObject body;
    final String accessToken;
    final ScanResultCallback callback;

    UploadLandmarkErrorListener(ServerApiClient client, JSONObject body, String accessToken, ScanResultCallback callback) {
        this.client = client;
        this.body = body;
        this.accessToken = accessToken;
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        if (ValvanoSDK.LOG_DETAILS) {
            ReaderHelper.writeErrorLog(error);
        }

        String trace = ReaderHelper.getErrorTrace(error);
        Log.w("RequestData", "UploadLandmark Error Response: " + trace);

        Handler handler;
        if (client.retryCount > 0) {
            client.retryCount--;
            // A Handler bound to the main looper runs the retry on the main thread once the delay
            // has passed.
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new UploadLandmarkRetryRunnable(this), client.retryDelay);
        } else {
            LoadingDialog.dismiss();
            UploadingDialog.dismiss();
            SearchingDialog.dismiss();
            callback.onFailure(String.format("%s|%s",
                    "500-Server Response is Fatal. Internal Server Error.", trace));
        }
    }
}
