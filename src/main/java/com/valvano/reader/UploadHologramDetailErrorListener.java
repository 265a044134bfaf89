/*
 * Handles a failed hologram-detail upload. While client.retryCount is above zero it decrements it
 * and schedules UploadHologramDetailRetryRunnable, which sends the same body, card config and
 * callback through requestMaterialDetail; at zero it dismisses the loading, uploading and
 * searching dialogs and fails the callback with a 500 message plus the trace.
 */
package com.valvano.reader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valvano.reader.Model.ScanConfig.CardConfig;

import org.json.JSONObject;

final class UploadHologramDetailErrorListener implements Response.ErrorListener {
    final ServerApiClient client;
    final JSONObject body;
    final CardConfig cardConfig;
    final ScanResultCallback callback;

    UploadHologramDetailErrorListener(ServerApiClient client, JSONObject body, CardConfig config, ScanResultCallback callback) {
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
        Log.w("RequestData", "UploadHologramDetail Error Response: " + trace);

        Handler handler;
        // With retryCount at 1, for example, the first failure schedules one retry and leaves 0,
        // so a second failure goes straight to onFailure.
        if (client.retryCount > 0) {
            client.retryCount--;
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new UploadHologramDetailRetryRunnable(this), client.retryDelay);
        } else {
            LoadingDialog.dismiss();
            UploadingDialog.dismiss();
            SearchingDialog.dismiss();
            callback.onFailure(String.format("%s|%s",
                    "500-Server Response is Fatal. Internal Server Error.", trace));
        }
    }
}
