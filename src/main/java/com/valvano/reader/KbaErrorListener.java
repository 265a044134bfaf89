/*
 * Handles a failed KBA request: writes the error log when detailed logging is on, closes the
 * loading, uploading and searching dialogs, and reports a 500 message followed by a pipe and the
 * error trace.
 */
package com.valvano.reader;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class KbaErrorListener implements Response.ErrorListener {
    final ServerApiClient session;
    final ScanResultCallback callback;

    KbaErrorListener(ServerApiClient session, ScanResultCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        if (ValvanoSDK.LOG_DETAILS) {
            ReaderHelper.writeErrorLog(error);
        }

        String errorMessage = ReaderHelper.getErrorTrace(error);
        Log.d("RequestData", "RequestKBA Error Response: " + errorMessage);

        LoadingDialog.dismiss();
        UploadingDialog.dismiss();
        SearchingDialog.dismiss();

        // The pipe separates the coded message from the debug detail that callbacks split off.
        callback.onFailure(String.format("%s|%s", "500-Server Response is Fatal. Internal Server Error.", errorMessage));
    }
}
