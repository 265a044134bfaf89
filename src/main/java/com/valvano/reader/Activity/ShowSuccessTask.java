package com.valvano.reader.Activity;

final class ShowSuccessTask implements Runnable {
    final ScannerCallbacks callbacks;

    ShowSuccessTask(ScannerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        callbacks.activity.hasScanHologram();
    }
}
