/*
 * Receives the access token and passes it to initialBilling with a StartTransactionCallback, which
 * later opens the scanner activity. All four fields are final and kept here so that the chained
 * callback can read them.
 */
package com.valvano.reader;

import android.app.Activity;

/**
 * Used by launchScanner for another billing domain: with the token, it starts billing on that domain
 * before the scanner opens.
 */
final class StartCallback extends EmptyValvanoCallback {
    final ScannerProcessor scanner;
    final Activity activity;
    final String billingDomain;
    final Class<?> targetClass;

    StartCallback(ScannerProcessor scanner, Activity activity, String billingDomain, Class<?> targetClass) {
        this.scanner = scanner;
        this.activity = activity;
        this.billingDomain = billingDomain;
        this.targetClass = targetClass;
    }

    @Override
    public void onMessagePair(String tokenResult, String error) {
        // The dialog is dismissed and shown again so a fresh one covers the billing request.
        LoadingDialog.dismiss();
        LoadingDialog.show(activity);
        // The error argument is not checked; only tokenResult is passed on.
        ServerApiClient.getInstance(activity).initialBilling(billingDomain, tokenResult, new StartTransactionCallback(this));
    }

    @Override
    public void onFailure(String errorMessage) {
        LoadingDialog.dismiss();
        // Unlike TokenCallback's failure path, the server's errorMessage is not included in the
        // reported text.
        ScannerProcessor.deliverFailure(scanner, activity, "300-Unable to Require Access Token. Please try again later.");
    }
}
