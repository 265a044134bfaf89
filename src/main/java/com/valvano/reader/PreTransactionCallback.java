/*
 * Handles the result of the OCR billing call that TokenCallback starts. On completion it dismisses
 * the loading dialog and has the scanner record the transaction for the stored activity. On
 * failure it reports a 407 error with the server message appended. When PrefsStore.logEnabled is
 * set, that error goes to the scanner callback's scanCompleteDeployment; otherwise it goes to
 * ScannerProcessor.deliverFailure.
 */
package com.valvano.reader;

import android.util.Log;

final class PreTransactionCallback extends EmptyValvanoCallback {
    final TokenCallback tokenCallback;

    PreTransactionCallback(TokenCallback tokenCallback) {
        this.tokenCallback = tokenCallback;
    }

    @Override
    public void onFailure(String errorMessage) {
        LoadingDialog.dismiss();
        Log.w("ScannerProcessor", "completePreTransaction: " + errorMessage);
        // Both branches send the same message text; only the delivery route differs.
        if (PrefsStore.logEnabled) {
            tokenCallback.scanner.scannerCallback.scanCompleteDeployment(
                    false,
                    String.format("407-Unable to record %s Transaction. Please try again later.", "Complete Scanner") + "\n" + errorMessage);
        } else
            ScannerProcessor.deliverFailure(tokenCallback.scanner, tokenCallback.activity,
                    String.format("407-Unable to record %s Transaction. Please try again later.", "Complete Scanner") + "\n" + errorMessage);
    }

    @Override
    public void onComplete() {
        LoadingDialog.dismiss();
        tokenCallback.scanner.recordTransaction(tokenCallback.activity);
    }
}
