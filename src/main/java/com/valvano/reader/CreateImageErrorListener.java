/*
 * Handles a failed image-create request: it logs the error trace, and while the client's retry
 * count lasts it re-sends the same body, token and callback after a delay; once the count is spent
 * it closes the progress dialogs and reports a 500 failure to the callback.
 */
package com.valvano.reader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

final class CreateImageErrorListener implements Response.ErrorListener {
    final ServerApiClient client;
    final JSONObject body;
    final String accessToken;
    final ScanResultCallback callback;

    CreateImageErrorListener(ServerApiClient client, JSONObject body, String accessToken, ScanResultCallback callback) {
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
        Log.w("RequestData", "CreateImage Error Response: " + trace);

        Handler handler;
        // retryCount lives on the client, so all the error listeners here draw on one counter;
        // with 2 left, for example, two more failures re-send and the third reports failure.
        if (client.retryCount > 0) {
            client.retryCount--;
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new CreateImageRetryRunnable(this), client.retryDelay);
        } else {
            LoadingDialog.dismiss();
            UploadingDialog.dismiss();
            SearchingDialog.dismiss();
            callback.onFailure(String.format("%s|%s",
                    "500-Server Response is Fatal. Internal Server Error.", trace));
        }
    }
}
