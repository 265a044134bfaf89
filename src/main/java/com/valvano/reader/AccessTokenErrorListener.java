/*
 * Handles a failed access-token request from Volley by logging the error, closing the loading,
 * uploading and searching dialogs, and reporting failure to the callback.
 */
package com.valvano.reader;


import com.android.volley.Response;
import com.android.volley.VolleyError;

 final class AccessTokenErrorListener implements Response.ErrorListener {

    final ServerApiClient apiClient;
    final ScanResultCallback callback;

    AccessTokenErrorListener(ServerApiClient client, ScanResultCallback callback) {
        this.apiClient = client;
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {
        if (ValvanoSDK.LOG_DETAILS) {
            ReaderHelper.writeErrorLog(volleyError);
        }

        volleyError.printStackTrace();
        LoadingDialog.dismiss();
        UploadingDialog.dismiss();
        SearchingDialog.dismiss();
        // The same fixed 500 message is sent for every error, with no "|" detail part.
        this.callback.onFailure("500-Server Response is Fatal. Internal Server Error.");
    }
}
