/*
 * Turns any network or HTTP error from the save-data request into a 500 failure for the callback,
 * closing the loading, uploading and searching dialogs first so none stays open.
 */
package com.valvano.reader;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class SaveDataErrorListener implements Response.ErrorListener {

    final ServerApiClient client;
    final ScanResultCallback callback;


    SaveDataErrorListener(ServerApiClient client, ScanResultCallback callback){
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (ValvanoSDK.LOG_DETAILS){
            ReaderHelper.writeErrorLog(error);
        }
        String trace = ReaderHelper.getErrorTrace(error);
        Log.d("RequestData", "SaveData Error Response: " + trace);
        LoadingDialog.dismiss();
        UploadingDialog.dismiss();
        SearchingDialog.dismiss();
        String message = "500-Server Response is Fatal. Internal Server Error.";
        // The error trace follows the bar, matching the "message|detail" split that callbacks use
        // to keep the detail out of the user-facing text.
        callback.onFailure(String.format("%s|%s", message, trace));
    }
}
