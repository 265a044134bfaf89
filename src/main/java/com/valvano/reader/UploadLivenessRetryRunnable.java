/*
 * Fired after UploadLivenessErrorListener's delay to call uploadLiveness once more with the same
 * body and callback.
 */
package com.valvano.reader;

final class UploadLivenessRetryRunnable implements Runnable {
    final UploadLivenessErrorListener owner;

    UploadLivenessRetryRunnable(UploadLivenessErrorListener listener) {
        this.owner = listener;
    }

    @Override
    public final void run() {
        owner.client.uploadLiveness(owner.body, owner.callback);
    }
}
