package com.valvano.reader.Activity;

import android.graphics.Bitmap;

final class ShowScanTask implements Runnable {
    final ScannerCallbacks callbacks;
    final Bitmap front;

    ShowScanTask(ScannerCallbacks callbacks, Bitmap front) {
        this.callbacks = callbacks;
        this.front = front;
    }

    @Override
    public void run() {
        ScannerCallbacks.playScanSound(callbacks);
        callbacks.activity.hasScanFront(front);
    }
}
