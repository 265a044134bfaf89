package com.valvano.reader.Activity;

final class ResetTask implements Runnable {
    final ScannerCallbacks callbacks;

    ResetTask(ScannerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        callbacks.activity.startScanHologram();
    }
}
