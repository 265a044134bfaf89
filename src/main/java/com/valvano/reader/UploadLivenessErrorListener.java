/*
 * Handles a failed liveness upload, which carries no access token, only a body and callback. It
 * logs the trace, then either schedules UploadLivenessRetryRunnable to call uploadLiveness again
 * after retryDelay or, when the client's retryCount is used up, closes the dialogs and reports
 * failure.
 */
package com.valvano.reader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

final class UploadLivenessErrorListener implements Response.ErrorListener {
    final ServerApiClient client;
    final JSONObject body;
    final ScanResultCallback callback;

    UploadLivenessErrorListener(ServerApiClient client, JSONObject body, ScanResultCallback callback) {
        this.client = client;
        this.body = body;
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        if (ValvanoSDK.LOG_DETAILS) {
            ReaderHelper.writeErrorLog(error);
        }

        String trace = ReaderHelper.getErrorTrace(error);
        Log.w("RequestData", "UploadLiveness Error Response: " + trace);

        Handler handler;
        if (client.retryCount > 0) {
            client.retryCount--;
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new UploadLivenessRetryRunnable(this), client.retryDelay);
        } else {
            LoadingDialog.dismiss();
            UploadingDialog.dismiss();
            SearchingDialog.dismiss();
            // The callback receives '500-Server Response is Fatal. Internal Server Error.|'
            // followed by the trace, whatever the actual status was.
            callback.onFailure(String.format("%s|%s",
                    "500-Server Response is Fatal. Internal Server Error.", trace));
        }
    }
}
