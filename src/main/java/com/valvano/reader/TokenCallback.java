/*
 * Receives the access token and passes it to billOcrTransaction, together with the refFrontID and
 * refFace values from scanner.scanData and the billing domain. It hands itself to
 * PreTransactionCallback, which reaches the scanner and activity through it. If the token request
 * fails, a 300 error with the server message appended is reported.
 */
package com.valvano.reader;

import android.app.Activity;

final class TokenCallback extends EmptyValvanoCallback {
    final ScannerProcessor scanner;
    final Activity activity;
    final String billingDomain;

    TokenCallback(ScannerProcessor scanner, Activity activity, String billingDomain) {
        this.scanner = scanner;
        this.activity = activity;
        this.billingDomain = billingDomain;
    }

    @Override
    public void onMessagePair(String tokenResult, String error) {
        // The dialog is shown again so it stays up during the billing request.
        LoadingDialog.dismiss();
        LoadingDialog.show(activity);
        ServerApiClient.getInstance(activity).billOcrTransaction(
                scanner.scanData.optString("refFrontID"),
                scanner.scanData.optString("refFace"),
                billingDomain,
                tokenResult,
                new PreTransactionCallback(this));
    }

    @Override
    public void onFailure(String errorMessage) {
        LoadingDialog.dismiss();
        // logEnabled chooses between scanCompleteDeployment(false, ...) and deliverFailure; the
        // message text is the same either way.
        if (PrefsStore.logEnabled)
            scanner.scannerCallback.scanCompleteDeployment(false, "300-Unable to Require Access Token. Please try again later.\n" + errorMessage);
        else
            ScannerProcessor.deliverFailure(scanner, activity, "300-Unable to Require Access Token. Please try again later.\n" + errorMessage);
    }
}
