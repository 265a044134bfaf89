package com.valvano.reader.Activity;

final class HideOverlayTask implements Runnable {
    final ScannerCallbacks callbacks;

    HideOverlayTask(ScannerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        callbacks.activity.startScanBack();
    }
}
