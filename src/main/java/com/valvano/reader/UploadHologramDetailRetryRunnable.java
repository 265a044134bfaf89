/*
 * Runs when UploadHologramDetailErrorListener's delay expires, calling requestMaterialDetail with
 * the body, card config and callback that listener kept.
 */
package com.valvano.reader;

final class UploadHologramDetailRetryRunnable implements Runnable {
    final UploadHologramDetailErrorListener owner;

    UploadHologramDetailRetryRunnable(UploadHologramDetailErrorListener listener) {
        this.owner = listener;
    }

    @Override
    public final void run() {
        owner.client.requestMaterialDetail(owner.body, owner.cardConfig, owner.callback);
    }
}
