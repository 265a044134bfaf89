package com.valvano.reader.Activity;

final class UpdateProgressTask implements Runnable {
    final ScannerCallbacks callbacks;
    final double progress;

    UpdateProgressTask(ScannerCallbacks callbacks, double progress) {
        this.callbacks = callbacks;
        this.progress = progress;
    }

    @Override
    public void run() {
        callbacks.activity.scanningProgress(progress);
    }
}
