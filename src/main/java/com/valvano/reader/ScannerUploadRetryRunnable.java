/*
 * Scheduled by ScannerUploadErrorListener; it calls scannerUploadListener again with that
 * listener's saved body, card config and callback.
 */
package com.valvano.reader;

final class ScannerUploadRetryRunnable implements Runnable {
    final ScannerUploadErrorListener owner;

    ScannerUploadRetryRunnable(ScannerUploadErrorListener listener) {
        this.owner = listener;
    }

    @Override
    public final void run() {
        owner.client.scannerUploadListener(owner.body, owner.cardConfig, owner.callback);
    }
}
