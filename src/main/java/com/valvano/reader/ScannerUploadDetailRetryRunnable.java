package com.valvano.reader;

/**
 * Repeats the request through scannerUploadDetailListener with the same body, card config and
 * callback.
 */
final class ScannerUploadDetailRetryRunnable implements Runnable {
    final ScannerUploadDetailErrorListener owner;

    ScannerUploadDetailRetryRunnable(ScannerUploadDetailErrorListener listener) {
        this.owner = listener;
    }

    @Override
    public final void run() {
        owner.client.scannerUploadDetailListener(owner.body, owner.cardConfig, owner.callback);
    }
}
