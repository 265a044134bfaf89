/*
 * Handles an error from the scanner-upload request by logging the trace, then either scheduling
 * ScannerUploadRetryRunnable, which calls scannerUploadListener again with the stored body, card
 * config and callback, or, when no retries remain, closing the dialogs and reporting failure.
 */
package com.valvano.reader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valvano.reader.Model.ScanConfig.CardConfig;

import org.json.JSONObject;

final class ScannerUploadErrorListener implements Response.ErrorListener {
    final ServerApiClient client;
    final JSONObject body;
    final CardConfig cardConfig;
    final ScanResultCallback callback;

    ScannerUploadErrorListener(ServerApiClient client, JSONObject body, CardConfig config, ScanResultCallback callback) {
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
        Log.w("RequestData", "ScannerUpload Error Response: " + trace);

        Handler handler;
        if (client.retryCount > 0) {
            client.retryCount--;
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new ScannerUploadRetryRunnable(this), client.retryDelay);
        } else {
            LoadingDialog.dismiss();
            UploadingDialog.dismiss();
            SearchingDialog.dismiss();
            // The failure text is the 500 message, then '|', then the trace; HologramStepCallback
            // splits such text on '|', logging the trace part and matching codes against the first
            // part.
            callback.onFailure(String.format("%s|%s",
                    "500-Server Response is Fatal. Internal Server Error.", trace));
        }
    }
}
