/*
 * Handles a failed version-check upload by logging it and then retrying or giving up. Retries come
 * from the client's shared retryCount: each one decrements it and schedules
 * UploadVersionCheckRetryRunnable, which calls uploadVersionCheck with the same body, token and
 * callback. Once the count is zero, the progress dialogs are dismissed and onFailure gets a 500
 * message joined to the trace by '|'.
 */
package com.valvano.reader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

final class UploadVersionCheckErrorListener implements Response.ErrorListener {
    final ServerApiClient client;
    final JSONObject body;
    final String accessToken;
    final ScanResultCallback callback;

    UploadVersionCheckErrorListener(ServerApiClient client, JSONObject body, String accessToken, ScanResultCallback callback) {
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

        // The trace is built before branching so it is both logged here and, on the final failure,
        // appended to the message.
        String trace = ReaderHelper.getErrorTrace(error);
        Log.w("RequestData", "UploadVersionCheck Error Response: " + trace);

        Handler handler;
        if (client.retryCount > 0) {
            client.retryCount--;
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new UploadVersionCheckRetryRunnable(this), client.retryDelay);
        } else {
            LoadingDialog.dismiss();
            UploadingDialog.dismiss();
            SearchingDialog.dismiss();
            callback.onFailure(String.format("%s|%s",
                    "500-Server Response is Fatal. Internal Server Error.", trace));
        }
    }
}
