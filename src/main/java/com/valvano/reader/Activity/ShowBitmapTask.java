package com.valvano.reader.Activity;

import android.graphics.Bitmap;

final class ShowBitmapTask implements Runnable {
    final ScannerCallbacks callbacks;
    final Bitmap back;

    ShowBitmapTask(ScannerCallbacks callbacks, Bitmap back) {
        this.callbacks = callbacks;
        this.back = back;
    }

    @Override
    public void run() {
        ScannerCallbacks.playScanSound(callbacks);
        callbacks.activity.hasScanBack(back);
    }
}
