/*
 * Turns a failed hologram upload into either a delayed retry or a final failure. Besides the body,
 * config and callback it keeps the hologram id, so UploadHologramRetryRunnable can call
 * uploadHologramResult with exactly the same arguments. The retry count is the client's
 * retryCount, which the other error listeners also use.
 */
package com.valvano.reader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valvano.reader.Model.ScanConfig.CardConfig;

import org.json.JSONObject;

final class UploadHologramErrorListener implements Response.ErrorListener {
    final ServerApiClient client;
    final JSONObject body;
    final CardConfig cardConfig;
    final String hologramId;
    final ScanResultCallback callback;

    UploadHologramErrorListener(ServerApiClient client, JSONObject body, CardConfig config, String id, ScanResultCallback callback) {
        this.client = client;
        this.body = body;
        this.cardConfig = config;
        this.hologramId = id;
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // writeErrorLog runs only when LOG_DETAILS is on; the Log.w warning below is written on
        // every failure.
        if (ValvanoSDK.LOG_DETAILS) {
            ReaderHelper.writeErrorLog(error);
        }

        String trace = ReaderHelper.getErrorTrace(error);
        Log.w("RequestData", "UploadHologram Error Response: " + trace);

        Handler handler;
        // A count of zero or below skips retrying, so a negative value behaves like zero.
        if (client.retryCount > 0) {
            client.retryCount--;
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new UploadHologramRetryRunnable(this), client.retryDelay);
        } else {
            LoadingDialog.dismiss();
            UploadingDialog.dismiss();
            SearchingDialog.dismiss();
            callback.onFailure(String.format("%s|%s",
                    "500-Server Response is Fatal. Internal Server Error.", trace));
        }
    }
}
