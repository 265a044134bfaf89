/*
 * Handles a failed scanner confirmation request: writes the error log when detailed logging is on,
 * closes the loading, uploading and searching dialogs, and passes the callback a 500 message and
 * the error trace joined by a pipe.
 */
package com.valvano.reader;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class ScannerConfirmationErrorListener implements Response.ErrorListener {
    final ServerApiClient session;
    final ScanResultCallback callback;

    ScannerConfirmationErrorListener(ServerApiClient session, ScanResultCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        if (ValvanoSDK.LOG_DETAILS) {
            ReaderHelper.writeErrorLog(error);
        }

        // The trace is computed even when detailed logging is off, as it feeds both the debug log
        // line and the failure message.
        String errorMessage = ReaderHelper.getErrorTrace(error);
        Log.d("RequestData", "scannerConfirmationSuccessListener Error Response: " + errorMessage);

        LoadingDialog.dismiss();
        UploadingDialog.dismiss();
        SearchingDialog.dismiss();

        callback.onFailure(String.format("%s|%s", "500-Server Response is Fatal. Internal Server Error.", errorMessage));
    }
}
