/*
 * Ends the chain begun by StartCallback. onReset dismisses the dialog and opens the scanner
 * activity for the stored target class. onFailure reports a 407 error with the server message
 * appended.
 */
package com.valvano.reader;

final class StartTransactionCallback extends EmptyValvanoCallback {
    final StartCallback startCallback;

    StartTransactionCallback(StartCallback startCallback) {
        this.startCallback = startCallback;
    }

    @Override
    public void onFailure(String errorMessage) {
        LoadingDialog.dismiss();
        ScannerProcessor.deliverFailure(
                startCallback.scanner,
                startCallback.activity,
                String.format("407-Unable to record %s Transaction. Please try again later.", "Scanner")
                        + "\n"
                        + errorMessage);
    }

    @Override
    public void onReset() {
        LoadingDialog.dismiss();
        // The scanner, activity and class all come from the StartCallback that created this
        // object.
        ScannerProcessor.startScannerActivity(
                startCallback.scanner,
                startCallback.activity,
                startCallback.targetClass);
    }
}
