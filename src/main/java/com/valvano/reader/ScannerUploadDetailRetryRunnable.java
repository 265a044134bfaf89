package com.valvano.reader;

/**
 * Repeats the request through uploadScanner with the same body, card config and callback.
 */
final class ScannerUploadDetailRetryRunnable implements Runnable {
    final ScannerUploadDetailErrorListener owner;

    ScannerUploadDetailRetryRunnable(ScannerUploadDetailErrorListener listener) {
        this.owner = listener;
    }

    @Override
    public final void run() {
        ServerApiClient.uploadScanner(owner.client, owner.body, owner.cardConfig, owner.callback);
    }
}
