package com.valvano.reader.Activity;

final class ClearTask implements Runnable {
    final ScannerCallbacks callbacks;

    ClearTask(ScannerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        callbacks.activity.startScanFront();
    }
}
