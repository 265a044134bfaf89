package com.valvano.reader.Activity;

final class ShowProcessingTask implements Runnable {
    final ScannerCallbacks callbacks;

    ShowProcessingTask(ScannerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        callbacks.activity.hasScannedFrames();
    }
}
