/*
 * Reacts to a failed scanner-upload-detail request. Each failure is logged; if the client still
 * has retries, one is used and ScannerUploadDetailRetryRunnable re-sends the same body, card
 * config and callback through scannerUploadDetailListener after retryDelay. With none left, the
 * progress dialogs are closed and the callback gets a fatal 500 failure.
 */
package com.valvano.reader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valvano.reader.Model.ScanConfig.CardConfig;

import org.json.JSONObject;

final class ScannerUploadDetailErrorListener implements Response.ErrorListener {
    final ServerApiClient client;
    final JSONObject body;
    final CardConfig cardConfig;
    final ScanResultCallback callback;

    ScannerUploadDetailErrorListener(ServerApiClient client, JSONObject body, CardConfig config, ScanResultCallback callback) {
        this.client = client;
        this.body = body;
        this.cardConfig = config;
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        if (ValvanoSDK.LOG_DETAILS) {
            ReaderHelper.writeErrorLog(error);
        }

        String trace = ReaderHelper.getErrorTrace(error);
        Log.w("RequestData", "scannerUploadDetail Error Response: " + trace);

        Handler handler;
        if (client.retryCount > 0) {
            client.retryCount--;
            // The retry is posted to the main thread's looper and waits retryDelay milliseconds
            // instead of re-sending at once.
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new ScannerUploadDetailRetryRunnable(this), client.retryDelay);
        } else {
            LoadingDialog.dismiss();
            UploadingDialog.dismiss();
            SearchingDialog.dismiss();
            callback.onFailure(String.format("%s|%s",
                    "500-Server Response is Fatal. Internal Server Error.", trace));
        }
    }
}
