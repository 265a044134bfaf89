/*
 * Handles a failed KBA verification request: it logs the error trace, closes the three progress
 * dialogs and reports a 500 failure that carries the trace.
 */
package com.valvano.reader;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class VerifyKbaErrorListener implements Response.ErrorListener {

    final ServerApiClient apiClient;

    final ScanResultCallback callback;

    VerifyKbaErrorListener(ServerApiClient client, ScanResultCallback callback) {
        super();
        this.apiClient = client;
        this.callback = callback;
    }


    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        if (ValvanoSDK.LOG_DETAILS) {
            ReaderHelper.writeErrorLog(volleyError);
        }

        String trace = ReaderHelper.getErrorTrace(volleyError);
        Log.d("RequestData", "VerifyKBA Error Response: " + trace);
        LoadingDialog.dismiss();
        UploadingDialog.dismiss();
        SearchingDialog.dismiss();
        // The "message|trace" form lets callers split on "|", keeping the trace for logs and
        // showing only the message.
        this.callback.onFailure(String.format("%s|%s", "500-Server Response is Fatal. Internal Server Error.", trace));
    }
}
