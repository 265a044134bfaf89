/*
 * Runnable that ends a successful scan. It closes the scan view if one is present and sends debug
 * information when a debug callback is set. It then reports the metadata, followed by the card
 * result with the stored reference and onboarding ids and the refId it was built with.
 */
package com.valvano.reader;

final class ScanResultRunnable
implements Runnable {
    final ScannerProcessor owner;
    final String refId;

    ScanResultRunnable(ScannerProcessor processor, String refId) {
        this.owner = processor;
        this.refId = refId;
    }

    @Override
    final public void run() {
        if (owner.scanView != null) {
            owner.scanView.closeScanner();
        }
        if(this.owner.debugCallback != null) {
            this.owner.debugCallback.debugInformation(this.owner.image, this.owner.log);
        }

            this.owner.scannerCallback.scanMetaResults(this.owner.scanData);
            this.owner.scannerCallback.scanResults(this.owner.cardResult, PrefsStore.referenceId, PrefsStore.onBoardingId, this.refId);
    }
}
