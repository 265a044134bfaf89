/*
 * Executed after UploadHologramErrorListener's delay; it resubmits through uploadHologramResult
 * with the saved body, card config, hologram id and callback.
 */
package com.valvano.reader;

final class UploadHologramRetryRunnable implements Runnable {
    final UploadHologramErrorListener owner;

    UploadHologramRetryRunnable(UploadHologramErrorListener listener) {
        this.owner = listener;
    }

    @Override
    public final void run() {
        owner.client.uploadHologramResult(owner.body, owner.cardConfig,
                owner.hologramId, owner.callback);
    }
}
